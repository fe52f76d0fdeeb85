package host;

import com.ibm.websphere.management.Session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Stream;

/**
 * Test helper: a fresh copy of stubs/sample under target/, so no test changes the sample itself.
 */
public final class Sample {

	private Sample() {
	}

	/**
	 * Copies stubs/sample to target/&lt;name&gt; (an earlier copy is removed first) and returns the copy.
	 */
	public static Path copy(String name) throws IOException {
		Path source = Paths.get("stubs", "sample").toAbsolutePath();
		Path target = Paths.get("target", name).toAbsolutePath();
		if (Files.exists(target)) {
			try (Stream<Path> old = Files.walk(target)) {
				old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		try (Stream<Path> files = Files.walk(source)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = target.resolve(source.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		return target;
	}

	/**
	 * Runs an admin command as host.AdminTask does and returns what it printed.
	 */
	public static String runAdminTask(Session session, String... args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			AdminTask.run(session, args);
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	/**
	 * From now on collects "LEVEL message" of each record that the named logger publishes.
	 */
	public static List<String> traced(String loggerName) {
		final List<String> records = new ArrayList<String>();
		Logger.getLogger(loggerName).addHandler(new Handler() {
			public void publish(LogRecord record) {
				records.add(record.getLevel() + " " + record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		return records;
	}
}
