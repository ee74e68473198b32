/*
 * Exercises the two context loader listeners through mock servlet contexts. The first test loads
 * two XML files as contexts of a MultipleWebApplicationContext published under the root attribute,
 * each reachable by its file's base name, and checks both close when the servlet context is
 * destroyed. The second builds a temporary web root whose WEB-INF/classes links to the compiled
 * main classes, posts the install form, reads back the saved properties, renders the form again
 * and finally lets the install listener start Spring.
 */
package com.talvivex.solar.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talvivex.solar.install.InstallServlet;
import com.talvivex.solar.spring.servlet.context.support.MultipleWebApplicationContext;
import com.talvivex.solar.spring.servlet.context.support.SolarContextLoaderListener;

import java.io.File;
import java.nio.file.Files;

import javax.servlet.ServletContextEvent;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;

/** C12 the multiple web context listener, C13 the install servlet and its listener. */
public class ModuleWebTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static Object root(MockServletContext sc) {
		return sc.getAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE);
	}

	@Test
	public void listenerPublishesNamedContextsAndClosesThem() {
		MockServletContext sc = new MockServletContext();
		sc.addInitParameter("contextConfigLocation", "classpath:module/ModuleWebA.xml,classpath:module/ModuleWebB.xml");
		SolarContextLoaderListener listener = new SolarContextLoaderListener();
		listener.contextInitialized(new ServletContextEvent(sc));
		MultipleWebApplicationContext multi = (MultipleWebApplicationContext) root(sc);
		// Beans asked of the root come from ModuleWebA, the first listed file.
		assertEquals("A", multi.getBean("name"));
		WebApplicationContext b = multi.getWebApplicationContext("ModuleWebB");
		assertEquals("B", b.getBean("name"));
		listener.contextDestroyed(new ServletContextEvent(sc));
		assertFalse(((ConfigurableApplicationContext) b).isActive());
		assertFalse(((ConfigurableApplicationContext) multi.getWebApplicationContext("ModuleWebA")).isActive());
	}

	@Test
	public void installSavesTheFormAndTheListenerThenStartsSpring() throws Exception {
		File web = tmp.getRoot();
		FileUtils.writeStringToFile(new File(web, "Install/config.properties"), "db.url=old\n", "UTF-8");
		// the war's WEB-INF/classes is the class path: link it to the main classes
		File classes = new File(InstallServlet.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		new File(web, "WEB-INF").mkdir();
		Files.createSymbolicLink(new File(web, "WEB-INF/classes").toPath(), classes.toPath());
		// The servlet writes conf/config.properties into the real class folder through the link,
		// so finally deletes it so later runs start without it.
		File saved = new File(classes, "conf/config.properties");
		MockServletContext sc = new MockServletContext("file:" + web.getAbsolutePath());
		sc.addInitParameter("contextConfigLocation", "classpath:module/ModuleWebA.xml");
		com.talvivex.solar.install.SolarContextLoaderListener listener = new com.talvivex.solar.install.SolarContextLoaderListener();
		try {
			InstallServlet servlet = new InstallServlet();
			servlet.init(new MockServletConfig(sc));
			MockHttpServletRequest post = new MockHttpServletRequest("POST", "/install");
			// The submit parameter marks a save; it must not be written out, and colons in values
			// are escaped as in Properties files.
			post.setQueryString("submit");
			post.addParameter("submit", "");
			post.addParameter("db.url", "jdbc:h2:mem:new");
			servlet.service(post, new MockHttpServletResponse());
			String text = FileUtils.readFileToString(saved, "UTF-8");
			assertTrue(text.contains("db.url=jdbc\\:h2\\:mem\\:new") && !text.contains("submit"));

			MockHttpServletResponse form = new MockHttpServletResponse();
			servlet.service(new MockHttpServletRequest("GET", "/install"), form);
			// A GET renders the form with values from Install/config.properties in the web root,
			// here the old db.url.
			assertTrue(form.getContentAsString(), form.getContentAsString().contains("name='db.url' style='width:100%' value='old'"));

			listener.contextInitialized(new ServletContextEvent(sc));
			// The install listener is expected to start Spring in the background, so the root
			// attribute is polled up to 100 times at 100 ms, about ten seconds.
			for (int i = 0; i < 100 && root(sc) == null; i++)
				Thread.sleep(100);
			assertEquals("A", ((WebApplicationContext) root(sc)).getBean("name"));
		} finally {
			saved.delete();
			listener.contextDestroyed(new ServletContextEvent(sc));
		}
	}
}
