/*
 * Starts an HTTP server on the port given as the first argument (8080 if none). Its single
 * servlet, mapped to every path, writes the plain-text result of go(request). A
 * ToInterfaceException becomes status 400 carrying only its message; any other exception becomes
 * status 500 with its class name and message. startLog runs first, so the startup line and every
 * later stack trace also reach the log file that LogUploader receives. The daemons and the
 * LocalMQTT listener are set up only after start() returns, and join() then keeps main blocked
 * while the server runs.
 */
package renrenix.local;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import softlenz.util.Datetime;
import softlenz.web.ToInterfaceException;

/**
 * The local agent: an HTTP server that answers every request with the command that Servico.go
 * picks, plus the daemons configured by the *.properties files of the working directory.
 */
public class WebServer extends Servico {

	/** Set by LocalMQTT from its topic. */
	public static int emp = 0;
	public static String token = null;
	public static String path = Servico.curDir();

	private static final int PORTA_DEFAULT = 8080;

	public static void main(String[] args) throws Exception {
		int porta = args.length > 0 ? Integer.parseInt(args[0]) : PORTA_DEFAULT;
		// Must come before anything is printed, or those lines would reach only the console and
		// not the file.
		File logFile = startLog();

		final WebServer webServer = new WebServer();
		Server server = new Server(porta);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(new HttpServlet() {
			protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
				response.setContentType("text/plain; charset=UTF-8");
				String s;
				try {
					// String.valueOf turns a null result into the text "null" instead of throwing.
					s = String.valueOf(webServer.go(request));
				} catch (ToInterfaceException e) {
					// This catch must stay above the general one: ToInterfaceException is a
					// RuntimeException, so listing it after Exception would not compile.
					response.setStatus(400);
					s = e.getMessage();
				} catch (Exception e) {
					e.printStackTrace();
					response.setStatus(500);
					s = e.getClass().getName() + ": " + e.getMessage();
				}
				response.getWriter().print(s);
			}
		}), "/*");
		server.setHandler(context);
		server.start();
		System.out.println("WebServer na porta " + porta + " em " + path);

		// If server.start() threw, main has already ended and no daemon or listener is started.
		Servico.startDaemons(webServer);
		LocalMQTT.addListener(webServer);
		new LogUploader(logFile);
		server.join();
	}

	/**
	 * A new file under log/ of the working directory; standard output and error are also written
	 * to it.
	 */
	private static File startLog() throws IOException {
		File dir = new File("log");
		dir.mkdirs();
		// The millisecond suffix gives each start its own file, even when there are several starts
		// on one day.
		File f = new File(dir, Datetime.toStr_YYYY_MM_DD(new Date()) + "_" + System.currentTimeMillis() + ".log");
		final OutputStream file = new FileOutputStream(f);
		// Autoflush is on, so each println reaches the console and the file at once; the file
		// stream stays open for the life of the process.
		System.setOut(new PrintStream(new Tee(System.out, file), true, "UTF-8"));
		System.setErr(new PrintStream(new Tee(System.err, file), true, "UTF-8"));
		return f;
	}

	/**
	 * Copies each byte to a and then to b; if a throws, b does not get that write.
	 */
	private static class Tee extends OutputStream {
		private OutputStream a, b;

		Tee(OutputStream a, OutputStream b) {
			this.a = a;
			this.b = b;
		}

		public void write(int c) throws IOException {
			a.write(c);
			b.write(c);
		}

		public void write(byte[] buf, int off, int len) throws IOException {
			a.write(buf, off, len);
			b.write(buf, off, len);
		}

		public void flush() throws IOException {
			a.flush();
			b.flush();
		}
	}

	/**
	 * This machine's non-loopback IPv4 addresses.
	 */
	public static List<String> getIPs() {
		List<String> ips = new ArrayList<>();
		try {
			for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress a : Collections.list(n.getInetAddresses())) {
					if (a instanceof Inet4Address && !a.isLoopbackAddress()) ips.add(a.getHostAddress());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ips;
	}
}
