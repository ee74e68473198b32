/*
 * Renders a captcha image into a byte stream and checks that the returned code and the decoded
 * image follow the length and width settings.
 */
package com.talvivex.solar.utils.random;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/** A17: render a captcha image and return its code, with size/length settings applied. */
public class PatchcaRandomTest {

	@Test
	public void renderWithSettings() throws Exception {
		PatchcaRandom random = PatchcaRandom.getInstance();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			random.setLength(6);
			random.setFontSize(18);
			random.setWidth(120);
			assertEquals(6, random.render(out).length());
			assertEquals(120, ImageIO.read(new ByteArrayInputStream(out.toByteArray())).getWidth());
		} finally {
			// The settings are restored in finally because changes made to the instance from
			// getInstance may outlast this test.
			random.setLength(4);
			random.setFontSize(25);
			random.setWidth(80);
		}
	}
}
