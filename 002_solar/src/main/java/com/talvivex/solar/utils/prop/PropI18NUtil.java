/*
 * Looks up a key in a locale's properties bundle and falls back to the key itself when the bundle
 * or key is missing. format then fills the found pattern with arguments through MessageFormat.
 */
package com.talvivex.solar.utils.prop;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class PropI18NUtil {

    public static String get(String key, String filename, Locale locale) {
        try {
            ResourceBundle rb = PropertyResourceBundle.getBundle(filename, locale);
            return rb.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    public static String format(String key, String filename, Locale locale, Object... args) {
        String pattern = get(key, filename, locale);
        // Any result equal to the key skips formatting, including a key that the bundle maps to
        // itself.
        if (key.equals(pattern)) {
            return key;
        }
        MessageFormat mf = new MessageFormat(pattern, locale);
        StringBuffer buf = new StringBuffer();
        buf = mf.format(args, buf, null);
        return buf.toString();
    }

}
