/*
 * Maps exceptions to string codes and back. wrap classifies the deepest cause as the
 * BasicException's own message, error.solar, error.sql plus state and code, or error.system.
 * newException reverses this by substring match on the code.
 */
package com.talvivex.solar.impl;

import com.talvivex.solar.BasicException;
import com.talvivex.solar.SolarException;
import com.talvivex.solar.api.ExceptionWrapper;

import java.sql.SQLException;

import org.apache.commons.lang.exception.ExceptionUtils;

public class DefaultExceptionWrapper implements ExceptionWrapper {
	@Override
	public String wrap(Throwable aX) {
		Throwable lcause = ExceptionUtils.getRootCause(aX);
		// When there is no cause chain, the throwable itself is classified.
		if (lcause == null) {
			lcause = aX;
		}
		if (lcause instanceof BasicException) {
			return ((BasicException) lcause).getMessage();
		}
		if (lcause instanceof SolarException) {
			return "error.solar";
		}
		if (lcause instanceof SQLException) {
			SQLException sqle = (SQLException) lcause;
			StringBuilder sb = new StringBuilder("error.sql.");
			// For SQLState S1 and vendor code 42 this yields error.sql.S1.42.
			sb.append(sqle.getSQLState()).append(".").append(sqle.getErrorCode());
			return sb.toString();
		}
		return "error.system";
	}
	
	public Exception newException(String aCode, String aMessage) {
		if (aMessage == null) {
			aMessage = aCode;
		}

		if (aCode == null) {
			return new RuntimeException("");
		}

		// Codes are tested by substring in this order, so one containing error.system wins over
		// the others; unmatched codes become a BasicException built from the code itself.
		if (aCode.indexOf("error.system") >= 0) {
			return new RuntimeException(aMessage);
		} else if (aCode.indexOf("error.sql") >= 0) {
			return new SQLException(aMessage);
		} else if (aCode.indexOf("error.solar") >= 0) {
			return new SolarException(aMessage, new Object[0]);
		} else {
			return new BasicException(aCode, new Object[0]);
		}
	}
}
