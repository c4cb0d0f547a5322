/*
 * Builds a fresh folder under target/nfse-test holding two sale files, a list of accepted taxpayer
 * numbers and the program folder. It starts the server and site helpers with one shared log and
 * runs acquire.NFSe until it exits. The test then checks, against each sale, the program's output,
 * the notes the site saved, the XML files posted to the server and the note numbers written back
 * into the sales.
 */
package acquire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import support.Programs;

/**
 * NFSe run as the README says, against the server and NFS-e site stand-ins, with two pending
 * sales: it issues a note for each on the site and posts each note's XML to the server.
 */
public class NFSeTest {

	static Process server, site, nfse;
	/**
	 * A set, because each poll adds NFSe's current children again and each handle should be kept
	 * only once.
	 */
	static Set<ProcessHandle> drivers = new HashSet<>();

	@AfterAll
	static void stop() throws InterruptedException {
		Programs.stop(nfse);
		for (ProcessHandle h : drivers) {
			h.descendants().forEach(ProcessHandle::destroyForcibly);
			h.destroyForcibly();
		}
		Programs.stop(site);
		Programs.stop(server);
	}

	@Test
	void issuesTheNotesOfThePendingSalesAndSavesTheirXml() throws Exception {
		File run = new File(Programs.ROOT, "target/nfse-test");
		// Reverse order deletes the deepest paths first, so each folder is already empty by the
		// time it is deleted.
		if (run.exists()) Files.walk(run.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		File data = new File(run, "server-data"), notes = new File(run, "nfse-site"), bot = new File(run, "nfse");
		File takers = new File(run, "tomadores.txt"), log = new File(run, "stand-ins.log"), out = new File(run, "nfse.log");
		new File(data, "vendas").mkdirs();
		// The email field holds an invalid address before a valid one: the output must report the
		// first, and the note must carry only the second.
		Files.writeString(new File(data, "vendas/1.json").toPath(), "{\"vd\": 501, \"vd_mesadesc\": \"Mesa 7\","
				+ " \"cli_cpf\": \"529.982.247-25\", \"cli_nome\": \"Ana Souza\", \"cli_cep\": \"70000-000\", \"cli_numero\": \"5\","
				+ " \"cli_endereco\": \"SQN 102\", \"cli_email\": \"ana@, ana.souza@mail.example\", \"vd_vrpagamentos\": 1234.5}");
		Files.writeString(new File(data, "vendas/2.json").toPath(), "{\"vd\": 502, \"vd_mesadesc\": \"Evento 3\","
				+ " \"cli_cpf\": \"11.222.333/0001-81\", \"cli_nome\": \"Empresa Ltda\", \"cli_cep\": \"70100-000\", \"cli_numero\": \"9\","
				+ " \"cli_endereco\": \"SCS 4\", \"cli_email\": \"compras@empresa.example\", \"vd_vrpagamentos\": 80.25}");
		// The digits of both sales' CPF/CNPJ without punctuation, matching the CpfCnpj values
		// expected in the notes.
		Files.writeString(takers.toPath(), "52998224725\n11222333000181\n");
		// On a file system where the backslash is an ordinary character, this makes a single
		// folder whose name is that whole text.
		new File(bot, "C:\\_\\nfse\\").mkdirs();
		Files.createSymbolicLink(new File(bot, "chromedriver").toPath(), Path.of("/usr/bin/chromedriver"));
		// Taken before the run, so a note issued after midnight still matches either this date or
		// today's.
		String before = "" + LocalDate.now();

		server = Programs.standIn(log, "ServerStandIn.java", data.getPath());
		site = Programs.standIn(log, "NfseSiteStandIn.java", notes.getPath(), takers.getPath());
		Programs.await("the stand-ins", 60, () -> Programs.read(log).contains("ServerStandIn on")
				&& Programs.read(log).contains("NFS-e site stand-in on"));
		nfse = Programs.program(bot, out, List.of(), "acquire.NFSe");
		// NFSe ends without quitting Chrome: its chromedriver, kept here, is ended in stop()
		Programs.await("NFSe to end", 300, () -> {
			nfse.children().forEach(drivers::add);
			return !nfse.isAlive();
		});

		String o = Programs.read(out);
		assertTrue(o.contains("email inválido:ana@") && o.contains("Acabou"), o);
		String n1 = Programs.read(new File(notes, "1.xml")), n2 = Programs.read(new File(notes, "2.xml"));
		// The sale's 1234.5 must appear with two decimals, as 1234.50.
		contains(n1, "<Numero>1</Numero>", "<ValorServicos>1234.50</ValorServicos>", "<CpfCnpj>52998224725</CpfCnpj>",
				"<Email>ana.souza@mail.example</Email>", "<Discriminacao>Sistema Exemplo vd #501</Discriminacao>",
				"<InformacoesComplementares>Mesa 7</InformacoesComplementares>");
		contains(n2, "<Numero>2</Numero>", "<ValorServicos>80.25</ValorServicos>", "<CpfCnpj>11222333000181</CpfCnpj>",
				"<Email>compras@empresa.example</Email>", "<Discriminacao>Sistema Exemplo vd #502</Discriminacao>",
				"<InformacoesComplementares>Evento 3</InformacoesComplementares>");
		for (String n : List.of(n1, n2)) {
			assertTrue(n.contains("<DataEmissao>" + before) || n.contains("<DataEmissao>" + LocalDate.now()), n);
		}
		// Two sales must give exactly two notes and no third.
		assertFalse(new File(notes, "3.xml").exists(), "a third note");
		// The XML posted to the server must equal the site's note exactly.
		assertEquals(n1, Programs.read(new File(data, "xml/1.xml")));
		assertEquals(n2, Programs.read(new File(data, "xml/2.xml")));
		// Each sale file must have been updated with the number of its note.
		assertTrue(Programs.read(new File(data, "vendas/1.json")).contains("\"nf_nnf\": 1"));
		assertTrue(Programs.read(new File(data, "vendas/2.json")).contains("\"nf_nnf\": 2"));
	}

	static void contains(String text, String... parts) {
		for (String p : parts) assertTrue(text.contains(p), p + " in " + text);
	}
}
