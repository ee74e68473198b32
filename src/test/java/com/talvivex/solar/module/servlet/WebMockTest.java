/*
 * Tests servlet-side pieces directly with Spring mock requests instead of a running server.
 * message wraps a mock request and response in an HttpMessage tied to a fresh event, the form the
 * request and response transformers take. Other tests drive the captcha servlet's session keys,
 * SolarServlet against contexts loaded by the context loader listener, and the static
 * DefaultHttpRegistry.
 */
package com.talvivex.solar.module.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talvivex.solar.SolarException;
import com.talvivex.solar.api.Endpoint;
import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar.impl.DefaultEvent;
import com.talvivex.solar.module.servlet.endpoint.DefaultHttpRegistry;
import com.talvivex.solar.module.servlet.endpoint.HttpMessage;
import com.talvivex.solar.module.servlet.endpoint.ServletEndpoint;
import com.talvivex.solar.module.servlet.endpoint.SolarServlet;
import com.talvivex.solar.module.servlet.transformer.HttpRequestTransformer;
import com.talvivex.solar.module.servlet.transformer.HttpResponseTransformer;
import com.talvivex.solar.module.servlet.validcode.ValidateCodeServlet;
import com.talvivex.solar.module.servlet.validcode.ValidateExpireException;
import com.talvivex.solar.spring.servlet.context.support.SolarContextLoaderListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletContextEvent;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/** E2, E3 (html, an unknown TYPE, a stream file, a failure without message), E7 validateRandom, E8 named contexts, E9 the registry. */
public class WebMockTest {

	/**
	 * Links both ways: the message gets the event through its constructor and the event is then
	 * given the message.
	 */
	private static HttpMessage message(MockHttpServletRequest request) {
		DefaultEvent event = new DefaultEvent();
		HttpMessage message = new HttpMessage(event, request, new MockHttpServletResponse());
		event.setMessage(message);
		return message;
	}

	@Test
	public void e2ParametersReqJsonAndUpload() throws Exception {
		MockHttpServletRequest get = new MockHttpServletRequest("GET", "/app/json/add");
		get.addParameter("b", "2");
		// reqJson holds a JSON object whose fields are merged into the message, so a becomes a map
		// and reqJson itself is removed.
		get.addParameter("reqJson", "{\"a\":{\"x\":1}}");
		SolarMessage m = new HttpRequestTransformer().transformMessage(message(get));
		assertEquals("2", m.get("b"));
		assertEquals(1, ((java.util.Map<?, ?>) m.get("a")).get("x"));
		// The message id is expected to be the request URI without its first path segment, here
		// /app/json/add to /json/add.
		assertEquals("/json/add", m.getMessageId());
		assertFalse(m.containsKey("reqJson"));

		MockHttpServletRequest post = new MockHttpServletRequest("POST", "/app/upload");
		post.setContentType("multipart/form-data; boundary=XX");
		// Hand-built multipart body with boundary XX, holding one text field and one file part;
		// CRLF line ends and the closing --XX-- let the parser finish.
		post.setContent(("--XX\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\nhi\r\n"
				+ "--XX\r\nContent-Disposition: form-data; name=\"f\"; filename=\"a.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\nfile text\r\n--XX--\r\n").getBytes(StandardCharsets.UTF_8));
		m = new HttpRequestTransformer().transformMessage(message(post));
		// Multipart fields come back as lists, even a single text value.
		assertEquals(Arrays.asList("hi"), m.get("note"));
		File f = (File) ((List<?>) m.get("f")).get(0);
		// The saved file's name is expected to start with a_ and end with .txt; the test deletes
		// it after reading.
		assertTrue(f.getName(), f.getName().startsWith("a_") && f.getName().endsWith(".txt"));
		assertEquals("file text", FileUtils.readFileToString(f, "UTF-8"));
		f.delete();
	}

	@Test
	public void e2UploadThatFailsIsAnError() throws Exception {
		String part = "--XX\r\nContent-Disposition: form-data; name=\"f\"; filename=\"a.txt\"\r\n\r\nfile text\r\n";
		HttpRequestTransformer t = new HttpRequestTransformer();
		// A plain file given as the temp folder makes saving the uploaded file fail.
		File notAFolder = File.createTempFile("solar", ".tmp");
		t.setTempFolder(notAFolder.getPath());
		// a body cut short, then a file that cannot be saved
		for (String body : new String[] { part, part + "--XX--\r\n" }) {
			MockHttpServletRequest post = new MockHttpServletRequest("POST", "/app/upload");
			post.setContentType("multipart/form-data; boundary=XX");
			post.setContent(body.getBytes(StandardCharsets.UTF_8));
			try {
				t.transformMessage(message(post));
				fail(body);
			} catch (SolarException e) {
				// the upload failed
			}
		}
		notAFolder.delete();
	}

	@Test
	public void e3HtmlTypeAndUnknownType() throws Exception {
		HttpResponseTransformer t = new HttpResponseTransformer();
		SolarMessage m = message(new MockHttpServletRequest());
		m.put("TYPE", "html");
		m.setData("written by the route");
		// With TYPE html the route is taken to have written the response itself, so the
		// transformer is expected to leave no data.
		assertNull(t.transformMessage(m).getData());
		m.put("TYPE", "pdf");
		try {
			t.transformMessage(m);
			fail();
		} catch (SolarException e) {
			// no transformer for that TYPE
		}
	}

	@Test
	public void e3FileFromAStreamAndAFailureWithoutMessage() throws Exception {
		SolarMessage m = message(new MockHttpServletRequest());
		m.put("TYPE", "file");
		m.put("FILENAME", "a.txt");
		// Two joined streams check that the file branch reads the whole stream: the result must be
		// abcd, not just ab.
		m.setData(new SequenceInputStream(new ByteArrayInputStream("ab".getBytes()), new ByteArrayInputStream("cd".getBytes())));
		HttpResponseTransformer t = new HttpResponseTransformer();
		assertEquals("abcd", new String((byte[]) t.transformMessage(m).getData()));

		m = message(new MockHttpServletRequest());
		m.setSuccess(false);
		// A failed message with no message text still yields a JSON body, holding only success
		// false.
		assertEquals("{\"success\":false}", new String((byte[]) t.transformMessage(m).getData()));
	}

	@Test
	public void e7ValidateRandomAcceptsThenExpires() throws Exception {
		ValidateCodeServlet servlet = new ValidateCodeServlet();
		servlet.init(new MockServletConfig());
		MockHttpServletRequest request = new MockHttpServletRequest();
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		// More than 100 bytes of response stands for an image having been written.
		assertTrue(response.getContentAsByteArray().length > 100);
		String code = (String) request.getSession().getAttribute(ValidateCodeServlet.VALIDATE_CODE_KEY);
		// A wrong answer returns false and leaves the code usable, as the next check still solves
		// it.
		assertFalse(ValidateCodeServlet.validateRandom(request, code + "x"));
		// Case is ignored, and a match uses the code up, so the next check throws
		// ValidateExpireException instead of returning.
		assertTrue(ValidateCodeServlet.validateRandom(request, code.toUpperCase()));
		try {
			ValidateCodeServlet.validateRandom(request, code);
			fail("a solved code is used up");
		} catch (ValidateExpireException e) {
			// a new image gives a new code
		}

		servlet.service(request, new MockHttpServletResponse());
		code = (String) request.getSession().getAttribute(ValidateCodeServlet.VALIDATE_CODE_KEY);
		// A build time of 0 makes the new code as old as possible, so it counts as expired, and
		// the expiry also removes the code from the session.
		request.getSession().setAttribute(ValidateCodeServlet.BUILD_TIMESTAMP_KEY, 0L);
		try {
			ValidateCodeServlet.validateRandom(request, code);
			fail();
		} catch (ValidateExpireException e) {
			assertNull(request.getSession().getAttribute(ValidateCodeServlet.VALIDATE_CODE_KEY));
		}
	}

	/**
	 * Runs one request through the servlet and returns the response body as text.
	 */
	private static String call(SolarServlet servlet, MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response.getContentAsString();
	}

	@Test
	public void e8ContextNamePicksTheContext() throws Exception {
		MockServletContext sc = new MockServletContext();
		sc.addInitParameter("contextConfigLocation", "classpath:web/WebCtxA.xml,classpath:web/WebCtxB.xml");
		SolarContextLoaderListener listener = new SolarContextLoaderListener();
		listener.contextInitialized(new ServletContextEvent(sc));
		try {
			SolarServlet servlet = new SolarServlet();
			servlet.init(new MockServletConfig(sc));
			// One mock session is shared by the three requests so a chosen context name can carry
			// over between them.
			MockHttpSession session = new MockHttpSession(sc);
			MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/who");
			request.setSession(session);
			assertTrue(call(servlet, request).contains("\"ctx\":\"A\""));

			request = new MockHttpServletRequest("GET", "/app/who");
			request.setSession(session);
			// solarApplicationContextName picks a context by its file's base name, here WebCtxB
			// from web/WebCtxB.xml.
			request.addParameter("solarApplicationContextName", "WebCtxB");
			assertTrue(call(servlet, request).contains("\"ctx\":\"B\""));

			// the session keeps the name
			request = new MockHttpServletRequest("GET", "/app/who");
			request.setSession(session);
			assertTrue(call(servlet, request).contains("\"ctx\":\"B\""));
		} finally {
			listener.contextDestroyed(new ServletContextEvent(sc));
		}
	}

	@Test
	public void e9RegistryMatchesUriFromTheEnd() {
		Endpoint endpoint = new ServletEndpoint();
		DefaultHttpRegistry.register("shop/*.do", endpoint);
		assertTrue(DefaultHttpRegistry.exist("/app/shop/list.do"));
		assertSame(endpoint, DefaultHttpRegistry.getConnector("/app/shop/list.do"));
		assertFalse(DefaultHttpRegistry.exist("/app/cart/list.do"));
		// A URI lacking the shop segment does not match, even though it ends in .do.
		assertFalse(DefaultHttpRegistry.exist("list.do"));
		// The registry is static and shared across the JVM, so the test unregisters its pattern to
		// leave no entry behind for later tests.
		DefaultHttpRegistry.unregister("shop/*.do");
		assertFalse(DefaultHttpRegistry.exist("/app/shop/list.do"));
	}
}
