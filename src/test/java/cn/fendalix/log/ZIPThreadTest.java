/*
 * Tests ZIPThread, which prunes old zip archives in the folder it is given, by creating empty
 * archives with staggered modification times and running the thread to completion. Info and error
 * archives are kept to seven each, counted separately, and a missing folder is not created.
 */
package cn.fendalix.log;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

public class ZIPThreadTest {
	/** Creates the archives for n = 1 to count, each an hour newer than the one before. */
	private static File archives(String name, int count, File dir) throws IOException {
		// Start time is set so archive n = count ends at the present; for count 9, archive 1 is
		// eight hours old, so lower numbers are older.
		long time = System.currentTimeMillis() - count * 3600000L;
		for (int n = 1; n <= count; n++) {
			File file = new File(dir, String.format(name, n));
			file.createNewFile();
			file.setLastModified(time + n * 3600000L);
		}
		return dir;
	}

	private static void prune(File dir) throws InterruptedException {
		ZIPThread thread = new ZIPThread(dir.getPath());
		thread.start();
		// Joining waits for the pruning to finish before any assertion looks at the folder.
		thread.join();
	}

	@Test
	public void moreThanEightInfoArchivesKeepOnlyTheSevenNewest() throws Exception {
		File dir = archives("info2026-12-17-%d.zip", 9, Files.createTempDirectory("zips").toFile());
		prune(dir);
		for (int n = 1; n <= 9; n++) {
			// Of nine archives only numbers 1 and 2, the two oldest, are gone.
			assertEquals("-" + n, n > 2, new File(dir, "info2026-12-17-" + n + ".zip").exists());
		}
	}

	@Test
	public void errorArchivesOfManyDaysAreCountedApartFromInfoArchives() throws Exception {
		File dir = Files.createTempDirectory("zips").toFile();
		archives("error2026-12-%02d-1.zip", 9, archives("info2026-12-%02d-1.zip", 8, dir));
		prune(dir);
		for (int n = 1; n <= 9; n++) {
			// Eight info archives are all kept even alongside nine error archives, so the two
			// kinds are counted apart.
			assertEquals("info " + n, n <= 8, new File(dir, String.format("info2026-12-%02d-1.zip", n)).exists());
			assertEquals("error " + n, n > 2, new File(dir, String.format("error2026-12-%02d-1.zip", n)).exists());
		}
	}

	@Test
	public void missingFolderIsLeftAlone() throws Exception {
		File dir = new File(Files.createTempDirectory("zips").toFile(), "none");
		prune(dir);
		assertFalse(dir.exists());
	}
}
