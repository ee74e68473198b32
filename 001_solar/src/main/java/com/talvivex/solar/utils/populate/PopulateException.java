/*
 * Unchecked exception thrown when the populate code cannot create, compile or fill an object;
 * every constructor forwards to SolarException, and the cause-only one passes an empty message.
 */
package com.talvivex.solar.utils.populate;

import com.talvivex.solar.SolarException;

/**
 * Populate 运行时异常
 *
 */
public class PopulateException extends SolarException {
    private static final long serialVersionUID = 1L;

    public PopulateException(Throwable cause) {
        super("", cause);
    }

    public PopulateException(String message, Throwable cause) {
        super(message, cause);
    }

    public PopulateException(String message, Throwable cause, Object... args) {
        super(message, cause, args);
    }
}
