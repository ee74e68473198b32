package com.talvivex.solar.module.servlet.validcode;

/**
 * Unchecked exception that validateRandom throws when the session holds no valid code; its message
 * is the fixed key below.
 */
public class ValidateExpireException extends RuntimeException {
	
	private static final long serialVersionUID = 3119028179521349938L;
	private static final String errorCode = "error.validte.code.expire";
	
	public ValidateExpireException() {
		super(errorCode);
	}
}
