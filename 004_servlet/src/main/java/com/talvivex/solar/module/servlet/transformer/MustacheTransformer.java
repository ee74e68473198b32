/*
 * Renders a Mustache template named in the message into HTML. transformMessage always sets an HTML
 * content type. For a failed message it sends the message text. Otherwise it reads the TEMPLATE
 * value as a file path, compiles that file and renders it using the message itself as the scope.
 * Without a TEMPLATE value, the existing data is left untouched.
 */
package com.talvivex.solar.module.servlet.transformer;

import com.talvivex.solar.api.MessageTransformer;
import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;
import com.github.mustachejava.DefaultMustacheFactory;
import com.github.mustachejava.Mustache;
import com.github.mustachejava.MustacheFactory;

import java.io.IOException;
import java.io.FileReader;
import java.io.Reader;
import java.io.StringWriter;

import org.apache.commons.lang.StringUtils;

public class MustacheTransformer implements MessageTransformer {

	private static final Log LOGGER = LogFactory.getLogger(MustacheTransformer.class);

	private MustacheFactory mustacheFactory = new DefaultMustacheFactory();

	/**
	 * This is only the StringWriter's initial capacity, 1,048,576 characters; the writer grows
	 * beyond it if needed.
	 */
	protected static final int BUFFER_SIZE = 1024*1024;

	@Override
	public SolarMessage transformMessage(SolarMessage source) {

		source.getHead().put("Content-Type", "text/html;charset=utf-8");

		if (!source.isSuccess()) {
			// defaultString turns a null message into an empty string, so the body becomes zero
			// bytes.
			source.setData(StringUtils.defaultString(source.getMessage()).getBytes());
			return source;
		}

		try {
			final Object obj = source.get("TEMPLATE");
			if (obj != null) {
				// FileReader resolves a relative template name against the process working
				// directory, not the web root.
				source.setData(buildHtml(obj.toString(), source).getBytes());
			}
		} catch (Exception e) {
			LOGGER.error("template convert error.", e);
			source.setData(e.getMessage().getBytes());
		}
		return source;
	}

	private String buildHtml(String templateName, SolarMessage source) throws IOException {
		final Reader reader = new FileReader(templateName);
		try {
			final Mustache mustache = mustacheFactory.compile(reader, templateName);
			mustache.init();
			final StringWriter writer = new StringWriter(BUFFER_SIZE);
			// Passing the message as the scope means template tags are looked up on the message
			// object.
			mustache.execute(writer, source);
			return writer.toString();
		} finally {
			// The reader is closed even when compile or execute throws.
			reader.close();
		}
	}

}
