/*
 * Starts an embedded Jetty server once for the class, serving the example web app from its source
 * webapp folder with the project's compiled classes added to the class path, and sends real HTTP
 * requests to it. Each test opens a fresh HttpURLConnection against the base URL and checks
 * status, headers or body for JSON routes, a DAO route backed by H2, a file download, Markdown and
 * Mustache pages, a web service and the captcha image.
 */
package com.talvivex.solar.module.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvivex.solar.module.servlet.endpoint.SolarServlet;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The example web app in Jetty on 127.0.0.1 (E1, E3-E7 over HTTP). */
public class WebAppJettyTest {

	private static Server server;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		// Port 0 lets the system pick a free port; getLocalPort gives the chosen one only after
		// start, which is why base is built last.
		connector.setPort(0);
		server.addConnector(connector);
		// The web app path is relative, so the tests must run from the directory that holds
		// 004_servlet.
		WebAppContext app = new WebAppContext("004_servlet/src/main/webapp", "/");
		// the project's classes load in the web app, as from a war's WEB-INF/classes
		app.setExtraClasspath(SolarServlet.class.getProtectionDomain().getCodeSource().getLocation().getPath());
		server.setHandler(app);
		server.start();
		base = "http://127.0.0.1:" + connector.getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static HttpURLConnection open(String path) throws Exception {
		return (HttpURLConnection) new URL(base + path).openConnection();
	}

	/**
	 * Asserts status 200 before reading, since getInputStream throws for error statuses; the
	 * stream is closed after being decoded as UTF-8.
	 */
	private static String body(HttpURLConnection c) throws Exception {
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return IOUtils.toString(in, StandardCharsets.UTF_8);
		}
	}

	@Test
	public void e1JsonRouteAnswersThroughSolarServlet() throws Exception {
		HttpURLConnection c = open("/json/add?a=1&b=2");
		String json = body(c);
		assertTrue(c.getContentType(), c.getContentType().startsWith("application/json"));
		assertTrue(json, json.contains("\"sum\":3") && json.contains("\"success\":true"));
	}

	@Test
	public void e3FailedRouteIsAnsweredAsSuccessFalse() throws Exception {
		String json = body(open("/json/add?a=1&b=x"));
		// The pattern allows exactly a non-empty message followed by success false, with no other
		// fields.
		assertTrue(json, json.matches("\\{\"message\":\"[^\"]+\",\"success\":false\\}"));
	}

	@Test
	public void e1NoEndpointForUriIs500() throws Exception {
		// getResponseCode is read directly because body would fail on any status other than 200.
		assertEquals(500, open("/dao/nothing").getResponseCode());
	}

	@Test
	public void e1DaoRouteReadsH2() throws Exception {
		String json = body(open("/dao/item?id=2"));
		// The row's keys come back as upper-case column names.
		assertTrue(json, json.contains("\"item\":{\"ID\":2,\"NAME\":\"pear\"}"));
	}

	@Test
	public void e3FileDownload() throws Exception {
		HttpURLConnection c = open("/download/hello.txt");
		assertEquals("Hello from the Solar example.\n", body(c));
		assertEquals("attachment;filename=\"hello.txt\"", c.getHeaderField("Content-Disposition"));
	}

	@Test
	public void e4MarkdownPage() throws Exception {
		String html = body(open("/index.md"));
		assertTrue(html, html.contains("<h1>") && html.contains("href=\"/common/css/markdown.css\""));
		assertTrue(body(open("/common/css/markdown.css")).contains("body"));
	}

	@Test
	public void e5MustachePage() throws Exception {
		assertTrue(body(open("/page/hello?name=World")).contains("<h1>Hello World</h1>"));
	}

	@Test
	public void e6WebserviceWsdlAndPost() throws Exception {
		assertTrue(body(open("/ws/hello?wsdl")).contains("<service name=\"hello\">"));
		HttpURLConnection c = open("/ws/hello");
		// setDoOutput makes the connection send a request body, which the service is expected to
		// echo back unchanged.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/xml");
		try (OutputStream out = c.getOutputStream()) {
			out.write("<sayHello>x</sayHello>".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals("<sayHello>x</sayHello>", body(c));
	}

	@Test
	public void e7CaptchaIsPng() throws Exception {
		HttpURLConnection c = open("/captcha");
		assertEquals(200, c.getResponseCode());
		byte[] png = IOUtils.toByteArray(c.getInputStream());
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4));
	}
}
