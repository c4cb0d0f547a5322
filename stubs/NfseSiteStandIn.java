// Stands in for the NFS-e site (df.issnetonline.com.br) and the Web PKI plugin page
// (get.webpkiplugin.com) that acquire.NFSe drives in Chrome: certificate login, menu, emission
// form in #iframe with the certificate choice and a closing alert, search form, result table and
// XML download. An issued note takes the next number and is kept as <records>/<number>.xml with
// what was typed; the site knows the takers (CPF/CNPJ) listed in the takers file.
// Usage: java -Djdk.net.hosts.file=stubs/hosts stubs/NfseSiteStandIn.java <records> <takers file>
// https on 127.0.0.5:443 with target/stubs/keystore.p12 (bash stubs/certs.sh).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class NfseSiteStandIn {

	static File records;
	static List<String> tomadores = new ArrayList<>();
	static Set<String> sessoes = new HashSet<>();

	public static void main(String[] args) throws Exception {
		records = new File(args[0]);
		records.mkdirs();
		for (String l : Files.readAllLines(new File(args[1]).toPath())) {
			if (!l.isBlank()) tomadores.add(l.replaceAll("\\D", ""));
		}
		char[] pw = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("target/stubs/keystore.p12")) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.5", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", NfseSiteStandIn::handle);
		// Chrome opens spare connections: each on its own thread, so an idle one holds up no page
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("NFS-e site stand-in on https://127.0.0.5:443, notes in " + records);
	}

	static synchronized void handle(HttpExchange x) throws IOException {
		try {
			String host = "" + x.getRequestHeaders().getFirst("Host");
			String path = x.getRequestURI().getPath();
			Map<String, String> q = params(x.getRequestURI().getRawQuery());
			if (host.startsWith("get.webpkiplugin.com")) {
				html(x, "<h1>Web PKI</h1><p>Extens\u00e3o instalada neste navegador.</p><button>USAR no CHROME</button>");
			} else if (path.endsWith("/Master.aspx")) {
				master(x);
			} else if (!sessoes.contains(sessao(x))) {
				x.getResponseHeaders().add("Location", "/online/Default/Master.aspx");
				send(x, 303, "text/plain", "");
			} else if (path.endsWith("/Emissao.aspx")) {
				emissao(x);
			} else if (path.endsWith("/Consulta.aspx")) {
				consulta(x, q);
			} else if (path.endsWith("/Xml.aspx")) {
				File f = new File(records, Integer.parseInt(q.get("n")) + ".xml");
				x.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"NFSe_" + f.getName() + "\"");
				send(x, 200, "application/xml", Files.readString(f.toPath()));
			} else {
				send(x, 404, "text/plain", "N\u00e3o encontrado: " + path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, "text/plain", "" + e);
		}
	}

	static String sessao(HttpExchange x) {
		String c = "" + x.getRequestHeaders().getFirst("Cookie");
		Matcher m = Pattern.compile("ASP.NET_SessionId=(\\w+)").matcher(c);
		return m.find() ? m.group(1) : "";
	}

	// the login button posts here: a new session, then the menu
	static void master(HttpExchange x) throws IOException {
		if (x.getRequestMethod().equals("POST")) {
			// Any POST here opens a session with no certificate check, unlike the real site, whose
			// login with a digital certificate needs one to be presented.
			String s = UUID.randomUUID().toString().replace("-", "");
			sessoes.add(s);
			x.getResponseHeaders().add("Set-Cookie", "ASP.NET_SessionId=" + s + "; Path=/");
			x.getResponseHeaders().add("Location", "Master.aspx");
			send(x, 303, "text/plain", "");
		} else if (!sessoes.contains(sessao(x))) {
			html(x, "<h1>ISS Online</h1><form method=\"post\" action=\"Master.aspx\">"
					+ "<button id=\"btnAcionaCertificado\" type=\"submit\">Acessar com certificado digital</button></form>");
		} else {
			html(x, "<style>#wrapper:not(.toggled) #sidebar {display: none}</style>"
					+ "<div id=\"wrapper\"><a id=\"menu-toggle\" href=\"#\""
					+ " onclick=\"document.getElementById('wrapper').classList.toggle('toggled'); return false\">Menu</a>"
					+ "<ul id=\"sidebar\"><li><a href=\"#\" onclick=\"var u = this.parentNode.querySelector('ul');"
					+ " u.style.display = u.style.display == 'none' ? 'block' : 'none'; return false\">"
					+ "<span>Nota Eletr\u00f4nica</span></a><ul style=\"display: none\">"
					+ "<li><a class=\"rtTop\" href=\"../NotaFiscal/Emissao.aspx\" target=\"iframe\">Emitir nota</a></li>"
					+ "<li><a class=\"rtMid\" href=\"../NotaFiscal/Consulta.aspx\" target=\"iframe\">Consultar notas</a></li>"
					+ "</ul></li></ul>"
					+ "<iframe id=\"iframe\" name=\"iframe\" style=\"width: 100%; height: 800px\"></iframe></div>");
		}
	}

	static int ultima() {
		int n = 0;
		for (String f : records.list()) {
			if (f.matches("\\d+\\.xml")) n = Math.max(n, Integer.parseInt(f.replace(".xml", "")));
		}
		return n;
	}

	static void emissao(HttpExchange x) throws IOException {
		if (x.getRequestMethod().equals("POST")) {
			Map<String, String> f = params(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String tomador = f.getOrDefault("txtCpfCnpj", "").replaceAll("\\D", "");
			if (!tomadores.contains(tomador)) {
				send(x, 200, "text/plain", "Tomador n\u00e3o cadastrado: " + tomador);
				return;
			}
			int n = ultima() + 1;
			double valor = Double.parseDouble(("0" + f.get("txtTotal")).replace(".", "").replace(',', '.'));
			// The Assinatura tag holds only the text of the chosen option from a fixed certificate
			// list, and nothing is signed, unlike the real site, which signs each note with the
			// user's certificate through the Web PKI plugin.
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<CompNfse><Nfse><InfNfse>"
					+ tag("Numero", "" + n) + tag("DataEmissao", "" + LocalDateTime.now().withNano(0))
					+ "<Servico>" + tag("ValorServicos", String.format(Locale.ROOT, "%.2f", valor))
					+ tag("Aliquota", f.get("txtAliq")) + tag("ItemListaServico", f.get("ddllistaitemservico"))
					+ tag("Discriminacao", f.get("txtDescServicos"))
					+ tag("InformacoesComplementares", f.get("txtInformacoesComplementares")) + "</Servico>"
					+ "<Tomador>" + tag("CpfCnpj", tomador) + tag("Email", f.get("txtEmail")) + "</Tomador>"
					+ tag("Assinatura", f.get("certificados")) + "</InfNfse></Nfse></CompNfse>\n";
			Files.writeString(new File(records, n + ".xml").toPath(), xml);
			System.out.println("nota " + n + " emitida para " + tomador);
			send(x, 200, "text/plain", "NFS-e n\u00ba " + n + " emitida com sucesso.");
			return;
		}
		StringBuilder conhecidos = new StringBuilder();
		for (String t : tomadores) conhecidos.append("'").append(t).append("',");
		html(x, "<form id=\"form\"><p>\u00daltima nota emitida: <span id=\"lblUltimaNota\">" + ultima() + "</span></p>"
				+ "<p>CPF/CNPJ do tomador <input id=\"txtCpfCnpj\" name=\"txtCpfCnpj\" onchange=\"tomador(this.value)\"></p>"
				+ "<p>E-mail <input id=\"txtEmail\" name=\"txtEmail\"></p>"
				+ "<p>Discrimina\u00e7\u00e3o <textarea id=\"txtDescServicos\" name=\"txtDescServicos\"></textarea></p>"
				+ "<p>Informa\u00e7\u00f5es complementares <textarea id=\"txtInformacoesComplementares\""
				+ " name=\"txtInformacoesComplementares\"></textarea></p>"
				+ "<p>Item <select id=\"ddllistaitemservico\" name=\"ddllistaitemservico\"><option value=\"\">Selecione</option>"
				+ "<option value=\"01.01\">01.01 - An\u00e1lise e desenvolvimento de sistemas</option>"
				+ "<option value=\"01.02\">01.02 - Programa\u00e7\u00e3o</option>"
				+ "<option value=\"01.05\">01.05 - Licenciamento ou cess\u00e3o de direito de uso de programas de computa\u00e7\u00e3o</option>"
				+ "<option value=\"01.07\">01.07 - Suporte t\u00e9cnico em inform\u00e1tica</option></select></p>"
				+ "<p>Al\u00edquota (%) <input id=\"txtAliq\" name=\"txtAliq\"></p>"
				+ "<p>Valor total <input id=\"txtTotal\" name=\"txtTotal\" oninput=\"moeda(this)\"></p>"
				+ "<button type=\"button\" id=\"btnAssinarEnviarEmail\" onclick=\"mostra('assinatura')\">Assinar e enviar por e-mail</button>"
				+ "<div id=\"assinatura\" style=\"display: none\"><button type=\"button\" id=\"btnAssinaCert\""
				+ " onclick=\"mostra('certificado')\">Assinar com certificado digital</button></div>"
				+ "<div id=\"certificado\" style=\"display: none\"><select name=\"certificados\"><option>Selecione o certificado</option>"
				+ "<option>EXEMPLO SISTEMAS LTDA:00000000000000 (emitido por AC DIGITALSIGN RFB G3)</option></select>"
				+ "<button type=\"button\" id=\"btnGravarAssinado\" onclick=\"gravar()\">Gravar</button></div></form>"
				+ "<div id=\"modal\"></div><script>var tomadores = [" + conhecidos + "];"
				+ "function tomador(v) { v = v.replace(/\\D/g, ''); document.getElementById('modal').innerHTML ="
				+ " tomadores.indexOf(v) < 0 ? '<div class=\"bootbox-body\">Tomador ' + v + ' n\u00e3o cadastrado."
				+ " Deseja cadastr\u00e1-lo agora?</div>' : ''; }"
				+ "function mostra(id) { document.getElementById(id).style.display = 'block'; }"
				+ "function moeda(i) { var d = i.value.replace(/\\D/g, '').replace(/^0+/, '').padStart(3, '0');"
				+ " i.value = d.slice(0, -2).replace(/\\B(?=(\\d{3})+$)/g, '.') + ',' + d.slice(-2); }"
				+ "function gravar() { fetch('Emissao.aspx', {method: 'POST', body: new URLSearchParams(new FormData("
				+ "document.getElementById('form')))}).then(r => r.text()).then(t => alert(t)); }</script>");
	}

	static void consulta(HttpExchange x, Map<String, String> q) throws IOException {
		StringBuilder s = new StringBuilder("<form method=\"get\"><p>N\u00famero inicial <input id=\"txtNumIni\" name=\"ini\">"
				+ " final <input id=\"txtNumFinal\" name=\"fim\"> <button id=\"btnLocalizar2\" type=\"submit\">Localizar</button></p></form>");
		if (q.containsKey("ini")) {
			int achadas = 0;
			s.append("<table><tbody><tr><th>N\u00famero</th><th>Valor</th><th>Al\u00edquota</th><th>Item</th><th>Situa\u00e7\u00e3o</th>"
					+ "<th>Emiss\u00e3o</th><th>Tomador</th><th>Discrimina\u00e7\u00e3o</th><th>XML</th></tr>");
			for (int n = num(q.get("ini")); n <= num(q.get("fim")); n++) {
				File f = new File(records, n + ".xml");
				if (!f.exists()) continue;
				String xml = Files.readString(f.toPath());
				String desc = campo(xml, "Discriminacao");
				s.append("<tr><td>" + n + "</td><td>" + String.format(new Locale("pt", "BR"), "%,.2f", Double.parseDouble(campo(xml, "ValorServicos")))
						+ "</td><td>" + campo(xml, "Aliquota") + "</td><td>" + campo(xml, "ItemListaServico") + "</td><td>Normal</td><td>"
						+ LocalDateTime.parse(campo(xml, "DataEmissao")).format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"))
						+ "</td><td>" + campo(xml, "CpfCnpj") + "</td><td title=\"" + desc + "\">" + desc + "</td>"
						+ "<td><a class=\"nc-file-code\" href=\"Xml.aspx?n=" + n + "\">XML</a></td></tr>");
				achadas++;
			}
			s.append("<tr><td colspan=\"9\">" + achadas + " nota(s) encontrada(s)</td></tr></tbody></table>");
		}
		html(x, s.toString());
	}

	static int num(String s) {
		return s == null || s.isBlank() ? 0 : Integer.parseInt(s.trim());
	}

	// the text of a tag of a kept note (still escaped, so it goes into the page as it is)
	static String campo(String xml, String tag) {
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	static String tag(String tag, String v) {
		v = (v == null ? "" : v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		return "<" + tag + ">" + v + "</" + tag + ">";
	}

	static Map<String, String> params(String s) {
		Map<String, String> m = new HashMap<>();
		if (s == null) return m;
		for (String p : s.split("&")) {
			int i = p.indexOf('=');
			if (i > 0) m.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	static void html(HttpExchange x, String body) throws IOException {
		send(x, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>ISS Online</title></head><body>"
				+ body + "</body></html>");
	}

	static void send(HttpExchange x, int code, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().add("Content-Type", type);
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		x.getResponseBody().write(b);
		x.close();
	}
}
