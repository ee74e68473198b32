/*
 * Base runtime exception whose message is a key into the conf/solarexception bundle. It is
 * localized on demand and cached per locale. The cache, locale and args fields are protected so
 * that subclasses such as UtilsException share them.
 */
package com.talvivex.solar;

import com.talvivex.solar.utils.prop.PropI18NUtil;
import com.talvivex.solar.utils.string.MessageFormatter;

import java.util.Locale;

public class SolarException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private static final String EXCEPTION_INFO_PROPFILE = "conf/solarexception";

	protected String localMessage;

	// the locale localMessage was looked up for
	protected Locale localLocale;

	public SolarException(String message, Throwable cause) {
		super(message, cause);
	}

	public SolarException(String message, Object... arguments) {
		super(MessageFormatter.arrayFormat(message, arguments));
	}

	protected Object[] args = null;

	public SolarException(String message, Throwable cause, Object... args) {

		// The arguments are applied twice: once here into the stored message, and again by
		// PropI18NUtil.format during localization, with that formatted text as the key.
		super(MessageFormatter.arrayFormat(message, args), cause);
		this.args = args;
	}

	protected String getLocalMessage() {
		return getLocalMessage(Locale.getDefault());
	}

	public String getLocalMessage(Locale locale) {
		// A cached message is reused only for the same locale; asking for another locale replaces
		// both cache fields.
		if (this.localMessage == null || !locale.equals(this.localLocale)) {
			this.localLocale = locale;
			if (this.args == null || this.args.length == 0) {
				this.localMessage = PropI18NUtil.get(super.getMessage(),
						SolarException.EXCEPTION_INFO_PROPFILE, locale);
			} else {
				this.localMessage = PropI18NUtil.format(super.getMessage(),
						SolarException.EXCEPTION_INFO_PROPFILE, locale,
						this.args);
			}
		}
		return this.localMessage;
	}

	@Override
	public String getMessage() {
		return getLocalMessage();
	}

	@Override
	public String getLocalizedMessage() {
		return getLocalMessage();
	}

}
