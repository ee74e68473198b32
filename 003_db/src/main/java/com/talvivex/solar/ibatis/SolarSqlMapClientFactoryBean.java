package com.talvivex.solar.ibatis;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.engine.impl.SqlMapClientImpl;

import java.io.IOException;
import java.util.Properties;

import org.springframework.core.io.Resource;
import org.springframework.orm.ibatis.SqlMapClientFactoryBean;

/**
 * Builds the SqlMapClient as Spring does, then hands out a SolarSqlMapClientImpl over the same
 * delegate, carrying the configured dbType.
 */
public class SolarSqlMapClientFactoryBean extends SqlMapClientFactoryBean {

	private String dbType;

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	protected SqlMapClient buildSqlMapClient(Resource[] configLocations,
			Resource[] mappingLocations, Properties properties)
			throws IOException {
		SqlMapClientImpl client = (SqlMapClientImpl) super.buildSqlMapClient(
				configLocations, mappingLocations, properties);
		SolarSqlMapClientImpl solarClient = new SolarSqlMapClientImpl(
				client.getDelegate());
		solarClient.setDbType(dbType);
		return solarClient;
	}
}
