/*
 * Starts the acquire helper with its records under the run folder and waits for its "game site"
 * line. It then runs acquire.KeepVampBusy there with no extra properties. The test reads the
 * actions the helper records in site.txt and checks that the program logged in once and then kept
 * creating and leaving games.
 */
package acquire;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import support.Programs;

/**
 * KeepVampBusy as the README runs it, against a fresh acquire stand-in (logged out, so the page
 * has no create button).
 */
public class KeepVampBusyTest {

	static File dir, site, log;
	static Process acquire, bot;

	@BeforeAll
	static void start() throws Exception {
		dir = Files.createTempDirectory(Path.of(Programs.ROOT + "/target"), "keepvampbusy").toFile();
		site = new File(dir, "records/site.txt");
		log = new File(dir, "keepvampbusy.log");
		Files.createSymbolicLink(new File(dir, "chromedriver").toPath(), Path.of("/usr/bin/chromedriver"));
		File acquireLog = new File(dir, "acquire.log");
		acquire = Programs.standIn(acquireLog, "AcquireStandIn.java", "stubs/acquire-scenario.txt", dir + "/records");
		Programs.await("the stand-in", 60, () -> Programs.read(acquireLog).contains("game site"));
		bot = Programs.program(dir, log, List.of(), "acquire.KeepVampBusy");
	}

	@AfterAll
	static void stop() throws InterruptedException {
		Programs.stop(bot);
		Programs.stop(acquire);
	}

	/**
	 * The record's actions, two letters each: "lo" login, "cr" create, "le" leave.
	 */
	static String actions() {
		StringBuilder s = new StringBuilder();
		// Tab-separated lines with fewer than three fields are skipped. A line from any user other
		// than IdleHelper adds "??", which makes the pattern below fail.
		for (String line : Programs.read(site).split("\n")) {
			String[] t = line.split("\t");
			if (t.length > 2) s.append(t[1].equals("IdleHelper") ? t[2].substring(0, 2) : "??");
		}
		return s.toString();
	}

	@Test
	public void logsInThenCreatesAndLeavesGames() throws Exception {
		// Looks through the bot's descendant processes for one whose arguments include --headless.
		Programs.await("Chrome started with --headless", 60, () -> bot.descendants()
				.anyMatch(p -> List.of(p.info().arguments().orElse(new String[0])).contains("--headless")));
		// For example "locrlecrlecrlecrlecrlecr" matches: the last creation may already be
		// recorded while its leave is not yet.
		Programs.await("a login, then five creations each followed by a leave", 180, () -> actions().matches("lo(crle){5,}(cr)?"));
		assertTrue(Programs.read(log).contains(" Login IdleHelper\n"));
	}
}
