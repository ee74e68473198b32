/*
 * Refuses events when the measured request rate exceeds configured thresholds, unless the event's
 * message id is allowed a higher level. Each process call counts itself in computeTPS, which
 * recomputes the rate once the sample window has passed. The rate is then sent to the monitor and
 * compared with the limits from setTpsLimit. Per-service permit levels come from a properties file
 * read in afterPropertiesSet.
 */
package com.talvivex.solar.module.handler;

import com.talvivex.solar.api.CoreException;
import com.talvivex.solar.api.Processor;
import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;
import com.talvivex.solar.logging.monitor.IMonitor;
import com.talvivex.solar.logging.monitor.MonitorFactory;
import com.talvivex.solar.utils.classes.ClassPathUtil;
import com.talvivex.solar.utils.string.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.beans.factory.InitializingBean;

public class ThrottingProcessor implements Processor, InitializingBean {

	private static final IMonitor monitor = MonitorFactory.getMonitor();
	protected static final Log LOGGER = LogFactory
			.getLogger(ThrottingProcessor.class);

	protected static final String DEFAULT_CONFIG_PROP = "conf/solar/core/throtting.properties";
	protected String config = DEFAULT_CONFIG_PROP;
	/**
	 * Rate thresholds read as ascending levels; while null, no event is refused.
	 */
	protected int[] tpsLimit = null;

	/**
	 * Message id to permit level: that service still passes while the exceeded level index is
	 * below this value.
	 */
	private Map<String, Integer> serviceList = new HashMap<String, Integer>();

	/**
	 * Length of the sample window in milliseconds.
	 */
	private int sampleInterval = 1000;

	/**
	 * Zero makes the first call close a window spanning back to the epoch, which yields a rate of
	 * zero.
	 */
	private long startTime = 0;

	private boolean startFlag = true;

	/**
	 * Calls counted in the current window, including the current one; reset when the window
	 * closes.
	 */
	private AtomicLong count = new AtomicLong(0);

	private long currentTps = 0;

	public void afterPropertiesSet() throws Exception {
		Properties props = ClassPathUtil.readProperties(config);
		for (Map.Entry<Object, Object> e : props.entrySet()) {
			serviceList.put(e.getKey().toString(), Integer.parseInt(e
					.getValue().toString()));
		}
	}

	@Override
	public void process(SolarEvent exchange) throws Exception {
		computeTPS();
		// Until a real window has closed the rate is zero, so early calls are never throttled.
		if (currentTps <= 0)
			return;
		monitor.sendTps(currentTps);
		int level = -1;
		// level becomes the index of the last limit the rate exceeds, and the loop stops at the
		// first limit it does not exceed; with limits 100,200,300 and a rate of 250, level is 1.
		for (int i = 0; tpsLimit != null && i < tpsLimit.length
				&& currentTps > tpsLimit[i]; i++)
			level = i;
		if (level < 0)
			return;
		String msgId = exchange.getMessage().getMessageId();
		Integer permitLevel = serviceList.get(msgId);
		// services configured above the exceeded level are still let through
		if (permitLevel != null && permitLevel > level)
			return;
		// Reached for services with no permit entry or a permit at or below the level; with level
		// 1, a permit of 1 is refused and 2 passes.
		throw new CoreException(
				"tps[{}] excess limit[{}], service[{}] permit ", currentTps,
				tpsLimit[level], msgId);

	}

	/**
	 * Synchronized so the count, window check, rate and reset happen as one step across threads.
	 */
	private synchronized void computeTPS() {
		count.incrementAndGet();
		double elapsed = System.currentTimeMillis() - startTime;
		if (elapsed > sampleInterval) {
			System.out.println(count.get() + " " + elapsed);
			// Requests per second over the window: 1500 calls in 1200 ms gives 1250.
			currentTps = (long) (count.get() * 1000l / elapsed);
			LOGGER.debug("TPS: {}", currentTps);
			count.set(0);
			startTime = System.currentTimeMillis();
		}
	}

	public int getSampleInterval() {
		return sampleInterval;
	}

	public void setSampleInterval(int sampleInterval) {
		this.sampleInterval = sampleInterval;
	}

	public void setConfig(String config) {
		this.config = config;
	}

	/**
	 * Parses a comma-separated list such as "100,200,300"; any part that is not an integer throws
	 * CoreException naming the whole string.
	 */
	public void setTpsLimit(String tpsLimitStr) {
		String[] parts = StringUtils.split(tpsLimitStr, ',');
		this.tpsLimit = new int[parts.length];
		for (int i = 0; i < tpsLimit.length; i++) {
			try {
				tpsLimit[i] = Integer.parseInt(parts[i]);
			} catch (Exception e) {
				throw new CoreException("tpsLimit is not a number[{}]",
						tpsLimitStr);
			}
		}
	}

}
