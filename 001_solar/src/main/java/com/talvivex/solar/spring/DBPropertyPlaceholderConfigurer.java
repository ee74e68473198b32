/*
 * Adds rows from the project's SOLAR_PROPERTIES table on top of the mode-resolved file properties.
 * It first lets the parent merge and cache the file properties, which must already hold
 * project.name and the JDBC settings JDBCUtils reads. It then runs one parameterized query and
 * writes each row into that same cached Properties object, so each call to this method queries the
 * table again.
 */
package com.talvivex.solar.spring;

import com.talvivex.solar.SolarException;
import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;
import com.talvivex.solar.util.JDBCUtils;
import com.talvivex.solar.utils.string.StringUtils;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

/**
 * 继承<code>SolarPropertyPlaceholderConfigurer</code>， 从数据库中加载property属性
 * <p>
 * 1)从已加载的属性中获取基础的属性，如project.name、jdbc相关属性、schema； <br>
 * 2)从数据库中读取project.name对应的属性值；
 * <br>
 * 3)数据库属性表为SOLAR_PROPERTIES，表结构为：PN(VARCHAR、project.name),K(property的key，VARCHAR),V(property的value，VACHAR)；
 * K以_模式名结尾时(如xxxx_DEV_WT中的WT)，仅当其与系统属性production.mode一致时生效；
 * </p>
 * 
 * 
 */
public class DBPropertyPlaceholderConfigurer extends SolarPropertyPlaceholderConfigurer {

    private static final Log LOGGER = LogFactory.getLogger(DBPropertyPlaceholderConfigurer.class);

    @Override
    protected Properties mergeProperties() throws IOException {
        Properties properties = super.mergeProperties();
        // 获取projectName的值，用以从数据库中加载配置文件
        String projectName = JDBCUtils.getValueNoEx(properties, "project.name");
        // Without a project name no connection is opened and the file properties are returned
        // unchanged.
        if (StringUtils.isEmpty(projectName)) {
            return properties;
        }
        Connection conn = JDBCUtils.getConnection(properties);
        // A null connection also skips the database step without an error.
        if (conn != null) {
            String schema = JDBCUtils.getValue(properties, "schema");
            StringBuilder sqlBuffer = new StringBuilder();
            // The schema is concatenated into the SQL text because identifiers cannot be bound;
            // only the project name is a bind parameter.
            sqlBuffer.append("SELECT K,V FROM ").append(schema).append(".SOLAR_PROPERTIES WHERE PN = ?");
            PreparedStatement ps = null;
            ResultSet rs = null;
            LOGGER.debug("DBPropertyPlaceholderConfigurer执行的sql=[{}]", sqlBuffer.toString());
            try {
                ps = conn.prepareStatement(sqlBuffer.toString());
                ps.setString(1, projectName);
                rs = ps.executeQuery();
                while (rs.next()) {
                    String key = rs.getString("K");
                    String value = rs.getString("V");
                    LOGGER.debug("从数据库中获取的key=[{}]，value=[{}]", key, value);
                    // Example with production.mode DEV: "url_DEV" is stored as "url", while
                    // "db_url" and "url_PROD" are stored under their full keys.
                    int idx = key.lastIndexOf('_');
                    String realKey = null;
                    if (idx == -1) {
                        properties.put(key, value);
                        continue;
                    } else {
                        realKey = key.substring(0, idx);
                    }
                    String modeName = key.substring(idx + 1);
                    // Only the system property is checked here; a mode taken from the file or the
                    // ONLINE default is not consulted.
                    String mode = System.getProperty("production.mode");
                    if (modeName.equals(mode)) {
                        // A plain "url" row and a "url_DEV" row both write "url", and the query
                        // has no ORDER BY, so whichever row comes last wins.
                        properties.put(realKey, value);
                    } else {
                        // not this mode's suffix (db_url, or url_PROD in DEV): kept whole, like a key without _
                        properties.put(key, value);
                    }

                }
            } catch (Exception e) {
                LOGGER.error("执行查询SOLAR_PROPERTIES表时发生异常");
                // Any row error, such as a null K, aborts startup with the cause attached.
                throw new SolarException(e.getMessage(), e);
            } finally {
                // Runs even when the query fails, so the connection opened above is released.
                JDBCUtils.close(rs, ps, conn);
            }

        }
        return properties;
    }

}
