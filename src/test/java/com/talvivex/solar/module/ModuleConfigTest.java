/*
 * Checks placeholder resolution from XML contexts and from the SOLAR_PROPERTIES table, and file
 * lookup from SOLAR_FILES through a JNDI data source, all against one in-memory H2 database.
 * createTables builds the schema and seeds rows for project shop before any test runs. Each test
 * then either loads a Spring context and reads its values map, or drives the configurer and a file
 * handler directly. The production.mode property selects mode-suffixed keys, and clearMode removes
 * it after every test so one test's mode cannot leak into the next.
 */
package com.talvivex.solar.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talvivex.solar.SolarException;
import com.talvivex.solar.db.file.AbstractFileHandler;
import com.talvivex.solar.spring.SolarPropertyPlaceholderConfigurer;
import com.talvivex.solar.util.JDBCUtils;

import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;

/** C8 placeholders, C9 placeholders from SOLAR_PROPERTIES, C10 files from SOLAR_FILES. */
public class ModuleConfigTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after createTables closes its
	 * connection, so later contexts and the JNDI data source still see the seeded rows.
	 */
	private static final String URL = "jdbc:h2:mem:modules;DB_CLOSE_DELAY=-1";

	@BeforeClass
	public static void createTables() throws Exception {
		Connection conn = DriverManager.getConnection(URL, "sa", "solar");
		Statement st = conn.createStatement();
		String sql = IOUtils.toString(ModuleConfigTest.class.getClassLoader()
				.getResourceAsStream("conf/solar/core/solar-tables.sql"), "UTF-8");
		// The script is split on semicolons and only the pieces containing CREATE are run; any
		// other statements in it are skipped.
		for (String s : sql.split(";")) {
			if (s.contains("CREATE"))
				st.execute(s);
		}
		insert(conn, "SOLAR_PROPERTIES", "shop", "greeting", "hello");
		insert(conn, "SOLAR_PROPERTIES", "shop", "url_DEV", "db-dev");
		insert(conn, "SOLAR_PROPERTIES", "shop", "url_PROD", "db-prod");
		insert(conn, "SOLAR_PROPERTIES", "shop", "mail_host", "smtp");
		insert(conn, "SOLAR_FILES", "shop", "routes.xml", "base");
		insert(conn, "SOLAR_FILES", "shop", "routes.xml_DEV", "dev");
		conn.close();
	}

	/**
	 * Values are bound by position starting at parameter 1, so each call passes exactly three
	 * strings in the table's column order.
	 */
	private static void insert(Connection conn, String table, String... values) throws Exception {
		PreparedStatement ps = conn.prepareStatement("INSERT INTO " + table + " VALUES (?, ?, ?)");
		for (int i = 0; i < values.length; i++)
			ps.setString(i + 1, values[i]);
		ps.executeUpdate();
		ps.close();
	}

	@After
	public void clearMode() {
		System.clearProperty("production.mode");
	}

	/**
	 * Starts the context, fetches its values bean and closes the context in finally, so a failing
	 * lookup still releases it.
	 */
	private static Map<?, ?> values(String xml) {
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext(xml);
		try {
			return (Map<?, ?>) ctx.getBean("values");
		} finally {
			ctx.close();
		}
	}

	@Test
	public void placeholdersTakeTheModeKeyAndDefaults() {
		Map<?, ?> v = values("module/ModuleConfig.xml");
		assertEquals("dev-url", v.get("url"));
		assertEquals("solar", v.get("name"));
		assertEquals("8080", v.get("port"));
		// an underscore that is no mode suffix stays in the key
		assertEquals("db-url", v.get("dbUrl"));
	}

	@Test
	public void placeholdersFromSolarPropertiesByDriver() {
		// Set before the context loads, so the url placeholder resolves to the url_DEV row,
		// db-dev.
		System.setProperty("production.mode", "DEV");
		Map<?, ?> v = values("module/ModuleDb.xml");
		assertEquals("hello", v.get("greeting"));
		assertEquals("db-dev", v.get("url"));
		assertEquals("smtp", v.get("mailHost"));

		Properties p = new Properties();
		p.setProperty("dataSource", "dataSource");
		p.setProperty("dataSource.url", URL);
		p.setProperty("dataSource.username", "sa");
		p.setProperty("dataSource.password", "");
		// The expected SolarException must name the dataSource.password key that held the empty
		// value.
		try {
			JDBCUtils.getConnection(p);
			fail("an empty password is refused");
		} catch (SolarException e) {
			assertTrue(e.getMessage().contains("dataSource.password"));
		}
	}

	@Test
	public void fileFromSolarFilesByJndiModeFirst() throws Exception {
		JdbcDataSource ds = new JdbcDataSource();
		ds.setURL(URL);
		ds.setUser("sa");
		ds.setPassword("solar");
		// Activates an empty mock JNDI context and binds the H2 data source under jdbc/solar, the
		// name the dataSourceJNDI settings below look up; deactivate in finally undoes the binding
		// for other tests.
		SimpleNamingContextBuilder jndi = SimpleNamingContextBuilder.emptyActivatedContextBuilder();
		jndi.bind("jdbc/solar", ds);
		try {
			Properties p = new Properties();
			p.setProperty("project.name", "shop");
			p.setProperty("schema", "PUBLIC");
			p.setProperty("dataSource", "dataSourceJNDI");
			p.setProperty("dataSource.jndiName", "jdbc/solar");
			SolarPropertyPlaceholderConfigurer conf = new SolarPropertyPlaceholderConfigurer();
			conf.setProperties(p);
			// Each file body read is appended with a trailing semicolon, so two reads of base and
			// dev give base;dev;.
			final StringBuilder read = new StringBuilder();
			AbstractFileHandler handler = new AbstractFileHandler() {
				protected void handle(Reader r) {
					try {
						read.append(IOUtils.toString(r)).append(';');
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				}
			};
			handler.setConfigurer(conf);
			// The first handle runs with no mode and reads the routes.xml row; once DEV is set,
			// the same name is expected to resolve to routes.xml_DEV, so the mode-suffixed row is
			// looked up first.
			handler.handle("routes.xml");
			System.setProperty("production.mode", "DEV");
			handler.handle("routes.xml");
			assertEquals("base;dev;", read.toString());
		} finally {
			jndi.deactivate();
		}
	}
}
