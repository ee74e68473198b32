/*
 * Looks up localized text in a properties resource bundle and can fill MessageFormat placeholders,
 * falling back to the key itself when the text cannot be found.
 */
package com.talvivex.solar.utils.lang;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class PropertiesUtils {

    public static String get(String key, String propFile, Locale locale) {
        try {
            ResourceBundle rb = PropertyResourceBundle.getBundle(propFile, locale);
            return rb.getString(key);
        } catch (MissingResourceException e) {
            // Both a missing bundle and a missing key raise MissingResourceException, so either
            // case yields the key as the text.
            return key;
        }
    }

    public static String format(String key, String propFile, Locale locale, Object... args) {
        String format = get(key, propFile, locale);
        // A result equal to the key is read as a failed lookup, so args are not applied even when
        // the bundle really maps the key to itself.
        if (key.equals(format))
            return key;
        MessageFormat mf = new MessageFormat(format, locale);
        StringBuffer buf = new StringBuffer();
        buf = mf.format(args, buf, null);
        return buf.toString();
    }


}
