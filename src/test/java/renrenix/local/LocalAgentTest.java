/*
 * Starts, once for all tests, the ServerStandIn program serving a prepared data folder, an MQTT
 * subscriber on the agent's topic, and renrenix.local.WebServer running in its own work folder
 * with two service properties files. Each test then polls HTTP answers, the collected MQTT
 * messages or files until the agent's background services have acted. All tests share that single
 * agent and its message list, so none assumes another has run first, and each waits with its own
 * timeout.
 */
package renrenix.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.paho.mqttv5.client.IMqttMessageListener;
import org.eclipse.paho.mqttv5.client.MqttClient;
import org.eclipse.paho.mqttv5.client.persist.MemoryPersistence;
import org.eclipse.paho.mqttv5.common.MqttSubscription;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import support.Programs;

/**
 * The local agent as the README starts it, in its own folder, against mosquitto and the server
 * stand-in: one start for the HTTP commands, LocalMQTT, NFSync and LogUploader.
 */
public class LocalAgentTest {

	static final String TOPIC = "rede1/e433";
	static final File DIR = new File(Programs.ROOT, "target/agent-test");
	static final File DATA = new File(DIR, "server"), WORK = new File(DIR, "agent");
	/**
	 * The first day of last month. DAY1, DAY2 and BAD fall on the 3rd, 15th and 21st, so all three
	 * stay inside that month whatever its length.
	 */
	static final LocalDate FIRST = LocalDate.now().minusMonths(1).withDayOfMonth(1);
	static final LocalDate DAY1 = FIRST.plusDays(2), DAY2 = FIRST.plusDays(14), BAD = FIRST.plusDays(20);
	/**
	 * Filled by the MQTT callback thread and read by the test thread, so every access synchronizes
	 * on the list itself.
	 */
	static final List<JSONObject> messages = new ArrayList<>();
	static Process standIn, agent;
	static MqttClient sub;
	static int port;
	static File oldList;

	@BeforeAll
	static void start() throws Exception {
		// Deletes the previous run's tree deepest path first, so each folder is already empty when
		// its own delete runs.
		if (DIR.exists()) try (Stream<Path> w = Files.walk(DIR.toPath())) {
			w.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
		Programs.write(new File(DATA, "notas/" + DAY1 + ".json"), "[{\"nfe\": \"NFE1\", \"nf_nnf\": 1}]\n");
		Programs.write(new File(DATA, "notas/" + DAY2 + ".json"), "[{\"nfe\": \"NFE2\", \"nf_nnf\": 2}, {\"nfe\": \"NFE3\", \"nf_nnf\": 3}]\n");
		// Not JSON, so NFSync's sync of this day must fail, and the test checks that the failure
		// is logged.
		Programs.write(new File(DATA, "notas/" + BAD + ".json"), "Sem acesso ao banco\n");
		Programs.write(new File(WORK, "mqtt.properties"), "_classe=renrenix.local.LocalMQTT\ntopic=" + TOPIC + "\n");
		Programs.write(new File(WORK, "nfsync.properties"), "_classe=renrenix.local.NFSync\n"
				+ "list-entry-point=http://sp.servidor.example/rest/renrenix.cmds.NFCmd/listXML?emp=433\ndownload-folder=notas\n");
		Programs.write(new File(WORK, "log/old.log"), "log antigo\n");
		// DAY2's list is already there, unchanged, and old.
		oldList = new File(WORK, "notas/" + DAY2 + "-lista-trn.txt");
		Programs.write(oldList, new JSONArray(Programs.read(new File(DATA, "notas/" + DAY2 + ".json"))).toString(2));
		// A fixed, old modification time; the test later checks it is unchanged, proving NFSync
		// did not rewrite this list.
		oldList.setLastModified(1000000000000L);

		standIn = Programs.standIn(new File(DIR, "standin.log"), "ServerStandIn.java", DATA.getPath());
		// Ready once the ServerStandIn program accepts connections on port 80 at its host address.
		Programs.await("the stand-in", 60, () -> {
			try (Socket s = new Socket("127.0.0.3", 80)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		});
		// The client id includes this JVM's pid, so two test runs on the same broker do not take
		// over each other's session.
		sub = new MqttClient("tcp://127.0.0.1:1883", "agent-test-" + ProcessHandle.current().pid(), new MemoryPersistence());
		sub.connect();
		sub.subscribe(new MqttSubscription[] { new MqttSubscription(TOPIC + "/AgenteLocal") }, new IMqttMessageListener[] { (t, m) -> {
			synchronized (messages) {
				messages.add(new JSONObject(new String(m.getPayload(), StandardCharsets.UTF_8)));
			}
		} });
		// Binds port 0 to get a free port from the system, then releases it so the agent can
		// listen on it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// The agent runs in WORK, so it finds the mqtt and nfsync properties files and the old log
		// prepared there.
		agent = Programs.program(WORK, new File(DIR, "agent.log"), new ArrayList<>(), "renrenix.local.WebServer", "" + port);
	}

	@AfterAll
	static void stop() throws Exception {
		Programs.stop(agent);
		Programs.stop(standIn);
		if (sub != null) {
			sub.disconnect();
			sub.close();
		}
	}

	@Test
	void answersHttpCommands() throws Exception {
		// get returns null until the agent listens, so this also waits for the agent to start.
		Programs.await("the agent's port", 60, () -> get("?_nome=nfsync") != null);
		JSONObject j = new JSONObject(get("?_nome=nfsync"));
		assertTrue(j.get("log") instanceof JSONArray && j.get("erros") instanceof JSONArray, j.toString());
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/?_classe=no.such.Class").openConnection();
		// An unknown class gives status 400, with the reason as the error body.
		assertEquals(400, c.getResponseCode());
		assertEquals("Classe não encontrada: no.such.Class", new String(c.getErrorStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	@Test
	void localMqttPingsAndRelays() throws Exception {
		Programs.await("a ping listing the agent", 60, () -> pings() > 0);
		// PING messages come from the agent on its own, so at least one is there once the await
		// above succeeds.
		JSONObject ping = messages("PING").get(0);
		// Each started service is a listener of LocalMQTT, named by its properties.
		List<Object> props = new ArrayList<>();
		// opt gives null for a service entry with no prop, which the contains checks below then
		// ignore.
		ping.getJSONArray("services").forEach(o -> props.add(((JSONObject) o).opt("prop")));
		assertTrue(props.contains("mqtt") && props.contains("nfsync"), ping.toString());
		// A request's own LocalMQTT answers from the running one and leaves it running.
		assertEquals("tcp://mqtt.broker.example:1883", get("?_classe=renrenix.local.LocalMQTT"));
		assertEquals("tcp://mqtt.broker.example:1883", get("?_nome=mqtt"));
		// The count is taken before publishing, so only a ping arriving after getPing can satisfy
		// the await.
		int n = pings();
		sub.publish(TOPIC + "/getPing", new byte[0], 0, false);
		Programs.await("a ping answering getPing", 30, () -> pings() > n);
		// NFSync publishes through LocalMQTT.pub as itself.
		Programs.await("a message of NFSync", 60, () -> messages("msg").stream().anyMatch(m -> m.optString("class").equals("NFSync") && m.optString("prop").equals("nfsync")));
		// WebServer.emp, from the topic, goes with every upload.
		Programs.await("an upload", 60, () -> new File(DATA, "uploads.log").exists());
		// The emp 433 comes from the topic rede1/e433 set in mqtt.properties.
		assertTrue(Programs.read(new File(DATA, "uploads.log")).startsWith("emp=433&"));
	}

	@Test
	void nfSyncKeepsLastMonthsLists() throws Exception {
		// Waits for NFSync's "count:0" message, the sign this test uses that last month's sync has
		// run.
		Programs.await("NFSync's sync of last month", 90, () -> messages("msg").stream().anyMatch(m -> m.getString("msg").equals("NFSync - count:0")));
		File[] lists = new File(WORK, "notas").listFiles();
		Arrays.sort(lists);
		// Only two lists exist: DAY1's, written new, and DAY2's old one, left as it was. BAD's
		// failed sync writes no list.
		assertEquals(2, lists.length);
		assertEquals(DAY1 + "-lista-trn.txt", lists[0].getName());
		assertEquals("NFE1", new JSONArray(Programs.read(lists[0])).getJSONObject(0).getString("nfe"));
		assertEquals(oldList, lists[1].getAbsoluteFile());
		assertEquals(1000000000000L, oldList.lastModified());
		String log = new JSONObject(get("?_nome=nfsync")).getJSONArray("log").toString();
		// The log names the list NFSync wrote and not the one it skipped.
		assertTrue(log.contains(lists[0].getName()) && !log.contains(oldList.getName()), log);
		// BAD's failure shows in the log with the server's text, the day sent as trn_dtgerencial,
		// and the agent's own message.
		assertTrue(log.contains("Sem acesso ao banco") && log.contains("trn_dtgerencial=" + BAD) && log.contains("Retorno inesperado"), log);
	}

	@Test
	void logUploaderSendsOldLogsPropertiesAndPrinters() throws Exception {
		File up = new File(DATA, "uploads");
		Programs.await("the printers' upload", 90, () -> new File(up, "Printers/printers.txt").exists());
		// The old log is uploaded under LogAgenteLocal.
		assertEquals("log antigo\n", Programs.read(new File(up, "LogAgenteLocal/old.log")));
		for (String p : new String[] { "mqtt.properties", "nfsync.properties", "Printers/printers.txt" }) {
			String name = new File(p).getName();
			// Properties files go under Properties/, while printers.txt keeps its Printers/
			// folder. Each is compared with the file of the same name in the agent's folder, so
			// the agent must have written printers.txt there.
			assertEquals(Programs.read(new File(WORK, name)), Programs.read(new File(up, p.contains("/") ? p : "Properties/" + p)), name);
		}
		String[] logs = new File(WORK, "log").list();
		// After the upload old.log is gone, and only this run's log remains, which records the
		// port the agent listens on.
		assertEquals(1, logs.length);
		assertFalse(logs[0].equals("old.log"));
		assertTrue(Programs.read(new File(WORK, "log/" + logs[0])).contains("WebServer na porta " + port));
	}

	/** The agent's answer to the query, null while it does not answer. */
	static String get(String query) {
		try {
			return new String(new URL("http://localhost:" + port + "/" + query).openStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns a copy taken under the lock, so callers can stream over it while the callback keeps
	 * adding.
	 */
	static List<JSONObject> messages(String key) {
		synchronized (messages) {
			return messages.stream().filter(m -> m.has(key)).collect(Collectors.toList());
		}
	}

	static int pings() {
		return messages("PING").size();
	}
}
