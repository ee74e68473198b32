/*
 * Checks ZipUtil against real files in a temporary folder. Zipping a directory keeps the folder
 * name as an entry prefix, stores file sizes, and keeps an empty subfolder as an entry ending in a
 * slash. Zipping a list of files puts each one at the archive root. A second test zips the same
 * 200-file directory from four threads at once into separate archives. Each archive must hold
 * exactly 200 entries, so one run's entries must not leak into another through the instance
 * returned by getInstance.
 */
package com.talvivex.solar.utils.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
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
			// "hello" is five bytes, so an entry size of 5 shows the content was written whole.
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

	@Test
	public void parallelZipsKeepTheirOwnEntries() throws Exception {
		File dir = tmp.newFolder("d");
		for (int i = 0; i < 200; i++) {
			Files.write(new File(dir, i + ".txt").toPath(), "hello".getBytes());
		}
		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Future<File>> zips = new ArrayList<Future<File>>();
		for (int t = 0; t < 4; t++) {
			File zip = new File(tmp.getRoot(), t + ".zip");
			zips.add(pool.submit(() -> {
				ZipUtil.getInstance().zipDirectoryOrFile(dir.getPath(), zip.getPath());
				return zip;
			}));
		}
		try {
			for (Future<File> f : zips) {
				try (ZipFile z = new ZipFile(f.get())) {
					assertEquals(200, z.size());
				}
			}
		} finally {
			// shutdown sits in finally so the pool's threads are released even when get or an
			// assertion fails.
			pool.shutdown();
		}
	}
}
