// Stands in for the HTTP proxy that Gossiper hands to Chrome (setting gossiper.proxy): listens on
// 127.0.0.1:10080 and answers each CONNECT host:port by piping the connection to the address that
// stubs/hosts gives for host. Other requests get 405.
// Usage, from the project root: java -Djdk.net.hosts.file=stubs/hosts stubs/ProxyStandIn.java
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class ProxyStandIn {

	public static void main(String[] args) throws IOException {
		ServerSocket server = new ServerSocket(10080, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("ProxyStandIn: listening on 127.0.0.1:10080");
		while (true) {
			Socket client = server.accept();
			new Thread(() -> connect(client)).start();
		}
	}

	static void connect(Socket client) {
		try {
			InputStream in = client.getInputStream();
			OutputStream out = client.getOutputStream();
			StringBuilder head = new StringBuilder();
			while (head.indexOf("\r\n\r\n") < 0) {
				int c = in.read();
				if (c < 0) throw new IOException("closed");
				head.append((char) c);
			}
			String[] line = head.toString().split(" ");
			if (!line[0].equals("CONNECT")) {
				out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				client.close();
				return;
			}
			int colon = line[1].lastIndexOf(':');
			Socket target;
			try {
				target = new Socket(line[1].substring(0, colon), Integer.parseInt(line[1].substring(colon + 1)));
			} catch (IOException e) {
				System.out.println("CONNECT " + line[1] + ": " + e);
				out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				client.close();
				return;
			}
			System.out.println("CONNECT " + line[1] + " -> " + target.getInetAddress().getHostAddress());
			out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			out.flush();
			new Thread(() -> pipe(target, client)).start();
			pipe(client, target);
		} catch (IOException e) {
			try {
				client.close();
			} catch (IOException x) {}
		}
	}

	/**
	 * Copies until either side closes, then closes both.
	 */
	static void pipe(Socket from, Socket to) {
		try (from; to) {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException e) {}
	}
}
