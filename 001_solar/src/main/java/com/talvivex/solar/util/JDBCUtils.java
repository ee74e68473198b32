/*
 * Opens JDBC connections in three ways and closes JDBC resources quietly.
 * getConnection(Properties) takes a driver, URL and credentials from a Properties object, or a
 * JNDI name. The no-argument getConnection reads system properties instead. Both JNDI paths end in
 * getConnection(String), which requires a DataSource. Failures while opening are logged and
 * rethrown as SolarException. Failures while closing are only logged as warnings.
 */
package com.talvivex.solar.util;

import com.talvivex.solar.SolarException;
import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;
import com.talvivex.solar.utils.string.StringUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * @className com.talvivex.solar.util.JDBCUtils
 * 
 * @description JDBC工具类
 * 
 */
public class JDBCUtils {

    /**
     * JDBC配置
     */
    private static final String DB_CONFIG_URL  = "db.config.url";

    private static final String DB_CONFIG_JNDI = "db.config.jndi";

    /**
     * 数据源配置
     */
    public static final String DATASOURCE_TYPE = "dataSource";

    public static final String DATASOURCE_JNDI = "dataSourceJNDI";

    public static final String DATASOURCE_JNDI_NAME = "dataSource.jndiName";

    /**
     * 数据源配置
     */
    public static final String DATASOURCE_DRIVER      = "dataSource.driverClassName";

    public static final String DATASOURCE_URL         = "dataSource.url";

    public static final String DATASOURCE_USER_NAME   = "dataSource.username";

    public static final String DATASOURCE_PASSWORD    = "dataSource.password";

    public static final String PRODUCTION_MODE        = "production.mode";

    public static final String DATASOURCE_SCHEMA      = "schema";

    public static final String PROJECT_NAME      = "project.name";

	private final static Map<String, String> DRIVER_NAMES = new HashMap<String, String>();

	static {
		DRIVER_NAMES.put("oracle", "oracle.jdbc.driver.OracleDriver");
		DRIVER_NAMES.put("db2", "com.ibm.db2.jcc.DB2Driver");
		DRIVER_NAMES.put("mysql","com.mysql.jdbc.Driver");
	}

	private static final Log LOGGER = LogFactory.getLogger(JDBCUtils.class);

	public static Connection getConnection(Properties properties) {
		String dataSourceType = getValue(properties, DATASOURCE_TYPE);
		Connection conn = null;
		// Direct JDBC is chosen only when the dataSource value is the literal string dataSource.
		// Any other non-empty value selects the JNDI branch with dataSource.jndiName, and an empty
		// value makes getValue throw.
		if (DATASOURCE_TYPE.equals(dataSourceType)) {
			String driver = properties.getProperty(DATASOURCE_DRIVER);
			String url = getValue(properties, DATASOURCE_URL);
			String userName = getValue(properties, DATASOURCE_USER_NAME);
			String password = getValue(properties, DATASOURCE_PASSWORD);
			try {
				Class.forName(driver);
			} catch (Exception e) {
				LOGGER.error("数据库驱动类[{}]没有找到", driver);
				throw new SolarException(e.getMessage(), e);
			}
			try {
				conn = DriverManager.getConnection(url, userName, password);
			} catch (SQLException e) {
				LOGGER.error("创建数据库连接失败");
				throw new SolarException(e.getMessage(), e);
			}
		} else {
			String jndiName = getValue(properties, DATASOURCE_JNDI_NAME);
			conn = getConnection(jndiName);
		}
		return conn;
	}

	/**
	 * A non-empty db.config.url wins over db.config.jndi. With neither set, the method logs a
	 * warning and returns null, so callers must handle a null connection.
	 */
	public static Connection getConnection() {
		String url = System.getProperty(DB_CONFIG_URL);
		String jndiName = System.getProperty(DB_CONFIG_JNDI);
		LOGGER.debug("url=[{}];jndiName=[{}]", url, jndiName);
		if (!StringUtils.isEmpty(url)) {
			// For jdbc:oracle:thin:@host:1521:db, ss[1] is oracle, which picks the driver. A URL
			// with fewer than three segments is rejected.
			String[] ss = StringUtils.split(url, ":");
			if (ss.length < 3) {
				throw new SolarException("jdbc连接的url不正确[{}]", url);
			}
			// When the second segment is empty, nothing is opened and control falls through to
			// return null.
			if (!StringUtils.isEmpty(ss[1])) {
				String driverName = DRIVER_NAMES.get(ss[1]);

				try {
					// other drivers register themselves with DriverManager
					if (driverName != null)
						Class.forName(driverName);
				} catch (Exception e) {
					LOGGER.error("数据库驱动类[{}]没有找到", driverName);
					throw new SolarException(e.getMessage(), e);
				}

				try {
					// Only the URL is passed, so any user and password must be embedded in it.
					return DriverManager.getConnection(url);
				} catch (SQLException e) {
					LOGGER.error("连接数据库失败");
					throw new SolarException(e.getMessage(), e);
				}
			}
		} else if (!StringUtils.isEmpty(jndiName)) {
			return getConnection(jndiName);
		} else {
			LOGGER.warn("未能获取db.config.url或db.config.jndi的值创建Connection");
		}
		return null;
	}

    /**
     * 获取数据库连接
     * 
     * @param jndiName
     *            JNDI名称
     */
    public static Connection getConnection(String jndiName) {
        Object o = null;
        // The context is closed in finally, so it is released even when lookup throws.
        try {
            Context context = new InitialContext();
            try {
                o = context.lookup(jndiName);
            } finally {
                context.close();
            }
        } catch (NamingException e) {
            LOGGER.error("不能获取JNDI上下文");
            throw new SolarException(e.getMessage(), e);
        }
        // A null lookup result is reported with the name. A non-DataSource object falls through to
        // the final exception.
        if (o == null) {
            throw new SolarException("没有找到名称为[{}]的jndi的定义", jndiName);
        }
        if (o instanceof DataSource) {
            try {
                return ((DataSource) o).getConnection();
            } catch (Exception e) {
            	LOGGER.error("根据jndi名称[{}]获取的DataSource对象不能获得Connection", jndiName);
                throw new SolarException(e.getMessage(), e);
            }
        }
        throw new SolarException("根据jndi名称[{}]获取的对象不是一个DataSource", jndiName);
    }

    /**
     * Closes the result set, then the statement, then the connection. Each step runs even if an
     * earlier one failed, because the helpers swallow SQLException.
     */
    public static void close(ResultSet rs, Statement stat, Connection conn) {
        closeResultSet(rs);
        closeStatement(stat);
        closeConnection(conn);
    }

    public static void closeResultSet(ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                LOGGER.warn("关闭ResultSet时发生异常");
                LOGGER.warn(e.getMessage(), e);
            }
        }
    }

    public static void closeStatement(Statement stat) {
        if (stat != null) {
            try {
                stat.close();
            } catch (SQLException e) {
                LOGGER.warn("关闭Statement时发生异常");
                LOGGER.warn(e.getMessage(), e);
            }
        }
    }

    public static void closeConnection(Connection conn) {
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                LOGGER.warn("关闭Connection时发生异常");
                LOGGER.warn(e.getMessage(), e);
            }
        }
    }

    /**
     * Null and empty values both count as missing and raise SolarException naming the key.
     * getValueNoEx returns the raw value, which may be null.
     */
    public static String getValue(Properties properties, String key) {
        String value = properties.getProperty(key);
        if (StringUtils.isEmpty(value)) {
            throw new SolarException("获取不到[{}]定义的值", key);
        }
        return value;
    }

    public static String getValueNoEx(Properties properties, String key) {
        return properties.getProperty(key);
    }
}
