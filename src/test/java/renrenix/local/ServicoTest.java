/*
 * Tests Servico three ways. It loads a service from its properties file, with case-insensitive
 * parameter lookup and class defaults. It saves parameters so that empty values take their
 * defaults. And it starts a WebServer agent in a fresh folder to check the order in which services
 * start and the answers to bad requests.
 */
package renrenix.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import support.Programs;

public class ServicoTest {

	/**
	 * Lies under the project root, which is also the test JVM's working folder, so the relative
	 * names given to getCommand below resolve into it.
	 */
	private static final File DIR = new File(Programs.ROOT, "target/test-servico");

	@Test
	public void serviceFromPropertiesGetsItsParametersAndDefaults() throws Exception {
		Programs.write(new File(DIR, "nfsync.properties"), "_classe=renrenix.local.NFSync\ndownload-folder=/tmp/notas\n");
		// The name is a path without ".properties", relative to the working folder.
		Command cmd = Servico.getCommand("target/test-servico/nfsync");

		assertTrue(cmd instanceof NFSync);
		assertEquals("target/test-servico/nfsync", cmd.getPropertieName());
		// Lookup ignores case, since DOWNLOAD-FOLDER finds the download-folder entry.
		assertEquals("/tmp/notas", cmd.getParametro("DOWNLOAD-FOLDER"));
		assertEquals("http://sp.servidor.example/rest/renrenix.cmds.NFCmd/listXML?emp=999", cmd.getParametro("list-entry-point"));
		// Parameters missing from the file take NFSync's defaults (server-token's is empty), a
		// name NFSync does not declare gives null, and a properties file that does not exist gives
		// a null command.
		assertEquals("", cmd.getParametro("server-token"));
		assertNull(cmd.getParametro("no-such-parameter"));
		assertNull(Servico.getCommand("target/test-servico/absent"));
	}

	@Test
	public void saveWritesTheClassAndFillsEmptyValuesWithDefaults() throws Exception {
		Parametro dado = new Parametro("a", "A", "text", "x", true).setValor("dado");
		// setValor returns the same Parametro, so it can be chained. Here the value is empty and
		// the default is the int 7.
		Parametro vazio = new Parametro("b", "B", "text", 7, true).setValor("");
		File f = new File(DIR, "salvo.properties");
		DIR.mkdirs();
		Servico.save(f, new Parametro[] { dado, vazio }, new NFSync());

		Properties p = new Properties();
		try (InputStream is = new FileInputStream(f)) {
			p.load(is);
		}
		assertEquals("renrenix.local.NFSync", p.getProperty("_classe"));
		assertEquals("dado", p.getProperty("a"));
		assertEquals("7", p.getProperty("b"));
		// The empty value is replaced by the default's text, "7", both in the saved file and in
		// the Parametro object itself.
		assertEquals("7", vazio.valor);
	}

	@Test
	public void agentStartsServicesInOrderAndRefusesBadRequests() throws Exception {
		// A new folder per run, named by the current time, so the single log file checked below
		// comes from this run only.
		File dir = new File(DIR, "agente-" + System.currentTimeMillis());
		// Files are written in an order unlike the expected start order, so the test shows the
		// agent applies its own order.
		for (String nome : new String[] { "outro", "balanca-1", "Integrador", "MQTT", "impressora-cozinha" }) {
			Programs.write(new File(dir, nome + ".properties"), "_classe=renrenix.local.Servico\n");
		}
		int porta;
		try (ServerSocket s = new ServerSocket(0)) {
			porta = s.getLocalPort();
		}
		File log = new File(dir, "agente.out");
		Process p = Programs.program(dir, log, Collections.emptyList(), "renrenix.local.WebServer", "" + porta);
		try {
			// outro is expected last, so once it appears every service line has been printed.
			Programs.await("the agent's services", 30, () -> Programs.read(log).contains("   - outro"));
			// Deletes every line not starting with three spaces and a dash. For example
			// "Inicializando...\n   - MQTT\n" becomes "   - MQTT\n".
			String ordem = Programs.read(log).replaceAll("(?m)^(?!   - ).*\n", "");
			assertEquals("   - MQTT\n   - impressora-cozinha\n   - balanca-1\n   - Integrador\n   - outro\n", ordem);
			File[] logs = new File(dir, "log").listFiles();
			assertEquals(1, logs.length);
			assertTrue(Programs.read(logs[0]).contains("Inicializando Serviços: 5"));

			assertEquals("400 Nome inválido: ../x", get(porta, "?_nome=../x"));
			assertEquals("400 Serviço ou classe não especificado", get(porta, ""));
		} finally {
			Programs.stop(p);
		}
	}

	/**
	 * For statuses of 400 and up the body is read from getErrorStream, since getInputStream throws
	 * for them. The result is the status followed by the body, for example "400 Nome inválido:
	 * ../x".
	 */
	private static String get(int porta, String query) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + porta + "/" + query).openConnection();
		InputStream is = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		return c.getResponseCode() + " " + new String(is.readAllBytes(), StandardCharsets.UTF_8);
	}
}
