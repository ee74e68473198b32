/*
 * Exposes two shared loggers, obtained once from LogFactory under the names SOLAR.LOGGER and
 * SOLAR.MESSAGE.
 */
package com.talvivex.solar.impl;

import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;

public class SOLAR {
    public static final Log LOG = LogFactory.getLogger("SOLAR.LOGGER");
    public static final Log MSGLOG = LogFactory.getLogger("SOLAR.MESSAGE");
}
