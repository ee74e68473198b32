package com.talvivex.solar.db;

import static org.junit.Assert.assertEquals;

import com.talvivex.solar.SolarException;
import com.talvivex.solar.db.cache.config.CachedConfig;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * D3, D4: two CachedDaoProxyFactoryBean nodes over one H2 database, each with its own
 * JGroupsMQueueImpl on 127.0.0.1. Only nodeA observes its queue; the cache is shared in the JVM.
 */
public class DaoCachedTest {
	private static ClassPathXmlApplicationContext ctx;
	private static JdbcTemplate jdbc;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("dao.portA", freePort());
		System.setProperty("dao.portB", freePort());
		ctx = new ClassPathXmlApplicationContext("db/DaoCached.xml");
		jdbc = new JdbcTemplate((DataSource) ctx.getBean("dataSource"));
	}

	private static String freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		try {
			return String.valueOf(socket.getLocalPort());
		} finally {
			socket.close();
		}
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	@Test
	public void queriesComeFromTheCacheAndUpdatesKeepItInStep() {
		DaoUserDao dao = (DaoUserDao) ctx.getBean("nodeA");
		assertEquals("ann", dao.findById(1).getName());
		jdbc.update("UPDATE dao_user SET name = ? WHERE id = ?", new Object[] { "anna", 1 });
		assertEquals("ann", dao.findById(1).getName());

		assertEquals(1, dao.updateUser(new DaoUser(1, "anne")));
		assertEquals("anne", dao.findById(1).getName());
		assertEquals(3, dao.findAll().size());
		// a list query that misses the cache adds no row twice
		assertEquals(3, dao.findByNameLike("%").size());
		assertEquals(3, dao.findAll().size());

		// a map update sets only its own fields, whatever number type holds the key
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("id", 1);
		row.put("age", 30);
		assertEquals(1, dao.updateUserAge(row));
		assertEquals("anne", dao.findById(1).getName());
		row.put("id", 2L);
		assertEquals(1, dao.updateUserAge(row));
		assertEquals(30, dao.findById(2).getAge().intValue());
		row.remove("id");
		assertEquals(0, dao.updateUserAge(row));
		// an update without a parameter reloads the domain
		assertEquals(3, dao.updateAges());
		assertEquals(40, dao.findById(3).getAge().intValue());
	}

	@Test
	public void modifyOnOneNodeReloadsTheOther() throws Exception {
		DaoUserDao nodeA = (DaoUserDao) ctx.getBean("nodeA");
		DaoUserDao nodeB = (DaoUserDao) ctx.getBean("nodeB");
		assertEquals("cid", nodeA.findById(3).getName());
		jdbc.update("UPDATE dao_user SET name = ? WHERE id = ?", new Object[] { "cyd", 3 });

		// nodeB's update sends reload:<ns>; nodeA hears it and reloads the domain after a second
		nodeB.updateUser(new DaoUser(2, "bea"));
		long end = System.currentTimeMillis() + 20000L;
		while (!"cyd".equals(nodeA.findById(3).getName()) && System.currentTimeMillis() < end) {
			Thread.sleep(200L);
		}
		assertEquals("cyd", nodeA.findById(3).getName());
	}

	@Test(expected = SolarException.class)
	public void cacheFileBreakingTheSchemaIsRefused() {
		CachedConfig config = new CachedConfig();
		config.setConfigXml("db/DaoBadCached.xml");
		config.afterPropertiesSet();
	}
}
