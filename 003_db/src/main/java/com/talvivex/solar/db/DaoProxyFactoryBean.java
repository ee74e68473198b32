/*
 * Builds a proxy for a DAO interface and turns each call into an iBATIS statement named by the
 * interface's full name and the method name. afterPropertiesSet must run before getObject returns
 * a proxy. invoke then reads the arguments and picks insert, update or delete from the method name
 * prefix. It uses BatchCallback when the argument is a List, and otherwise queries for a list or a
 * single object by return type. For a database type other than ORA, a suffixed statement is tried
 * first, and the plain one is the fallback on SqlMapException.
 */
package com.talvivex.solar.db;

import com.talvivex.solar.ibatis.SolarSqlMapClientImpl;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.orm.ibatis.SqlMapClientTemplate;
import org.springframework.util.ClassUtils;

/**
 * 类DaoProxyFactoryBean.java的实现描述：解析dao接口对应的ibatis操作
 */
public class DaoProxyFactoryBean implements FactoryBean, MethodInterceptor,
		InitializingBean {
	/**
	 * Number of statements sent per JDBC batch when a List argument is written.
	 */
	protected static final int DEFAULT_COMMIT_SIZE = 200;

	protected int commitSize = DEFAULT_COMMIT_SIZE;

	protected Object daoProxy;

	protected Class<?> daoInterface;

	/**
	 * Created here so that setSqlMapClient can configure it in place.
	 */
	protected SqlMapClientTemplate sqlMapClientTemplate = new SqlMapClientTemplate();
	
	/**
	 * Overwritten on each invoke when the client is a SolarSqlMapClientImpl, so setDbType only
	 * takes effect with other clients.
	 */
	protected String dbType;

	public void setCommitSize(int commitSize) {
		this.commitSize = commitSize;
	}

	public Object getObject() throws Exception {
		return this.daoProxy;
	}

	/**
	 * Rejects a missing interface, then builds the proxy with this bean as its interceptor;
	 * getObject returns null until this has run.
	 */
	public void afterPropertiesSet() {
		if (getDaoInterface() == null) {
			throw new IllegalArgumentException(
					"Property 'serviceInterface' is required");
		}
		this.daoProxy = new ProxyFactory(getDaoInterface(), this)
				.getProxy(ClassUtils.getDefaultClassLoader());
	}

	public Class<?> getObjectType() {
		return this.daoInterface;
	}

	/**
	 * Null is let through here but rejected by afterPropertiesSet; a class that is not an
	 * interface fails at once.
	 */
	public void setDaoInterface(Class<?> daoInterface) {
		if ((daoInterface != null) && (!daoInterface.isInterface())) {
			throw new IllegalArgumentException(
					"'daoInterface' must be an interface");
		}
		this.daoInterface = daoInterface;
	}

	public void setSqlMapClient(SqlMapClient sqlMapClient) {
		this.sqlMapClientTemplate.setSqlMapClient(sqlMapClient);
	}

	public Class<?> getDaoInterface() {
		return this.daoInterface;
	}

	public boolean isSingleton() {
		return true;
	}

	public Object invoke(MethodInvocation mi) throws Throwable {
		Object retData = null;
		String name = mi.getMethod().getName();
		// Statement id such as com.a.UserDao.findById for findById on com.a.UserDao.
		String defName = getStatementName(mi);
		Object obj = getParameter(mi);
		Class<?> clz = mi.getMethod().getReturnType();
		
		String sname = defName;
		SqlMapClient sqlMapClient = this.sqlMapClientTemplate
				.getSqlMapClient();
		if (sqlMapClient != null
				&& sqlMapClient instanceof SolarSqlMapClientImpl) {
			SolarSqlMapClientImpl client = (SolarSqlMapClientImpl) sqlMapClient;
			this.dbType = client.getDbType();
		}
		
		// 非ORA库优先执行带库类型后缀的语句，失败时回退到默认语句
		if(dbType != null && !dbType.equals("ORA")){
			// With dbType ABC, com.a.UserDao.findById becomes com.a.UserDao.findById_ABC; when
			// dbType is null or ORA, sname equals defName and the catch blocks below run that same
			// statement again.
			sname = defName + "_" + dbType;
		}

		// indexOf == 0 means the name starts with the prefix, so updateUser and updateAll both
		// land here; every name that starts with none of update, insert or delete is treated as a
		// query.
		if (name.indexOf("update") == 0) {
			// A List argument is written element by element in batches, and the result is the
			// summed row count; any other argument, including a map of several arguments, goes
			// through a single statement.
			if ((obj instanceof List)) {
				try {
					retData = this.sqlMapClientTemplate
							.execute(new BatchCallback(sname, obj,
									BatchType.UPDATE, this.commitSize));
				} catch (SqlMapException e) {
					retData = this.sqlMapClientTemplate
							.execute(new BatchCallback(defName, obj,
									BatchType.UPDATE, this.commitSize));
				}
			} else {
				try {
					retData = this.sqlMapClientTemplate.update(sname, obj);
				} catch (SqlMapException e) {
					retData = this.sqlMapClientTemplate.update(defName, obj);
				}
			}
		} else if (name.indexOf("insert") == 0) {
			if ((obj instanceof List)) {
				try {
					retData = this.sqlMapClientTemplate.execute(new BatchCallback(
							sname, obj, BatchType.INSERT,
							this.commitSize));
				} catch (SqlMapException e) {
					retData = this.sqlMapClientTemplate.execute(new BatchCallback(
							defName, obj, BatchType.INSERT,
							this.commitSize));
				}
			} else {
				try {
					retData = this.sqlMapClientTemplate.insert(
							sname, obj);
				} catch (SqlMapException e) {
					retData = this.sqlMapClientTemplate.insert(
							defName, obj);
				}
			}
		} else if (name.indexOf("delete") == 0) {
			if ((obj instanceof List)) {
				try {
					retData = this.sqlMapClientTemplate.execute(new BatchCallback(
							sname, obj, BatchType.DELETE,
							this.commitSize));
				} catch (SqlMapException e) {
					retData = this.sqlMapClientTemplate.execute(new BatchCallback(
							defName, obj, BatchType.DELETE,
							this.commitSize));
				}
			} else {
				try {
					retData = this.sqlMapClientTemplate.delete(
							sname, obj);
				} catch (SqlMapException e) {
					retData = this.sqlMapClientTemplate.delete(
							defName, obj);
				}
			}
		} else {
			// Only the exact type List uses queryForList. Map and subtypes such as ArrayList go to
			// queryForObject.
			if (clz.equals(List.class)) {
				try {
					retData = this.sqlMapClientTemplate.queryForList(
							sname, obj);
				} catch (SqlMapException e) {
					retData = this.sqlMapClientTemplate.queryForList(
							defName, obj);
				}
			} else {
				try {
					retData = this.sqlMapClientTemplate.queryForObject(
							sname, obj);
				} catch (SqlMapException e) {
					retData = this.sqlMapClientTemplate.queryForObject(
							defName, obj);
				}
			}
		}

		return retData;
	}

	/**
	 * No arguments give null, one argument is passed as it is, and more are wrapped in a map keyed
	 * value0, value1 and so on; find(a, b) becomes {value0=a, value1=b}.
	 */
	protected Object getParameter(MethodInvocation mi) {
		Object[] args = mi.getArguments();
		if (args.length == 1) {
			return args[0];
		}

		if (args.length > 1) {
			Map<String, Object> map = new HashMap<String, Object>();
			for (int i = 0; i < args.length; ++i) {
				map.put("value" + i, args[i]);
			}
			return map;
		}

		return null;
	}

	/**
	 * Lowercases only the first character, so UserDao gives userDao; an empty string throws
	 * StringIndexOutOfBoundsException.
	 */
	protected String toLowerCase(String name) {
		return Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}

	/**
	 * Takes the namespace from the configured interface, not from the method's declaring type.
	 */
	protected String getStatementName(MethodInvocation methodInvocation) {
		return getDaoInterface().getName() + '.'
				+ methodInvocation.getMethod().getName();

	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}
}
