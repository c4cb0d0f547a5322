/*
 * Runs MelberenClient and MelberenHost as separate java processes against the program in
 * stubs/MelberenStandIn.java, which starts once for the class and is killed after all tests. Each
 * test sets melberen.url to EMP followed by an id and a token, waits for its process to end, and
 * then checks that process's log and the stub program's log. Every log file is deleted before its
 * process starts, because Programs appends to it.
 */
package melberen;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketFactory;

import support.Programs;

/**
 * MelberenClient.main and the endpoint hosted by MelberenHost, against the melberen stand-in.
 */
class MelberenTest {

	/**
	 * Every URL used here is this base followed by "id/token", so 433 is the emp and the path
	 * segment after it is the id that the stub program reports.
	 */
	static final String EMP = "ws://127.0.0.6/renrenix/melberen/433/";
	static final File DIR = new File(Programs.ROOT, "target/melberen");
	static final File STAND_IN = new File(DIR, "stand-in.log");
	static Process standIn;

	@BeforeAll
	static void startStandIn() throws Exception {
		DIR.mkdirs();
		// The log is appended to, so without this delete the await below could match the banner of
		// an earlier run.
		STAND_IN.delete();
		standIn = Programs.program(Programs.ROOT, STAND_IN, List.of(), "stubs/MelberenStandIn.java");
		Programs.await("the stand-in", 60, () -> Programs.read(STAND_IN).contains("melberen stand-in on"));
	}

	@AfterAll
	static void stopStandIn() throws Exception {
		Programs.stop(standIn);
	}

	@Test
	void mainConnectsAndDisconnects() throws Exception {
		File log = new File(DIR, "client.log");
		log.delete();
		Process main = Programs.program(DIR, log, List.of("melberen.url=" + EMP + "1111111/abc"), "melberen.MelberenClient");
		try {
			// The process must end on its own within 60 seconds; the finally block kills it, and
			// any process it started, in either case.
			assertTrue(main.waitFor(60, SECONDS), "MelberenClient did not end");
		} finally {
			Programs.stop(main);
		}
		assertEquals(0, main.exitValue(), Programs.read(log));
		assertFalse(Programs.read(log).contains("Exception"), Programs.read(log));
		// The stub program may log the connection after the client has already exited, so this
		// polls for up to 10 seconds rather than reading the log once.
		Programs.await("the stand-in to see emp 433", 10, () -> Programs.read(STAND_IN).contains("connected emp 433 id 1111111"));
	}

	@Test
	void hostRunsTheAnnotatedHandlers() throws Exception {
		File log = new File(DIR, "host.log");
		log.delete();
		Process host = Programs.program(DIR, log, List.of("melberen.url=" + EMP + "2222222/abc"), "melberen.MelberenHost", "2");
		WebSocket second = null;
		try {
			Programs.await("the greeting", 60, () -> Programs.read(log).contains("Chegou no cliente: "));
			// A second connection under id 3333333; the text it sends should reach the host's
			// handler as a relayed message before the host closes.
			second = new WebSocketFactory().setConnectionTimeout(10000).createSocket(EMP + "3333333/abc").connect();
			second.sendText("mensagem de 3333333");
			assertTrue(host.waitFor(60, SECONDS), "MelberenHost did not end: " + Programs.read(log));
		} finally {
			if (second != null) second.disconnect();
			Programs.stop(host);
		}
		String out = Programs.read(log);
		int open = out.indexOf(" - Abriu conexao");
		int greeting = out.indexOf(" - Chegou no cliente: Bem-vindo, emp 433 id 2222222");
		int relayed = out.indexOf(" - Chegou no cliente: mensagem de 3333333");
		int close = out.indexOf(" - Fechou conexao");
		// indexOf gives -1 for a missing line, so requiring open >= 0 and strictly increasing
		// positions proves all four lines are present and appear in this order.
		assertTrue(open >= 0 && open < greeting && greeting < relayed && relayed < close, out);
	}
}
