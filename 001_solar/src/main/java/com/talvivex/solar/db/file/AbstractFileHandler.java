/*
 * Loads a named file's content from the SOLAR_FILES database table and hands it to a subclass as a
 * character stream. handle(String) opens a connection from the configurer's properties and queries
 * by project name and file name. It then passes the first row's V column to the abstract
 * handle(Reader). When the production.mode system property is set, a UNION ALL also looks up the
 * mode-suffixed name. setConfigurer must be called before handle.
 */
package com.talvivex.solar.db.file;

import com.talvivex.solar.SolarException;
import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;
import com.talvivex.solar.spring.SolarPropertyPlaceholderConfigurer;
import com.talvivex.solar.util.JDBCUtils;
import com.talvivex.solar.utils.string.StringUtils;

import java.io.Reader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

public abstract class AbstractFileHandler{
    private final static Log LOGGER = LogFactory.getLogger(AbstractFileHandler.class);
    
    private SolarPropertyPlaceholderConfigurer configurer;
    
    public void setConfigurer(SolarPropertyPlaceholderConfigurer aConfigurer) {
        this.configurer = aConfigurer;
    }
    
    /**
     * 通过文件名来查找SOLAR_FILES表，找到该文件的字段
     * 最终由子类实现读内容行为
     * 
     * @param fileName 文件名
     */
    public void handle(String fileName) {
        // Without the configurer there are no connection properties, so this fails before touching
        // the database.
        if (this.configurer == null) {
            throw new SolarException("未找到SolarPropertyPlaceholderConfigurer的对象", new Object[0]);
        }
        Connection conn = JDBCUtils.getConnection(configurer.getProperties());
        Properties prop = this.configurer.getProperties();
        
        // When no connection is obtained, the method returns without querying or calling the
        // subclass.
        if (conn != null) {
            PreparedStatement ps = null;
            ResultSet rs = null;
            StringBuilder sql = new StringBuilder();
            String pn = JDBCUtils.getValue(prop, "project.name");
            String schema =JDBCUtils.getValue(prop, "schema");
            // Any non-empty production.mode value turns on the two-name lookup; for file cfg with
            // mode prod the bound parameters become pn, cfg_prod, pn, cfg.
            boolean withMode = !StringUtils.isEmpty(System.getProperty("production.mode"));
            sql.append("SELECT V FROM ").append(schema).append(".SOLAR_FILES WHERE PN = ? AND FN = ?");
            if (withMode) {
                // 先按带运行模式后缀的文件名查找，再按原文件名查找
                sql.append(" UNION ALL SELECT V FROM ")
                   .append(schema).append(".SOLAR_FILES WHERE PN = ? AND FN = ?");
            }
            LOGGER.debug("AbstractFileHandler执行的sql=[{}]",sql.toString());
            try {
                ps = conn.prepareStatement(sql.toString());
                ps.setString(1, pn);
                if (withMode) {
                    ps.setString(2, fileName + "_" + System.getProperty("production.mode"));
                    ps.setString(3, pn);
                    ps.setString(4, fileName);
                } else {
                    ps.setString(2, fileName);
                }
                rs = ps.executeQuery();
                // Only the first returned row is read; any further match is ignored.
                if (rs.next()) {
                    Clob clob = rs.getClob("V");
                    // The subclass reads the stream here, before the finally block closes the
                    // result set, statement and connection.
                    handle(clob.getCharacterStream());
                } else {
                    LOGGER.debug("AbstractFileHandler执行sql=[{}]没有找到相关记录");
                }
            } catch (Exception e) {
                LOGGER.error("执行查询SOLAR_FILES表时发生异常");
                // Any failure, including one thrown by the subclass while reading, is rethrown as
                // SolarException with the original as its cause.
                throw new SolarException(e.getMessage(),e);
            } finally {
                // Runs whether the query succeeded or threw, releasing all three JDBC resources.
                JDBCUtils.close(rs, ps, conn);
            }
        }
        
    }
    
    protected abstract void handle(Reader aReader);
}
