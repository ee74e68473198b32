package com.talvivex.solar.utils.collection;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses "key:value;key:value" into a map, e.g. "a:@x;b:1" gives {a=@x, b=1}. Entries without a key
 * are skipped; the value runs from the first ':' to the end of the entry.
 */
public class StringMapUtil {

	public static Map<String, String> parse(String text) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (text == null) {
			return map;
		}
		for (String entry : text.split(";")) {
			int pos = entry.indexOf(':');
			if (pos > 0) {
				map.put(entry.substring(0, pos).trim(), entry.substring(pos + 1).trim());
			}
		}
		return map;
	}

}
