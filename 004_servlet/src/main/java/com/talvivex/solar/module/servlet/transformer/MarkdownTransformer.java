/*
 * Serves a Markdown file from the web application's root directory as a complete HTML page.
 * transformMessage takes the servlet request out of the HTTP message, strips the context path from
 * the request URI, resolves what remains against the real root directory and converts that file
 * with pegdown using all extensions. buildHtml then wraps the result in a page whose title is the
 * file name and which links a stylesheet under the context path. Any failure replaces the body
 * with the exception message.
 */
package com.talvivex.solar.module.servlet.transformer;

import com.talvivex.solar.api.MessageTransformer;
import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;
import com.talvivex.solar.module.servlet.endpoint.HttpMessage;
import com.talvivex.solar.utils.file.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.pegdown.Extensions;
import org.pegdown.PegDownProcessor;

public class MarkdownTransformer implements MessageTransformer {

	private static final Log LOGGER = LogFactory.getLogger(MarkdownTransformer.class);
	
	@Override
	public SolarMessage transformMessage(SolarMessage source) {
		// The message must be an HttpMessage. Any other type throws ClassCastException here,
		// outside the try block.
		final HttpServletRequest request = ((HttpMessage) source).getRequest();
		// The message id is set before the try block, so it is kept even when conversion fails.
		source.setMessageId(parsePath(request.getRequestURI()));
		source.getHead().put("Content-Type", "text/html;charset=utf-8");
		try {
			final String realpath = request.getSession().getServletContext().getRealPath("/");
			// Example: URI /app/docs/a.md with context path /app gives /docs/a.md, which is
			// appended to the real root path.
			String html = new PegDownProcessor(Extensions.ALL).markdownToHtml(FileUtils.read(resolvePath(realpath, request.getRequestURI().substring(request.getContextPath().length()))));
			source.setData(buildHtml(html, request).getBytes());
		} catch (Exception e) {
			LOGGER.error("markdown convert error.", e);
			// The content type set above stays text/html, even though the body is now plain error
			// text.
			source.setData(e.getMessage().getBytes());
		}
		return source;
	}

	private String buildHtml(String body, HttpServletRequest request)
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /><title>");
		// The title is the text after the last slash, for example a.md for /app/docs/a.md.
		sb.append(request.getRequestURI().substring(request.getRequestURI().lastIndexOf('/')+1)).append("</title>");
		sb.append("<link rel=\"stylesheet\" href=\"");
		sb.append(request.getContextPath()).append("/common/css/markdown.css\" type=\"text/css\" /></head><body>");
		sb.append(body);
		sb.append("</body></html>");
		return sb.toString();
	}
	
	// Joins the request path to the web root and keeps the result inside the web root.
	private String resolvePath(String base, String relative) throws IOException
	{
		final String path = base + relative;
		// Both paths are canonicalized, which resolves ".." and symbolic links before the check.
		// Path.startsWith compares whole name elements, so /root2 does not count as being inside
		// /root.
		final File baseDir = new File(base).getCanonicalFile();
		final File file = new File(path).getCanonicalFile();
		if(!file.toPath().startsWith(baseDir.toPath()))
		{
			// The exception message is only the relative path, and the catch in transformMessage
			// sends it as the response body.
			throw new FileNotFoundException(relative);
		}
		return path;
	}
	
	// Drops the leading path segment (the context path) from the request path.
	private String parsePath(String path)
	{
		if(path.startsWith("/"))
		{
			// Example: for /app/docs/a.md, the search from index 2 finds the slash at index 4 and
			// returns /docs/a.md. For /app there is no second slash, so the call below returns
			// /app unchanged.
			final int index = path.indexOf('/', 2);
			if(index > 0) return path.substring(index);
		}
		// For a path with no slash at all, indexOf returns -1 and substring throws.
		return path.substring(path.indexOf('/'));
	}
	
}
