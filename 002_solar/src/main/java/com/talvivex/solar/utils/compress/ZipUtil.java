/*
 * Writes one or more files or directory trees into a new zip archive. Each public method holds the
 * shared instance's lock, opens the target through init and walks every source through writeEntry.
 * It then closes the stream in destroy, even when writing fails.
 */
package com.talvivex.solar.utils.compress;

import com.talvivex.solar.SolarException;
import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

public final class ZipUtil {

	private static final Log LOGGER = LogFactory.getLogger(ZipUtil.class);
	private static final int BUFFER = 2048;
	/**
	 * The constructor is private, so this is the only instance and every caller shares its stream.
	 */
	private static ZipUtil util = new ZipUtil();

	// one stream for the shared instance, so each zip method holds the instance's lock
	private ZipOutputStream out;

	public static ZipUtil getInstance() {
		return util;
	}

	private ZipUtil() {
	}

	public synchronized void zipDirectoryOrFile(String fromFile, String toFile) throws IOException {
		try {
			init(toFile);
			// 读入源文件
			File file = new File(fromFile);
			writeEntry(out, file, "");
		} finally {
			destroy();
		}
	}

	/**
	 * 将多个文件压缩至一个zip文件
	 * 
	 * @param fromFile
	 * @param toFile
	 * @throws IOException
	 */
	public synchronized void zipMultiFile(String[] fromFile, String toFile) throws IOException {
		try {
			init(toFile);
			File file = null;
			for (int i = 0; i < fromFile.length; i++) {
				file = new File(fromFile[i]);
				// Each source becomes a top-level entry named by its own file name, with its
				// parent path left out.
				writeEntry(out, file, "");
			}
		} finally {
			destroy();
		}
	}

	/**
	 * Creates or overwrites toFile. A path that cannot be opened is rethrown as SolarException,
	 * which this method does not declare and so must be unchecked.
	 */
	private void init(String toFile) {
		try {
			LOGGER.info(new StringBuilder("compress ").append(toFile).toString());
			// 文件输出流
			FileOutputStream fos = new FileOutputStream(toFile);
			out = new ZipOutputStream(new BufferedOutputStream(fos));
		} catch (FileNotFoundException e) {
			LOGGER.warn("初始化得到zip文件异常", e);
			throw new SolarException(e.getMessage(), e);
		}
	}

	/**
	 * Closing the zip stream also closes the buffered and file streams it wraps.
	 */
	private void destroy() throws IOException {
		if (out != null)
			out.close();
	}

	private void writeEntry(ZipOutputStream zos, File srcFile, String baseURL) throws IOException {
		// Builds the entry path from the parent's path: with an empty base, a source /data/logs
		// gives logs, and its child a.txt becomes logs/a.txt.
		baseURL = (baseURL == null || baseURL.length() == 0 ? srcFile.getName() : baseURL + "/" + srcFile.getName());
		if (srcFile.isDirectory()) {
			File[] files = srcFile.listFiles();
			// An empty directory, or one for which listFiles returns null, still gets an entry
			// ending in a slash, so it appears in the archive.
			if (files == null || files.length <= 0) {
				zos.putNextEntry(new ZipEntry(baseURL + "/"));
			} else {
				for (File f : files) {
					writeEntry(zos, f, baseURL);
				}
			}
		} else {
			zos.putNextEntry(new ZipEntry(baseURL));
			FileInputStream fileInputStream = null;
			try {
				fileInputStream = new FileInputStream(srcFile);
				// The file is copied in 2048-byte chunks, writing only as many bytes as each read
				// returned.
				byte[] bytes = new byte[BUFFER];
				int length = -1;
				while ((length = fileInputStream.read(bytes)) != -1) {
					zos.write(bytes, 0, length);
				}
			} finally {
				if (fileInputStream != null)
					fileInputStream.close();
			}
		}
	}
}
