package cn.fendalix.log;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

public class ZIPThreadTest {
	private static File archives(String kind, int count, File dir) throws IOException {
		for (int n = 1; n <= count; n++) {
			new File(dir, kind + "2026-12-17-" + n + ".zip").createNewFile();
		}
		return dir;
	}

	private static void prune(File dir) throws InterruptedException {
		ZIPThread thread = new ZIPThread(dir.getPath());
		thread.start();
		thread.join();
	}

	@Test
	public void moreThanEightInfoArchivesLosesThoseNumberedAboveSeven() throws Exception {
		File dir = archives("info", 9, Files.createTempDirectory("zips").toFile());
		prune(dir);
		for (int n = 1; n <= 9; n++) {
			assertEquals("-" + n, n <= 7, new File(dir, "info2026-12-17-" + n + ".zip").exists());
		}
	}

	@Test
	public void errorArchivesAreCountedApartFromInfoArchives() throws Exception {
		File dir = Files.createTempDirectory("zips").toFile();
		archives("error", 9, archives("info", 8, dir));
		prune(dir);
		for (int n = 1; n <= 9; n++) {
			assertEquals("info -" + n, n <= 8, new File(dir, "info2026-12-17-" + n + ".zip").exists());
			assertEquals("error -" + n, n <= 7, new File(dir, "error2026-12-17-" + n + ".zip").exists());
		}
	}

	@Test
	public void missingFolderIsLeftAlone() throws Exception {
		File dir = new File(Files.createTempDirectory("zips").toFile(), "none");
		prune(dir);
		assertFalse(dir.exists());
	}
}
