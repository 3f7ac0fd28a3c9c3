import java.io.File;

import cn.fendalix.log.WinLog;

/**
 * Logs a few lines as a caller would: java -cp target/classes examples/Example.java [line ...]
 */
public class Example {
	public static void main(String[] args) {
		WinLog log = new WinLog("example");
		String[] lines = args.length > 0 ? args : new String[] { "started", "working" };
		for (String line : lines) {
			log.info(line);
		}
		log.error("something went wrong");
		log.setLogFlag(false);
		log.info("this line is not written");
		log.setLogFlag(true);
		log.info("done");
		System.out.println("Lines are in " + new File(WinLog.logPath).getAbsolutePath());
	}
}
