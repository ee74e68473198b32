/*
 * Serves a small setup page. A request with no query or with "refresh" renders every property from
 * Install/config.properties as an editable form. A request with query "submit" writes the posted
 * fields to /conf/config.properties under WEB-INF/classes. The prop field is rebuilt by each call,
 * not carried between the two steps.
 */
package com.talvivex.solar.install;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.util.HtmlUtils;

public class InstallServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	private Properties prop;
	
	private String propName = "/conf/config.properties";

	public InstallServlet() {
		super();
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		String code = request.getQueryString();
		// Any other query string gets no response body.
		if ("refresh".equals(code)||code==null) {
			refresh(response);
		} else if ("submit".equals(code)) {
			submit(request, response);
		}

	}

	private void refresh(HttpServletResponse response) throws ServletException, IOException {
		// The template lives in the web application root; without it the request fails with a
		// ServletException naming the path looked for.
		File file = new File(getServletContext().getRealPath("/") + "/Install/config.properties");
		if (file.exists()) {
			prop = new Properties();
			InputStream is = new FileInputStream(file);
			try {
				prop.load(is);
			} finally {
				is.close();
			}
			PrintWriter os = response.getWriter();
			os.write("<html><body><head>");
			os.write("<style type='text/css'>body,table{ font-size:14px; } </style></head>");
			os.write("<form action='install?submit' method='post'><table>");
			for (Map.Entry<Object, Object> e : prop.entrySet()) {
				os.write("<tr><td>");
				os.write(HtmlUtils.htmlEscape(e.getKey().toString()));
				os.write("</td><td width=400>");
				// Key and value are HTML-escaped so quotes or angle brackets in a property cannot
				// break the form markup.
				os.write("<input type='text' name='" + HtmlUtils.htmlEscape(e.getKey().toString()) + "' style='width:100%' value='" + HtmlUtils.htmlEscape(e.getValue().toString()) + "' ></input></td></tr>");
			}
			os.write("</table>");
			os.write("<input type='submit' value='OK'></input></form><body></html");
			os.flush();
		} else {
			throw new ServletException("no install dir![" + file.getAbsolutePath() + "]");
		}
	}

	private void submit(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		prop = new Properties();
		for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet()) {
			// The form posts to install?submit, so the query string itself shows up as a parameter
			// name; skipping it keeps it out of the saved file. Only the first value of a repeated
			// field is kept.
			if (!e.getKey().equals(request.getQueryString())) {
				prop.setProperty(e.getKey(), e.getValue()[0]);
			}
		}
		// propName is appended to the classes directory, so the file lands on the classpath.
		File target = new File(getServletContext().getRealPath("/WEB-INF/classes/") + propName);
		target.getParentFile().mkdirs();
		OutputStream  os  = new FileOutputStream(target);
		try {
			prop.store(os, "auto generate");
			os.flush();
		} finally {
			os.close();
		}
		response.getWriter().write("<html><body>OK<body></html");
	}

	public String getPropName() {
		return propName;
	}

	public void setPropName(String propName) {
		this.propName = propName;
	}

}
