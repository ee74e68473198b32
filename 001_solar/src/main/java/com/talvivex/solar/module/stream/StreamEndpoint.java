/*
 * Reads standard input line by line on a background thread and feeds each line through the
 * endpoint's service pipeline as the data of a new event. start launches the reader once;
 * processInternal returns the event's message unchanged. An error while handling one line is
 * logged and reading goes on; end of input or an I/O error ends the thread.
 */
package com.talvivex.solar.module.stream;

import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar.impl.DefaultEndpoint;
import com.talvivex.solar.impl.DefaultEvent;
import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.concurrent.Executors;

public class StreamEndpoint extends DefaultEndpoint implements Runnable {

	private static final Log LOGGER = LogFactory.getLogger(StreamEndpoint.class);


	/**
	 * Set once the reader thread is launched, so later start calls do nothing.
	 */
	private boolean start;

	public void start() {
		if (!start) {
			LOGGER.info("stream endpoint start");
			Executors.newSingleThreadExecutor().execute(this);
			start = true;
		}
	}

	public void stop() {

	}

	public boolean isConnected() {
		return false;
	}

	@Override
	protected SolarMessage processInternal(SolarEvent event) {
		return event.getMessage();
	}


	@Override
	public void run() {
		readFromStream();
	}

	public void readFromStream() {
		int ch;
		StringBuilder sb = new StringBuilder();

		try {
			// Decodes bytes with the charset inherited from DefaultEndpoint.
			Reader in = new InputStreamReader(System.in, charset);

			do {
				ch = in.read();
				if (ch != -1) {
					sb.append((char) ch);
				} else {
					break;
				}

				// The newline stays in the data; text after the last newline at end of input is
				// never dispatched.
				if (ch == '\n') {
					try {
						SolarEvent event = new DefaultEvent();
						event.getMessage().setData(sb.toString());
						service(event);
					} catch (Exception e) {
						LOGGER.error(e.getMessage(), e);
					}
					// The buffer is cleared whether or not service failed, so a failing line is
					// not resent with the next one.
					sb.delete(0, sb.length());
				}
			} while (true);
		} catch (IOException e) {
		}
	}

	

}
