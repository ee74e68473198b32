package com.talvivex.solar.utils.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A8: zip a directory, or several files. */
public class ZipUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void zipDirectoryAndFiles() throws Exception {
		File dir = tmp.newFolder("a");
		File b = new File(dir, "b.txt");
		Files.write(b.toPath(), "hello".getBytes());
		new File(dir, "empty").mkdir();
		File c = tmp.newFile("c.txt");

		File zip1 = new File(tmp.getRoot(), "1.zip");
		ZipUtil.getInstance().zipDirectoryOrFile(dir.getPath(), zip1.getPath());
		try (ZipFile z = new ZipFile(zip1)) {
			assertEquals(5, z.getEntry("a/b.txt").getSize());
			assertNotNull(z.getEntry("a/empty/"));
		}
		File zip2 = new File(tmp.getRoot(), "2.zip");
		ZipUtil.getInstance().zipMultiFile(new String[] { b.getPath(), c.getPath() }, zip2.getPath());
		try (ZipFile z = new ZipFile(zip2)) {
			assertEquals(2, z.size());
			assertNotNull(z.getEntry("c.txt"));
		}
	}
}
