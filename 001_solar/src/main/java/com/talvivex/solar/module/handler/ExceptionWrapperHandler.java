/*
 * Turns an event's exception into a failed reply message, and can rebuild an exception from such a
 * message. execute, also reached through process, stores the wrapped form as the message text and
 * the exception text under the "exception" key, then marks the message as failed. newException
 * reads those two values back.
 */
package com.talvivex.solar.module.handler;

import com.talvivex.solar.api.ExceptionWrapper;
import com.talvivex.solar.api.Handler;
import com.talvivex.solar.api.Processor;
import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.impl.DefaultExceptionWrapper;

public class ExceptionWrapperHandler implements Processor, Handler {
	
	
	private ExceptionWrapper wrapper = new DefaultExceptionWrapper();

	@Override
	public void process(SolarEvent event) {
		execute(event);
		
	}

	@Override
	public void execute(SolarEvent event) {
		event.getMessage().setMessage(wrapper.wrap(event.getException()));
		Exception e = event.getException();
		// Only one level of cause is taken, not the deepest one; with no cause the exception's own
		// message is used.
		Throwable thr = e.getCause()!=null?e.getCause():e;
		event.getMessage().put("exception", thr.getMessage());
		event.getMessage().setSuccess(false);
	}
	
	public Exception newException(SolarEvent event){
		Object o = event.getMessage().get("exception");
		String msg = null;
		if( o != null)
			msg = o.toString();
		// The "exception" entry may be missing, in which case null is passed as the detail text.
		return wrapper.newException(event.getMessage().getMessage(), msg);
	}


}
