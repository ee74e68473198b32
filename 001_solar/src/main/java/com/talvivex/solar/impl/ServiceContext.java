package com.talvivex.solar.impl;

import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ServiceContext {
	
	public static  Log LOGGER=LogFactory.getLogger(ServiceContext.class);


	/**
	 * Idle threads end after 60 seconds. The setter lets callers replace this executor entirely.
	 */
	ExecutorService executorService=new ThreadPoolExecutor(10, 10, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	{
		// an unbounded queue never grows the pool past its core size, so all ten are core threads
		// and they too end when idle
		((ThreadPoolExecutor) executorService).allowCoreThreadTimeOut(true);
	}


	public ExecutorService getExecutorService() {
		return executorService;
	}

	public void setExecutorService(ExecutorService executorService) {
		this.executorService = executorService;
	}	
}
