/*
 * Remoting exception built on SolarException; the constructors that take arguments format the
 * message with them through MessageFormatter.
 */
package com.talvivex.solar.remoting;

import com.talvivex.solar.SolarException;
import com.talvivex.solar.utils.string.MessageFormatter;

/**
 * 异常处理
 * 
 *
 */
public class RemotingException extends SolarException {

    private static final long serialVersionUID = 1L;

    /**
     * constructor
     * 
     * @param cause
     */
    public RemotingException(final Throwable cause) {
        // Passes an empty message instead of the cause's message.
        super("", cause);
    }

    /**
     * constructor
     * 
     * @param message
     * @param cause
     */
    public RemotingException(final String message, final Throwable cause) {
        // A call with one String and one Throwable resolves to this overload rather than a varargs
        // one, because Java prefers fixed-arity matches.
        super(message, cause);
    }

    /**
     * 
     * constructor
     * 
     * @param message
     * @param arguments
     */
    public RemotingException(final String message, final Object... arguments) {
        super(MessageFormatter.arrayFormat(message, arguments));
    }

    /**
     * 
     * constructor
     * 
     * @param message
     * @param cause
     * @param args
     */
    public RemotingException(final String message, final Throwable cause, final Object... args) {
        super(MessageFormatter.arrayFormat(message, args), cause);
        // Only this constructor keeps the raw arguments in the inherited args field; the varargs
        // constructor without a cause formats them and discards them.
        this.args = args;
    }

}
