/*
 * Resolves Spring placeholders from properties chosen by a production mode. The mode comes from
 * the production.mode system property, else from the loaded files, else "ONLINE". mergeProperties
 * builds a new Properties in which a key ending in "_<mode>" takes priority over the same key
 * without the suffix. The result is built once and cached behind the merged flag, and getProperty,
 * getProperties and getMode build it on first use. resolvePlaceholder adds "key|default" syntax.
 */
package com.talvivex.solar.spring;

import com.talvivex.solar.SolarException;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

/**
 * 继承spring的PropertyPlaceholderConfigurer,从系统参数中加载<code>production.mode</code> 配置，并从系统属性中获取模式
 * 
 * 
 */
public class SolarPropertyPlaceholderConfigurer extends PropertyPlaceholderConfigurer {

    private static final String PRODUCTION_MODE = "production.mode";

    /**
     * Once true, mergeProperties returns the cached object without reloading; nothing in this
     * class sets it back to false.
     */
    private boolean merged = false;

    /**
     * Also holds the resolved production.mode under its own key.
     */
    private Properties properties;

    public String getMode() {
        return getProperties().getProperty(PRODUCTION_MODE);
    }

    @Override
    protected Properties mergeProperties() throws IOException {
        if (!merged) {
            Properties mergeProperties = super.mergeProperties();
            this.properties = new Properties();
            String mode = System.getProperty(PRODUCTION_MODE);
            if (StringUtils.isEmpty(mode)) {
                String str = mergeProperties.getProperty(PRODUCTION_MODE);
                mode = str == null ? "ONLINE" : str;
            }
            // Stored first, so a production.mode entry in the files is skipped by the loop and the
            // resolved mode is kept.
            properties.put(PRODUCTION_MODE, mode);
            Set<Map.Entry<Object, Object>> entries = mergeProperties.entrySet();
            for (Map.Entry<Object, Object> entry : entries) {
                String key = (String)entry.getKey();
                // An index of -1 means no underscore, and the key is used as it stands.
                int idx = key.lastIndexOf('_');
                // only the current mode's suffix is stripped: url_DEV gives url in DEV mode, db_url stays
                String realKey = idx == -1 || !key.substring(idx + 1).equals(mode) ? key : key.substring(0, idx);
                // 如果已经载入，则无需重新载入
                if (properties.containsKey(realKey)) {
                    // A plain key and its mode-suffixed twin map to the same realKey, and the
                    // first of them visited resolves both.
                    continue;
                }
                Object value = null;
                // 按照mode内容加载
                value = mergeProperties.get(realKey + "_" + mode);
                if (value == null) {
                    value = mergeProperties.get(realKey);
                }
                if (value != null) {
                    properties.put(realKey, value);
                }
            }
            merged = true;
        }
        return this.properties;
    }

    public String getProperty(String key) {
        if (!merged) {
            try {
                mergeProperties();
            } catch (Exception e) {
                throw new SolarException(e.getMessage(), e);
            }
        }
        // Uses the two-argument Spring lookup, which reads props directly, so the "|" default
        // below does not apply here.
        return resolvePlaceholder(key, this.properties);
    }

    public Properties getProperties() {
        if (!merged) {
            try {
                mergeProperties();
            } catch (Exception e) {
                throw new SolarException(e.getMessage(), e);
            }
        }
        return this.properties;
    }

    @Override
    protected String resolvePlaceholder(String placeholder, Properties props, int systemPropertiesMode) {
        // Example "db.pool|10": the whole text is looked up first, then "db.pool", and "10" is
        // returned if both are absent. The default starts after the first '|', so "a|b|c" defaults
        // to "b|c".
        String propVal = super.resolvePlaceholder(placeholder, props, systemPropertiesMode);
        if (propVal != null) {
            return propVal;
        }
        //查找|的位置
        int pos = placeholder.indexOf('|');
        //有|时先按|前的key解析，解析不到则返回|后的默认值
        if (pos < 0)
            return null;
        propVal = super.resolvePlaceholder(placeholder.substring(0, pos), props, systemPropertiesMode);
        if (propVal == null) {
            return placeholder.substring(pos + 1);
        } else
            return propVal;
    }

}
