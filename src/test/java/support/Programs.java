package support;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the programs and the stand-ins as the README does, each in its own process, with the
 * hosts file and the stand-ins' trust store.
 */
public class Programs {

	public static final File ROOT = new File(System.getProperty("user.dir")).getAbsoluteFile();

	private static List<String> java() {
		return new ArrayList<>(Arrays.asList("java",
				"-Djdk.net.hosts.file=" + ROOT + "/stubs/hosts",
				"-Djavax.net.ssl.trustStore=" + ROOT + "/target/stubs/truststore.p12",
				"-Djavax.net.ssl.trustStorePassword=changeit"));
	}

	/**
	 * java [properties] -cp "target/classes:target/lib/*" main args, in dir, its output in log.
	 * Each property is given as "name=value".
	 */
	public static Process program(File dir, File log, List<String> properties, String main, String... args) throws IOException {
		List<String> cmd = java();
		for (String p : properties) cmd.add("-D" + p);
		cmd.addAll(Arrays.asList("-cp", ROOT + "/target/classes:" + ROOT + "/target/lib/*", main));
		cmd.addAll(Arrays.asList(args));
		return start(dir, log, cmd);
	}

	/**
	 * java stubs/file args, from the project's root, its output in log.
	 */
	public static Process standIn(File log, String file, String... args) throws IOException {
		List<String> cmd = java();
		cmd.add("stubs/" + file);
		cmd.addAll(Arrays.asList(args));
		return start(ROOT, log, cmd);
	}

	private static Process start(File dir, File log, List<String> cmd) throws IOException {
		dir.mkdirs();
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
	}

	/**
	 * Ends the process and every process it started (chromedriver, Chrome).
	 */
	public static void stop(Process p) throws InterruptedException {
		if (p == null) return;
		p.descendants().forEach(ProcessHandle::destroyForcibly);
		p.destroyForcibly();
		p.waitFor();
	}

	/**
	 * Polls cond every half second; fails with what was awaited after the given seconds.
	 */
	public static void await(String what, int seconds, BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("Timed out waiting for " + what);
			Thread.sleep(500);
		}
	}

	/**
	 * Writes the text to the file, making its folders.
	 */
	public static void write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The file's text, "" while it does not exist.
	 */
	public static String read(File f) {
		try {
			return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
		} catch (IOException e) {
			return "";
		}
	}
}
