/*
 * SolarException subtype for utility code. Each constructor forwards to SolarException. The
 * info-based overloads use the name() of a UtilsExceptionInfo value as the message key, so
 * localization looks that name up in the conf/solarexception bundle.
 */
package com.talvivex.solar.utils;

import com.talvivex.solar.SolarException;

public class UtilsException extends SolarException {
	private static final long serialVersionUID = 1L;

	public UtilsException(String message, Throwable cause) {
		super(message, cause);
	}

	public UtilsException(String message, Object... arguments) {
		super(message, arguments);
	}

	public UtilsException(String message, Throwable cause, Object... args) {
		super(message, cause, args);
	}

	public UtilsException(UtilsExceptionInfo info, Throwable cause) {
		this(info.name(), cause);
	}

	public UtilsException(UtilsExceptionInfo info, Object... args) {
		this(info.name(), args);
	}

	public UtilsException(UtilsExceptionInfo info, Throwable cause,
			Object... args) {
		this(info.name(), cause, args);
	}
}
