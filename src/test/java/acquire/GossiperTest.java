package acquire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import support.Programs;

/**
 * Gossiper as the README runs it, through the proxy stand-in, against the acquire stand-in with
 * the sample scenario: game #31 (players dave, erin, frank, all missing; dave holds the turn and
 * is 2nd in net; 26 tiles), game #30 completed, alice and bob sharing an address.
 */
public class GossiperTest {

	static File dir, records;
	static Process proxy, acquire, gossiper;

	@BeforeAll
	static void start() throws Exception {
		// A new folder under target on each run, so records left by earlier runs cannot satisfy
		// the polls.
		dir = Files.createTempDirectory(Path.of(Programs.ROOT + "/target"), "gossiper").toFile();
		records = new File(dir, "records");
		Files.createSymbolicLink(new File(dir, "chromedriver").toPath(), Path.of("/usr/bin/chromedriver"));
		File proxyLog = new File(dir, "proxy.log"), acquireLog = new File(dir, "acquire.log");
		proxy = Programs.standIn(proxyLog, "ProxyStandIn.java");
		acquire = Programs.standIn(acquireLog, "AcquireStandIn.java", "stubs/acquire-scenario.txt", records.getPath());
		Programs.await("the stand-ins", 60, () -> Programs.read(proxyLog).contains("listening") && Programs.read(acquireLog).contains("game site"));
		gossiper = Programs.program(dir, new File(dir, "gossiper.log"), List.of("gossiper.proxy=127.0.0.1:10080"), "acquire.Gossiper");
	}

	@AfterAll
	static void stop() throws InterruptedException {
		Programs.stop(gossiper);
		Programs.stop(acquire);
		Programs.stop(proxy);
	}

	@Test
	public void savesAndAnnouncesTheQuitAndTheSharedAddress() throws Exception {
		File games = new File(records, "games.json"), site = new File(records, "site.txt");
		// games.json is keyed by the game number followed by each player prefixed with "|". The
		// long wait allows for the time Gossiper takes to notice the quit.
		Programs.await("game #31 saved with its quit", 360, () -> Programs.read(games).contains("QUIT_AS_"));
		JSONObject game = new JSONObject(Programs.read(games)).getJSONObject("#31|dave|erin|frank");
		assertEquals("QUIT_AS_2nd", game.getString("quit"));
		assertEquals("dave", game.getString("quitter"));
		assertEquals("|dave|erin|frank", game.getString("sairam"));
		String foto = game.getString("foto");
		byte[] png = S3RenreNix.getDefaultInstance().getImage(foto);
		// Bytes 1 to 3 of every PNG file are the letters PNG of its signature, so this checks that
		// the stored image really is a PNG.
		assertEquals("PNG", new String(png, 1, 3));
		// The announced chat line must carry the same image reference that was saved with the
		// game.
		Programs.await("the quit announced", 30, () -> Programs.read(site).contains("\tGlobal Chat\t[dave] quit registered: " + foto + "\n"));
		Programs.await("dave's report", 60, () -> Programs.read(new File(records, "reports/dave.html")).contains("#27 Singles"));

		JSONObject users = new JSONObject(Programs.read(new File(records, "users.json")));
		assertEquals("198.51.100.7", users.getJSONObject("alice").getString("ip"));
		assertEquals("198.51.100.7", users.getJSONObject("bob").getString("ip"));
		assertEquals("198.51.100.30", users.getJSONObject("gina").getString("ip"));
		// Two users sharing one address give a single chat line listing both names.
		assertTrue(Programs.read(site).contains("\tGlobal Chat\tSame ip198.51.100.7: alice, bob\n"));
	}
}
