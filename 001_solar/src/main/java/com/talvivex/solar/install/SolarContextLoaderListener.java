package com.talvivex.solar.install;

import java.net.URL;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.springframework.web.context.ContextLoader;

public class SolarContextLoaderListener implements ServletContextListener {
	private ContextLoader contextLoader;

	private Thread poller;

	@Override
	public void contextInitialized(final ServletContextEvent event) {
		poller = new Thread() {
			@Override
			public void run() {
				while (true) {
					URL url = getClass().getClassLoader().getResource("conf/config.properties");
					if (url != null) {
						contextLoader = createContextLoader();
						contextLoader.initWebApplicationContext(event.getServletContext());
						return;
					}
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						// contextDestroyed ends the polling
						return;
					}
				}
			}
		};
		poller.start();

	}

	/**
	 * Create the ContextLoader to use. Can be overridden in subclasses.
	 * @return the new ContextLoader
	 */
	protected ContextLoader createContextLoader() {
		return new ContextLoader();
	}

	/**
	 * Return the ContextLoader used by this listener.
	 * @return the current ContextLoader
	 */
	public ContextLoader getContextLoader() {
		return contextLoader;
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		if (poller != null) {
			poller.interrupt();
		}
		if (this.contextLoader != null) {
			this.contextLoader.closeWebApplicationContext(event.getServletContext());
		}

	}

}
