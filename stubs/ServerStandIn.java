// Stands in for the system's server (sp.servidor.example, sp.upload.example, sw1.exemplo.example):
// NFCmd/listXML, LocalAgentCmd/upload and SystemCmd getProximaNFS, saveNfseXML and saveNFS.
// http on 127.0.0.3:80 and https on 127.0.0.3:443 (keystore target/stubs/keystore.p12), every path
// on both. Its data folder (the only argument):
//   notas/YYYY-MM-DD.json   the JSON array of the notes of that trn_dtgerencial (none: [])
//   uploads/<itg_tipo>/<itg_filename>   what was uploaded; uploads.log one line per upload query
//   vendas/*.json   pending sales, one flat JSON object each; a saved XML (xml/<nf_nnf>.xml) marks
//                   its sale done by writing nf_nnf into its file
// Usage: java -Djdk.net.hosts.file=stubs/hosts stubs/ServerStandIn.java <data folder>

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServerStandIn {

	static File data;

	public static void main(String[] args) throws Exception {
		data = new File(args[0]);
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.3", 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.3", 443), 0);
		char[] pw = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream("target/stubs/keystore.p12"), pw);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", ServerStandIn::handle);
			s.start();
		}
		System.out.println("ServerStandIn on 127.0.0.3:80 and :443, data " + data.getAbsolutePath());
	}

	static synchronized void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			Map<String, String> q = new HashMap<>();
			for (String kv : (query == null ? "" : query).split("&")) {
				String[] p = kv.split("=", 2);
				if (p.length == 2) q.put(p[0], URLDecoder.decode(p[1], StandardCharsets.UTF_8));
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
			String cmd = path.substring(path.lastIndexOf('/') + 1);
			String answer;
			if (cmd.equals("listXML")) {
				File f = new File(data, "notas/" + q.get("trn_dtgerencial") + ".json");
				answer = f.exists() ? Files.readString(f.toPath()) : "[]";
			} else if (cmd.equals("upload")) {
				File f = new File(data, "uploads/" + q.get("itg_tipo") + "/" + new File(q.get("itg_filename")).getName());
				f.getParentFile().mkdirs();
				Files.write(f.toPath(), body);
				Files.writeString(new File(data, "uploads.log").toPath(), query + "\n", StandardCharsets.UTF_8,
						java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
				answer = "OK";
			} else if (cmd.equals("getProximaNFS")) {
				answer = "";
				for (File f : vendas()) {
					Map<String, String> v = read(f);
					if (!v.containsKey("nf_nnf")) {
						v.put("nf_nnf", String.valueOf(ultimaNnf()));
						answer = json(v);
						break;
					}
				}
			} else if (cmd.equals("saveNfseXML") || cmd.equals("saveNFS")) {
				String nnf = q.get("nf_nnf");
				File xml = new File(data, "xml/" + Integer.parseInt(nnf) + ".xml");
				xml.getParentFile().mkdirs();
				Files.write(xml.toPath(), body);
				answer = "{\"erro\": \"Nenhuma venda pendente para " + q + "\"}";
				for (File f : vendas()) {
					Map<String, String> v = read(f);
					boolean e = cmd.equals("saveNFS") ? text(v.get("vd")).equals(q.get("vd"))
							: !v.containsKey("nf_nnf") && digits(v.get("cli_cpf")).equals(digits(q.get("cli_cpf")))
									&& Double.parseDouble(text(v.get("vd_vrpagamentos"))) == Double.parseDouble(q.get("nf_vrtotal"));
					if (e) {
						v.put("nf_nnf", nnf);
						Files.writeString(f.toPath(), json(v));
						answer = "{\"nf_nnf\": " + nnf + ", \"vd\": " + v.get("vd") + "}";
						break;
					}
				}
			} else {
				answer = "Comando desconhecido: " + path;
			}
			byte[] b = answer.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
			ex.getResponseBody().write(b);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception e2) {
			}
		}
		ex.close();
	}

	static File[] vendas() {
		File[] ff = new File(data, "vendas").listFiles((d, n) -> n.endsWith(".json"));
		if (ff == null) return new File[0];
		Arrays.sort(ff);
		return ff;
	}

	/** The highest nf_nnf saved so far: of the kept XMLs and of the sales marked done; 0 if none. */
	static int ultimaNnf() throws Exception {
		int max = 0;
		String[] xx = new File(data, "xml").list();
		for (String x : xx == null ? new String[0] : xx) max = Math.max(max, Integer.parseInt(x.replace(".xml", "")));
		for (File f : vendas()) {
			String n = read(f).get("nf_nnf");
			if (n != null) max = Math.max(max, Integer.parseInt(text(n)));
		}
		return max;
	}

	static final Pattern CAMPO = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[^,}\\s]+)");

	/** A flat JSON object: each key with its value as written (strings keep their quotes). */
	static Map<String, String> read(File f) throws Exception {
		Map<String, String> m = new LinkedHashMap<>();
		Matcher r = CAMPO.matcher(Files.readString(f.toPath()));
		while (r.find()) m.put(r.group(1), r.group(2));
		return m;
	}

	static String json(Map<String, String> m) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : m.entrySet()) sb.append(sb.length() == 0 ? "{" : ", ").append('"').append(e.getKey()).append("\": ").append(e.getValue());
		return sb.append("}").toString();
	}

	static String text(String v) {
		return v == null ? "" : v.replaceAll("^\"|\"$", "");
	}

	static String digits(String v) {
		return v == null ? "" : v.replaceAll("\\D", "");
	}
}
