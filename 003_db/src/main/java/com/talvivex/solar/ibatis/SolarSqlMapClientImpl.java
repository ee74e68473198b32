package com.talvivex.solar.ibatis;

import com.ibatis.sqlmap.engine.impl.SqlMapClientImpl;
import com.ibatis.sqlmap.engine.impl.SqlMapExecutorDelegate;

/**
 * SqlMapClient that carries the database type. DaoProxyFactoryBean reads it: "ORA" or null runs
 * the plain statements, any other value tries the "<id>_<dbType>" variants first.
 */
public class SolarSqlMapClientImpl extends SqlMapClientImpl {

	private String dbType;

	public SolarSqlMapClientImpl(SqlMapExecutorDelegate delegate) {
		super(delegate);
	}

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}
}
