// Stands in for the melberen websocket server that MelberenClient calls
// (ws://<host>/renrenix/melberen/{emp}/{id}/{token}), on 127.0.0.6:80, carried by Jetty's
// websocket server. It greets each client with a message naming its emp and id, relays each text
// message to the other clients of the same emp and refuses other paths. It prints what it sees
// (connections, relayed messages, closes) on its standard output.
// Usage, from the project's root: java -cp "target/classes:target/lib/*" stubs/MelberenStandIn.java

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.eclipse.jetty.websocket.server.WebSocketHandler;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

public class MelberenStandIn {

	static final Pattern PATH = Pattern.compile("/renrenix/melberen/([^/]+)/([^/]+)/([^/]+)");
	static final Map<String, Set<Client>> emps = new ConcurrentHashMap<>();

	public static void main(String[] args) throws Exception {
		System.setProperty("org.eclipse.jetty.util.log.announce", "false");
		System.setProperty("org.eclipse.jetty.LEVEL", "WARN");
		Server server = new Server(new InetSocketAddress("127.0.0.6", 80));
		server.setHandler(new WebSocketHandler() {
			@Override
			public void configure(WebSocketServletFactory factory) {
				factory.setCreator((req, resp) -> {
					Matcher m = PATH.matcher(req.getRequestURI().getPath());
					if (m.matches()) return new Client(m.group(1), m.group(2));
					System.out.println("refused " + req.getRequestURI().getPath());
					try {
						resp.sendForbidden("no such path");
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				});
			}
		});
		server.start();
		System.out.println("melberen stand-in on ws://127.0.0.6:80/renrenix/melberen/{emp}/{id}/{token}");
		server.join();
	}

	static class Client extends WebSocketAdapter {
		final String emp, id;

		Client(String emp, String id) {
			this.emp = emp;
			this.id = id;
		}

		@Override
		public void onWebSocketConnect(Session session) {
			super.onWebSocketConnect(session);
			emps.computeIfAbsent(emp, k -> ConcurrentHashMap.newKeySet()).add(this);
			System.out.println("connected emp " + emp + " id " + id);
			getRemote().sendStringByFuture("Bem-vindo, emp " + emp + " id " + id);
		}

		@Override
		public void onWebSocketText(String message) {
			System.out.println("relayed emp " + emp + " from id " + id + ": " + message);
			for (Client c : emps.get(emp)) {
				if (c != this && c.isConnected()) c.getRemote().sendStringByFuture(message);
			}
		}

		@Override
		public void onWebSocketClose(int status, String reason) {
			emps.get(emp).remove(this);
			System.out.println("closed emp " + emp + " id " + id + " (" + status + ")");
			super.onWebSocketClose(status, reason);
		}
	}
}
