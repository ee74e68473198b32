/*
 * Compresses and decompresses byte arrays in gzip format, entirely in memory.
 */
package com.talvivex.solar.utils.compress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * 字节数组的gzip压缩与解压
 *
 */
public class GZipUtil {

	public static byte[] gzipBytes(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(data);
		// close must run before toByteArray, because it writes the remaining compressed data and
		// the gzip trailer; without them the output cannot be read back.
		gzip.close();
		return out.toByteArray();
	}

	public static byte[] gunzipBytes(byte[] data) throws IOException {
		// Input without a valid gzip header makes the GZIPInputStream constructor throw an
		// IOException.
		return IOUtils.toByteArray(new GZIPInputStream(new ByteArrayInputStream(data)));
	}
}
