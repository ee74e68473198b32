/*
 * Looks up classpath resources through one class loader and hands them back as loaded Properties,
 * a File, a path string, a URL or an open InputStream. A missing resource makes readProperties and
 * readStream throw UtilsException with cannot_found_res, while readFile, readAbsoluteFilePath and
 * readUrl return null instead.
 */
package com.talvivex.solar.utils.classes;

import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;
import com.talvivex.solar.utils.UtilsException;
import com.talvivex.solar.utils.UtilsExceptionInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Properties;

public class ClassPathUtil {

	private static final Log LOGGER = LogFactory.getLogger(ClassPathUtil.class);
	
	/**
	 * Every lookup goes through the loader that loaded this class, so paths are ClassLoader
	 * resource names relative to the classpath root, not names relative to a class's package.
	 */
	private static final ClassLoader CL = ClassPathUtil.class.getClassLoader();
	
	public static final String CLASSPATH_BASE = "";
	
	/**
	 * 
	 * <p>描述: 从classpath路径读取配置文件</p>
	 *
	 * @param filePath
	 * @return
	 * @throws UtilsException
	 */
	public static Properties readProperties(String filePath) throws UtilsException {
		Properties prop = new Properties();
		InputStream is = CL.getResourceAsStream(filePath);
		if (is == null) {
			throw new UtilsException(UtilsExceptionInfo.cannot_found_res);
		}

		// The stream is closed in finally; if close throws, that UtilsException replaces any
		// exception raised by load.
		try {
			prop.load(is);
		} catch (IOException e) {
			LOGGER.warn("IO异常",e);
			throw new UtilsException(e.getMessage(),e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					LOGGER.warn("关闭输入流时异常",e);
					throw new UtilsException(e.getMessage(),e);
				}
			}
		}

		return prop;
	}
	
	/**
	 * 
	 * <p>描述: 从classpath读取文件.</p>
	 *
	 * @param filePath
	 * @return null 如果找不到指定的资源
	 */
	public static File readFile(String filePath) {
		URL url = CL.getResource(filePath);
		
		if (url == null) {
			return null;
		}
		
		URI uri = null;
		
		// Converting to a URI lets escapes such as %20 be decoded into spaces. Only when the
		// conversion fails is the undecoded url.getPath() used as the path.
		try {
			uri = url.toURI();
		} catch (URISyntaxException e) {
			LOGGER.warn("URI语法错误",e);
		}
		
		if (uri != null) {
			// new File(URI) accepts only hierarchical file: URIs, so a resource packed inside a
			// jar makes this throw IllegalArgumentException.
			return new File(uri);
		}
		
		return new File(url.getPath());
	}
	
	public static String readAbsoluteFilePath(String filePath) {
		URL url = CL.getResource(filePath);
		
		if (url == null) {
			return null;
		}
		
		URI uri = null;
		
		try {
			uri = url.toURI();
		} catch (URISyntaxException e) {
			LOGGER.warn("URI语法错误",e);
		}
		
		if (uri != null) {
			return uri.getPath();
		}
		
		return url.getPath();
	}
	
	/**
	 * 
	 * <p>描述: 从classpath路径读取URL</p>
	 *
	 * @param filePath
	 * @return null 如果找不到指定的URL
	 */
	public static URL readUrl(String filePath) {
		URL url = CL.getResource(filePath);
		
		if (url == null) {
			return null;
		}
		
		return url;
	}
	
	/**
	 * 
	 * <p>描述: 从classpath读取InputStream.</p>
	 *
	 * @param filePath
	 * @return
	 * @throws UtilsException
	 */
	public static InputStream readStream(String filePath) throws UtilsException {
		InputStream is = CL.getResourceAsStream(filePath);
		
		if (is == null) {
			// The returned stream is open, and the caller must close it.
			LOGGER.warn("不能找到资源", new Object[0]);
			throw new UtilsException(UtilsExceptionInfo.cannot_found_res);
		}
				
		return is;
	}
	
}
