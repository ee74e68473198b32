package com.talvivex.solar.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * D1, D2: DaoProxyFactoryBean over a SolarSqlMapClientImpl on H2.
 */
public class DaoProxyTest {
	private static ClassPathXmlApplicationContext ctx;

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext("db/DaoProxy.xml");
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	@Test
	public void methodsRunTheirStatementsAndAListRunsAsBatch() {
		// dbType H2: every call first tries <id>_H2, which is missing, then falls back
		DaoUserDao dao = (DaoUserDao) ctx.getBean("userDao");
		dao.insertUser(new DaoUser(10, "dan"));
		assertEquals("dan", dao.findById(10).getName());
		// a Map method runs queryForObject: one row as a map
		assertTrue(dao.findRowById(10).containsValue("dan"));
		assertEquals(1, dao.updateUser(new DaoUser(10, "dora")));
		assertEquals("dora", dao.findById(10).getName());
		assertEquals(1, dao.deleteUser(10));
		assertNull(dao.findById(10));

		assertEquals(2, dao.insertUser(Arrays.asList(new DaoUser(11, "eve"), new DaoUser(12, "fay"))));
		assertEquals(5, dao.countUsers());
		assertEquals("fay", dao.findAll().get(4).getName());
	}

	@Test
	public void dbTypeVariantIsPickedFirstExceptForOra() {
		assertEquals("H2", ((DaoUserDao) ctx.getBean("userDao")).dialect());
		assertEquals("ANSI", ((DaoUserDao) ctx.getBean("oraUserDao")).dialect());
	}
}
