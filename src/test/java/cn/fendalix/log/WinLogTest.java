/*
 * Tests WinLog end to end against the real log folder at WinLog.logPath, which every test shares
 * and which is emptied and removed before each one. Log lines are checked as text against a
 * timestamp-and-name pattern. The tests cover info and error going to separate files, the on/off
 * flag, console echo, rolling a 10 MiB info.txt into a numbered daily zip, and toZip, including
 * how it reports failures.
 */
package cn.fendalix.log;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;

public class WinLogTest {
	/**
	 * Pattern for one line's prefix: a timestamp to the second, then the logger name "app" between
	 * the separators, which is why every test names its logger "app".
	 */
	private static final String LINE = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}    ----    app    ----    ";
	private final File dir = new File(WinLog.logPath);

	@Before
	public void emptyLogFolder() {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		// Deleting a directory works only once it is empty, so the files go first; removing the
		// folder lets the first test check that the WinLog constructor creates it.
		dir.delete();
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()));
	}

	@Test
	public void infoAppendsTimestampedLinesToInfoTxtInTheNewLogFolder() throws IOException {
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		WinLog log = new WinLog("app");
		assertTrue(dir.isDirectory());
		// Swapping System.out captures the console echo; the finally block restores it even if
		// logging throws, so later tests print normally.
		System.setOut(new PrintStream(printed, true));
		try {
			log.info("first");
			log.info("second");
		} finally {
			System.setOut(console);
		}
		String text = read(new File(dir, "info.txt"));
		assertTrue(text, text.matches(LINE + "first\r\n" + LINE + "second\r\n"));
		// Checked with contains, not equals, because the timestamp in front of the echoed line
		// changes from run to run.
		assertTrue(printed.toString().contains("    ----    app    ----    second\r\n"));
	}

	@Test
	public void errorWritesErrorTxtAndLeavesInfoTxtAlone() throws IOException {
		WinLog log = new WinLog("app");
		log.info("kept");
		log.error("failed");
		assertTrue(read(new File(dir, "error.txt")).matches(LINE + "failed\r\n"));
		assertTrue(read(new File(dir, "info.txt")).matches(LINE + "kept\r\n"));
	}

	@Test
	public void loggingOffWritesNothingUntilSwitchedOnAgain() throws IOException {
		WinLog log = new WinLog("app");
		log.setLogFlag(false);
		assertFalse(log.isLogFlag());
		log.info("hidden");
		log.error("hidden");
		assertFalse(new File(dir, "info.txt").exists());
		assertFalse(new File(dir, "error.txt").exists());
		log.setLogFlag(true);
		log.info("shown");
		assertTrue(read(new File(dir, "info.txt")).matches(LINE + "shown\r\n"));
	}

	@Test
	public void fullLogIsRolledIntoTheNextNumberedZipOfTheDay() throws IOException {
		WinLog log = new WinLog("app");
		File info = new File(dir, "info.txt");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		for (int n = 1; n <= 2; n++) {
			log.info("fill");
			try (RandomAccessFile raf = new RandomAccessFile(info, "rw")) {
				// Pads info.txt to 10 × 1024 × 1024 = 10,485,760 bytes, so the next info call
				// finds it full and rolls it over instead of appending.
				raf.setLength(1024 * 1024 * 10);
			}
			log.info("roll");
			// After a roll, info.txt no longer exists, so the "roll" line itself is not in a new
			// info.txt.
			assertFalse(info.exists());
			// The second pass expects suffix -2, so archive numbers count up within one day rather
			// than overwriting -1.
			File zip = new File(dir, "info" + today + "-" + n + ".zip");
			try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
				assertEquals("info.txt", in.getNextEntry().getName());
				assertNull(in.getNextEntry());
			}
			log.info("fresh");
			assertTrue(read(info).matches(LINE + "fresh\r\n"));
			// Removes the fresh file so the next pass rolls a file holding only that pass's lines.
			info.delete();
		}
	}

	@Test
	public void toZipWritesOneEntryPerFileNamedByTheFile() throws IOException {
		File folder = Files.createTempDirectory("src").toFile();
		File a = new File(folder, "alpha.txt");
		File b = new File(folder, "beta.txt");
		Files.write(a.toPath(), "alpha".getBytes());
		Files.write(b.toPath(), "beta".getBytes());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WinLog.toZip(Arrays.asList(a, b), out);
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()))) {
			for (File file : Arrays.asList(a, b)) {
				ZipEntry entry = in.getNextEntry();
				assertEquals(file.getName(), entry.getName());
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				byte[] buf = new byte[64];
				for (int len; (len = in.read(buf)) != -1;) {
					content.write(buf, 0, len);
				}
				assertArrayEquals(Files.readAllBytes(file.toPath()), content.toByteArray());
			}
			assertNull(in.getNextEntry());
		}
	}

	@Test
	public void toZipThrowsWhenAFileIsMissingOrTheZipCannotBeClosed() throws IOException {
		assertZipFails(new File("no-such-file.txt"), new ByteArrayOutputStream());
		// A stream whose close throws shows that a failure while finishing the archive is reported
		// the same way as a missing source file.
		assertZipFails(Files.createTempFile("alpha", ".txt").toFile(), new ByteArrayOutputStream() {
			@Override
			public void close() throws IOException {
				throw new IOException("disk full");
			}
		});
	}

	private static void assertZipFails(File file, OutputStream out) {
		try {
			WinLog.toZip(Arrays.asList(file), out);
			fail();
		} catch (RuntimeException e) {
			// Both failures surface as the same RuntimeException message, so this check cannot
			// tell them apart.
			assertEquals("zip error from ZipUtils", e.getMessage());
		}
	}
}
