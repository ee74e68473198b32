/*
 * Generates captcha images and checks answers against them through the HTTP session. init reads
 * optional size, length and validity settings from the servlet's init parameters. Each request to
 * service renders a new image into the response and stores the lowercased code and its creation
 * time in the session. The static validateRandom later compares a submitted code with the stored
 * one, expires it after the validity period and removes it once it matches.
 */
package com.talvivex.solar.module.servlet.validcode;

import com.talvivex.solar.utils.random.PatchcaRandom;
import com.talvivex.solar.utils.string.StringUtils;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ValidateCodeServlet extends HttpServlet {

	private static final long serialVersionUID = -4932867951732313193L;

	/**
	 * 15 minutes in milliseconds, which is 900,000.
	 */
	private static long DEFAULT_VALIDITY = 15 * 60 * 1000;

	public static final String FONT_SIZE_KEY = "fontSize";

	public static final String WIDTH_KEY = "width";

	public static final String HEIGHT_KEY = "height";

	public static final String LENGTH_KEY = "length";

	public static final String VALIDITY_KEY = "validity";

	public static final String VALIDATE_CODE_KEY = "randomCode";

	public static final String BUILD_TIMESTAMP_KEY = "randomTimestamp";
	
	/**
	 * The field is static so the static validateRandom can read it. Every servlet instance shares
	 * it, so the last one initialized sets the period.
	 */
	private static long validity = DEFAULT_VALIDITY;

	/**
	 * init configures the object held at that moment. An object set later through setPatchcaRandom
	 * does not receive the init parameters.
	 */
	private PatchcaRandom patchcaRandom = PatchcaRandom.getInstance();

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		String fontSizeStr = config.getInitParameter(FONT_SIZE_KEY);
		if (!StringUtils.isEmpty(fontSizeStr)) {
			// A non-numeric value throws NumberFormatException, and the servlet then fails to
			// initialize.
			patchcaRandom.setFontSize(Integer.parseInt(fontSizeStr));
		}
		String widthStr = config.getInitParameter(WIDTH_KEY);
		if (!StringUtils.isEmpty(widthStr)) {
			patchcaRandom.setWidth(Integer.parseInt(widthStr));
		}
		String heightStr = config.getInitParameter(HEIGHT_KEY);
		if (!StringUtils.isEmpty(heightStr)) {
			patchcaRandom.setHeight(Integer.parseInt(heightStr));
		}
		String lengthStr = config.getInitParameter(LENGTH_KEY);
		if (!StringUtils.isEmpty(lengthStr)) {
			patchcaRandom.setLength(Integer.parseInt(lengthStr));
		}
		String validityStr = config.getInitParameter(VALIDITY_KEY);
		if (!StringUtils.isEmpty(validityStr)) {
			// The parameter is given in minutes, so 5 becomes 300,000 ms.
			validity = Integer.parseInt(validityStr) * 60 * 1000;
		}
	}

	@Override
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		OutputStream out = response.getOutputStream();
		HttpSession session = request.getSession();
		// These headers stop the browser from reusing a cached image that would not match the
		// newly stored code.
		response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
		response.setHeader("Pragma", "no-cache");
		response.setDateHeader("Expires", 0);
		String code = this.patchcaRandom.render(out);
		// The time is stored as a boxed Long, which validateRandom casts back.
		session.setAttribute(BUILD_TIMESTAMP_KEY, System.currentTimeMillis());
		session.setAttribute(VALIDATE_CODE_KEY, code.toLowerCase());
	}

	public void setPatchcaRandom(PatchcaRandom patchcaRandom) {
		this.patchcaRandom = patchcaRandom;
	}

	public static boolean validateRandom(HttpServletRequest request, String code) throws ValidateExpireException {
		long now = System.currentTimeMillis();
		HttpSession session = request.getSession();
		Object timestampObj = session.getAttribute(BUILD_TIMESTAMP_KEY);
		if (timestampObj != null) {
			Long timestamp = (Long) timestampObj;
			// Example: with validity 900,000 and a code created at T, a check at T+900,000 still
			// passes, while one at T+900,001 expires.
			if (now - validity > timestamp) {
				session.removeAttribute(BUILD_TIMESTAMP_KEY);
				session.removeAttribute(VALIDATE_CODE_KEY);
				// Both attributes are removed, so any later call finds no timestamp and also
				// throws.
				throw new ValidateExpireException();
			} else {
				String expectedCode = (String) session.getAttribute(VALIDATE_CODE_KEY);
				// code must not be null. A wrong answer leaves the stored code in place, so
				// retries are allowed until it expires.
				boolean valid = code.equalsIgnoreCase(expectedCode);
				if (valid) {
					// a solved code is used up
					session.removeAttribute(BUILD_TIMESTAMP_KEY);
					session.removeAttribute(VALIDATE_CODE_KEY);
				}
				return valid;
			}
		}
		// A session where no code was generated, or where the code was already used, is also
		// reported as expired.
		throw new ValidateExpireException();
	}
}
