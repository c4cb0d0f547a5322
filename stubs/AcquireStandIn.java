// Stands in for the acquire hosts of stubs/hosts (127.0.0.4):
// - the command service AcquireCmd, http on port 80 (/rest/acquire.AcquireCmd/todosJogos, setGames,
//   setUsuarios, report), that Gossiper posts to;
// - the game site, https on port 443 (acquire.tlstyer.com, acquire.example, portal-site.example),
//   that Gossiper and KeepVampBusy drive: plain server-rendered pages built from a scenario file
//   (see stubs/acquire-scenario.txt), with the ids, classes and placeholders the bots look up.
//   Sessions are kept in memory by cookie, so each start begins logged out. No game rules.
// What arrives is written to the records folder: site.txt (one line per login, create, leave and
// chat line: time, user, action, text), users.json and games.json (what AcquireCmd holds),
// todosJogos.json (the last list posted) and reports/<user>.html.
// Usage, from the project root (after bash stubs/certs.sh):
//   java -Djdk.net.hosts.file=stubs/hosts stubs/AcquireStandIn.java SCENARIO_FILE RECORDS_FOLDER
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AcquireStandIn {

	/**
	 * A lobby game of the scenario. Each player is its scenario line split on spaces:
	 * player NAME ADDRESS|missing NET [turn]; each watcher: watcher NAME ADDRESS.
	 */
	static class Game {
		String n = "", status = "";
		String[] chains = "chains 0 0 0 0 0 0 0".split(" ");
		List<String[]> players = new ArrayList<>(), watchers = new ArrayList<>();
	}

	static final Map<String, String> lobby = new LinkedHashMap<>();
	static final List<Game> games = new ArrayList<>();
	static final Map<String, List<String>> stats = new HashMap<>();
	static final Map<String, String> sessions = new HashMap<>();
	static final Map<String, Object> users = new LinkedHashMap<>(), saved = new LinkedHashMap<>();
	static File records;
	static int lastGame, at;

	public static void main(String[] args) throws Exception {
		Game g = null;
		for (String line : Files.readAllLines(Path.of(args[0]))) {
			String[] t = line.trim().split("\\s+");
			String rest = t.length > 2 ? line.trim().split("\\s+", 3)[2] : "";
			switch (t[0]) {
			case "lobby" -> lobby.put(t[1], t[2]);
			case "game" -> {
				games.add(g = new Game());
				g.n = t[1];
				g.status = rest;
				lastGame = Math.max(lastGame, Integer.parseInt(t[1]));
			}
			case "player" -> g.players.add(t);
			case "watcher" -> g.watchers.add(t);
			case "chains" -> g.chains = t;
			case "stats" -> stats.computeIfAbsent(t[1], k -> new ArrayList<>()).add(rest);
			}
		}
		records = new File(args[1]);
		new File(records, "reports").mkdirs();

		HttpServer cmd = HttpServer.create(new InetSocketAddress("127.0.0.4", 80), 0);
		cmd.createContext("/rest/acquire.AcquireCmd/", AcquireStandIn::command);
		cmd.setExecutor(Executors.newCachedThreadPool());
		cmd.start();

		char[] password = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream("target/stubs/keystore.p12"), password);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer site = HttpsServer.create(new InetSocketAddress("127.0.0.4", 443), 0);
		site.setHttpsConfigurator(new HttpsConfigurator(ssl));
		site.createContext("/", AcquireStandIn::site);
		site.setExecutor(Executors.newCachedThreadPool());
		site.start();
		System.out.println("AcquireStandIn: AcquireCmd on http://127.0.0.4:80, game site on https://127.0.0.4:443");
	}

	static synchronized void command(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().replaceAll(".*/", "");
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		System.out.println("AcquireCmd/" + name);
		String answer = "OK";
		switch (name) {
		case "todosJogos" -> save("todosJogos.json", body);
		case "setGames" -> {
			for (Object o : (List<?>) parse(body)) {
				Map<?, ?> game = (Map<?, ?>) o;
				if (Boolean.TRUE.equals(game.get("toDelete"))) saved.remove(game.get("key"));
				else saved.put((String) game.get("key"), game);
			}
			save("games.json", json(saved));
		}
		case "setUsuarios" -> {
			List<?> posted = (List<?>) parse(body);
			for (Object o : posted) users.put((String) ((Map<?, ?>) o).get("usuario"), o);
			// ip<address>: the users sharing a posted user's address; quit_<user>: a posted
			// user who quit a saved game.
			Map<String, Object> found = new LinkedHashMap<>();
			for (Object o : posted) {
				Map<?, ?> u = (Map<?, ?>) o;
				TreeSet<String> same = new TreeSet<>();
				for (Object x : users.values()) {
					if (u.get("ip").equals(((Map<?, ?>) x).get("ip"))) same.add((String) ((Map<?, ?>) x).get("usuario"));
				}
				if (same.size() > 1) found.put("ip" + u.get("ip"), String.join(", ", same));
				for (Object x : saved.values()) {
					Map<?, ?> game = (Map<?, ?>) x;
					if (u.get("usuario").equals(game.get("quitter"))) found.put("quit_" + u.get("usuario"), game.get("quit") + " " + game.get("foto"));
				}
			}
			save("users.json", json(users));
			answer = json(found);
		}
		case "report" -> {
			int nl = body.indexOf('\n');
			save("reports/" + body.substring(0, nl).replaceAll("[^\\w.-]", "_") + ".html", body.substring(nl + 1));
		}
		default -> {
			reply(ex, 404, "text/plain", "no command " + name);
			return;
		}
		}
		reply(ex, 200, "application/json", answer);
	}

	static synchronized void site(HttpExchange ex) throws IOException {
		Map<String, String> q = form(ex.getRequestURI().getRawQuery());
		q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		Matcher m = Pattern.compile("(?:^|;\\s*)sid=([^;]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
		String user = m.find() ? sessions.get(m.group(1)) : null;
		switch (ex.getRequestURI().getPath()) {
		case "/login" -> {
			String sid = UUID.randomUUID().toString();
			sessions.put(sid, q.get("username"));
			ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
			record(q.get("username"), "login", "");
			redirect(ex, "/");
		}
		case "/create" -> {
			if (user == null) {
				redirect(ex, "/");
				return;
			}
			record(user, "create", "#" + ++lastGame);
			redirect(ex, "/game?n=" + lastGame);
		}
		case "/leave" -> {
			record(user, "leave", "#" + q.get("n"));
			redirect(ex, "/");
		}
		case "/chat" -> {
			record(user, q.get("chat"), q.get("text"));
			reply(ex, 200, "text/plain", "");
		}
		case "/game" -> page(ex, game(q.getOrDefault("n", "")));
		case "/stats" -> page(ex, stats(q.get("username")));
		case "/" -> page(ex, lobby(user));
		default -> reply(ex, 404, "text/plain", "not found");
		}
	}

	/**
	 * Login form and lobby in one page; the one that does not apply is hidden, and the create
	 * button is left out while logged out.
	 */
	static String lobby(String user) {
		StringBuilder s = new StringBuilder("<form id=\"login-form\" method=\"post\" action=\"/login\"" + hidden(user != null) + ">"
				+ "<input id=\"login-form-username\" name=\"username\"><input id=\"login-form-password\" name=\"password\" type=\"password\">"
				+ "<input type=\"submit\" value=\"Login\"></form>\n<div id=\"lobby\"" + hidden(user == null) + ">"
				+ (user == null ? "" : "<form method=\"post\" action=\"/create\"><button id=\"button-create-game\">Create Game</button></form>\n")
				+ "<div id=\"clients-in-lobby\">");
		lobby.forEach((name, ip) -> s.append(who("div", "", name, ip)));
		s.append("</div>\n<div id=\"lobby-games\">\n");
		for (Game g : games) {
			s.append("<div class=\"lobby-section\"><div>Game #" + esc(g.n) + " " + esc(g.status) + "</div><div class=\"watchers\">");
			for (String[] w : g.watchers) s.append(who("div", "", w[1], w[2]));
			s.append("</div>");
			for (String[] p : g.players) s.append(who("div", "player", p[1], p[2]));
			s.append("<form action=\"/game\"><input type=\"hidden\" name=\"n\" value=\"" + esc(g.n) + "\">"
					+ "<button class=\"button-watch-game\">Watch</button></form></div>\n");
		}
		return s + "</div>\n" + chat("Global Chat") + "</div>";
	}

	/**
	 * The watch view of a game: score sheet (name and net per player, then the chain sizes) and
	 * leave button. A created game shows an empty score sheet.
	 */
	static String game(String n) {
		Game g = games.stream().filter(x -> x.n.equals(n)).findFirst().orElse(new Game());
		StringBuilder s = new StringBuilder("<div>Game #" + esc(n) + "</div>\n<table id=\"score-sheet\">\n");
		for (String[] p : g.players) {
			s.append("<tr class=\"score-sheet-player" + (p.length > 4 && p[4].equals("turn") ? " my turn" : "") + "\">"
					+ who("td", "name", p[1], p[2]) + "<td>" + esc(p[3]) + "</td></tr>\n");
		}
		s.append("<tr id=\"score-sheet-chain-size\"><td>Chain Size</td>");
		for (int i = 1; i <= 7; i++) s.append("<td>" + esc(g.chains[i]) + "</td>");
		return s + "</tr>\n</table>\n" + chat("Game Chat")
				+ "<form method=\"post\" action=\"/leave\"><input type=\"hidden\" name=\"n\" value=\"" + esc(n) + "\">"
				+ "<button id=\"button-leave-game\">Leave Game</button></form>";
	}

	static String stats(String user) {
		StringBuilder s = new StringBuilder("<form action=\"/stats\"><input id=\"form-username\" name=\"username\"></form>\n"
				+ "<div id=\"user-name\">" + esc(user) + "</div>\n<div id=\"games\">");
		for (String line : stats.getOrDefault(user, List.of())) s.append("<div>" + esc(line) + "</div>");
		return s + "</div>";
	}

	/**
	 * A chat input that posts its line on Enter without leaving the page.
	 */
	static String chat(String kind) {
		return "<form onsubmit=\"fetch('/chat', {method: 'POST', body: new URLSearchParams(new FormData(this))}); this.reset(); return false\">"
				+ "<input type=\"hidden\" name=\"chat\" value=\"" + kind + "\"><input name=\"text\" placeholder=\"" + kind + "\"></form>\n";
	}

	static String who(String tag, String cls, String name, String ip) {
		return "<" + tag + " class=\"" + cls + "\" title=\"" + esc(name + " (" + ip + ")") + "\">" + esc(name) + "</" + tag + ">";
	}

	static String hidden(boolean h) {
		return h ? " style=\"display: none\"" : "";
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s == null || s.isEmpty()) return m;
		for (String kv : s.split("&")) {
			String[] p = kv.split("=", 2);
			m.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
		}
		return m;
	}

	static void page(HttpExchange ex, String body) throws IOException {
		reply(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Acquire</title></head><body>\n"
				+ body + "\n</body></html>\n");
	}

	static void redirect(HttpExchange ex, String to) throws IOException {
		ex.getResponseHeaders().add("Location", to);
		ex.sendResponseHeaders(303, -1);
		ex.close();
	}

	static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(status, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	static void record(String user, String action, String text) throws IOException {
		Files.writeString(new File(records, "site.txt").toPath(), LocalDateTime.now() + "\t" + user + "\t" + action + "\t" + text + "\n",
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	static void save(String name, String text) throws IOException {
		Files.writeString(new File(records, name).toPath(), text);
	}

	/**
	 * The JSON text as Map, List, String, BigDecimal, Boolean or null (commas and colons are
	 * skipped like white space).
	 */
	static Object parse(String s) {
		at = 0;
		return value(s);
	}

	static Object value(String s) {
		while (" \t\r\n,:".indexOf(s.charAt(at)) >= 0) at++;
		char c = s.charAt(at);
		if (c == '{' || c == '[') {
			Map<String, Object> map = new LinkedHashMap<>();
			List<Object> list = new ArrayList<>();
			for (at++;; ) {
				while (" \t\r\n,:".indexOf(s.charAt(at)) >= 0) at++;
				if ("}]".indexOf(s.charAt(at)) >= 0) break;
				if (c == '{') map.put((String) value(s), value(s));
				else list.add(value(s));
			}
			at++;
			return c == '{' ? map : list;
		}
		if (c == '"') {
			StringBuilder b = new StringBuilder();
			for (at++; s.charAt(at) != '"'; at++) {
				char d = s.charAt(at);
				if (d == '\\') {
					d = s.charAt(++at);
					if (d == 'u') {
						d = (char) Integer.parseInt(s.substring(at + 1, at + 5), 16);
						at += 4;
					} else if ("bfnrt".indexOf(d) >= 0) {
						d = "\b\f\n\r\t".charAt("bfnrt".indexOf(d));
					}
				}
				b.append(d);
			}
			at++;
			return b.toString();
		}
		int end = at;
		while (end < s.length() && " \t\r\n,]}".indexOf(s.charAt(end)) < 0) end++;
		String t = s.substring(at, end);
		at = end;
		return t.equals("null") ? null : t.equals("true") || t.equals("false") ? Boolean.valueOf(t) : new BigDecimal(t);
	}

	static String json(Object o) {
		if (o instanceof Map<?, ?> m) {
			StringJoiner j = new StringJoiner(",", "{", "}");
			m.forEach((k, v) -> j.add(json(k) + ":" + json(v)));
			return j.toString();
		}
		if (o instanceof List<?> l) {
			StringJoiner j = new StringJoiner(",", "[", "]");
			l.forEach(v -> j.add(json(v)));
			return j.toString();
		}
		if (o instanceof String s) {
			StringBuilder b = new StringBuilder("\"");
			for (char c : s.toCharArray()) b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			return b + "\"";
		}
		return String.valueOf(o);
	}
}
