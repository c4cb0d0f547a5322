/*
 * Base for configurable services that live as "<name>.properties" files in the working directory.
 * Each file holds a _classe entry with the Command class name and that command's parameters. go
 * builds a Command from a request's _nome or _classe parameter and delegates to it. startDaemons
 * reads every properties file at startup and launches each service on its own thread through
 * runAsDaemon. runAsDaemon records the running instance in the static daemons map, keyed by name,
 * and registers it with LocalMQTT.
 */
package renrenix.local;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

import softlenz.json.JSONWraper;
import softlenz.util.FileUtil;
import softlenz.util.Str;
import softlenz.web.ToInterfaceException;

public class Servico extends Command implements Runnable, Command.Listener{
	
	public Date timeInstancia = new Date();
	public Date timeUltimaException = null;
	public Throwable ultimaException = null;
	
	/**
	 * Shared property-key names.
	 */
	public static class P {
	  public final static String SERVER_TOKEN = "server-token";
	  public final static String EMP = "emp";
	}
	
	
	/**
	 * Set only by stop(), when a service of the same name is started again. getJ reports it.
	 */
	public boolean stop = false;
	
	public Servico(){
		
	}


	public Object go(HttpServletRequest request) throws Exception {
		Command cmd = getCommand(request);
		return cmd.go(request);
	}


	protected boolean exists(HttpServletRequest request) {
		File f = getExistingFile(request);
		if (f != null && f.exists()) {
			return true;
		} else {
			return false;
		}
	}

	
	protected File getExistingFile(HttpServletRequest request) {
		File f = getFile(request);
		if (f!=null && f.exists()) {
			return f;
		} else {
			return null;
		}
	}

	/**
	 * Resolves _nome to "<nome>.properties" relative to the working directory. A name whose
	 * canonical path falls outside that directory is rejected, and so is one that cannot be
	 * resolved. Returns null when _nome is blank.
	 */
	protected File getFile(HttpServletRequest request) {
		String nome = request.getParameter("_nome");
		if (nome == null || nome.trim().isEmpty()) {
			return null ;
		} else {
			File f = new File(nome + ".properties");
			try {
				String base = new File(".").getCanonicalPath();
				if (!base.endsWith(File.separator)) {
					base += File.separator;
				}
				if (!f.getCanonicalPath().startsWith(base)) {
					throw new ToInterfaceException("Nome inválido: " + nome);
				}
			} catch (IOException e) {
				throw new ToInterfaceException("Nome inválido: " + nome);
			}
			return f;
		}
	}

	/**
	 * Loads the class without running its static initializer, and checks that it is a Command
	 * before creating an instance. A non-Command class is reported as an InstantiationException.
	 */
	private static Command newCommand(String classe) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		Class<?> c = Class.forName(classe, false, Servico.class.getClassLoader());
		if (!Command.class.isAssignableFrom(c)) {
			throw new InstantiationException(classe);
		}
		return (Command)c.newInstance();
	}

	
	/**
	 * Every reflection failure becomes a ToInterfaceException with a readable message. A blank
	 * _classe is rejected before any lookup.
	 */
	protected Command createCommandInstance(HttpServletRequest request) {
		String classe = request.getParameter("_classe");
		if (classe != null && !classe.trim().isEmpty()) {
			try {
				return newCommand(classe);
			} catch (ClassNotFoundException e) {
				throw new ToInterfaceException("Classe não encontrada: " + classe);
			} catch (InstantiationException e) {
				throw new ToInterfaceException("Classe não implementa construtor vazio ou interface Command: " + classe);
			} catch (IllegalAccessException e) {
				throw new ToInterfaceException("Classe não acessível: " + classe);
			} catch (ToInterfaceException e) {
				throw e;
			} catch (Exception e) {
				throw new ToInterfaceException("Erro no comando: " + e.getMessage());
			}
		} else {
			throw new ToInterfaceException("Nome de classe inválida");
		}
	}

	/**
	 * Startup variant: returns null when "<nome>.properties" is missing. When _classe is absent it
	 * prints the loaded properties as a hint.
	 */
	protected static Command getCommand(String nome) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
		File f = new File(nome + ".properties");
		if (!f.exists()) {
			return null;
		}
		Properties prop = new Properties();
		try (InputStream is = new FileInputStream(f)) {
			prop.load(is);
		}
		String classe = prop.getProperty("_classe");
		if (Str.isEmptyOrNull(classe)) {
			System.out.println("*** properties faltando '_classe' " + prop.toString());
		}
		Command cmd = newCommand(classe);
		cmd.setProperties(prop);
		
		if (nome != null) cmd.setNome(nome);
		return cmd;
	}
	
	
	
	/**
	 * When the named properties file exists, its _classe replaces the request's _classe. Otherwise
	 * the command gets empty properties. Each failure type is mapped to its own
	 * ToInterfaceException message.
	 */
	protected Command getCommand(HttpServletRequest request) {
		String classe = request.getParameter("_classe");
		String nome = request.getParameter("_nome");
		File f = getExistingFile(request);
		try {
			Properties prop = new Properties();
			if (f != null && f.exists()) {
				try (InputStream is = new FileInputStream(f)) {
					prop.load(is);
				}
				classe = prop.getProperty("_classe");
			}
			if (classe == null || classe.trim().isEmpty()) {
				throw new ToInterfaceException("Serviço ou classe não especificado");
			} else {
				Command cmd = newCommand(classe);
				cmd.setProperties(prop);
				
				if (nome != null) cmd.setNome(nome);
				return cmd;
			}
		} catch (NullPointerException e) {
			throw new ToInterfaceException("Classe não encontrada: " + classe);
		} catch (ClassNotFoundException e) {
			throw new ToInterfaceException("Classe não encontrada: " + classe);
		} catch (InstantiationException e) {
			throw new ToInterfaceException("Classe não implementa construtor vazio ou interface Command: " + classe);
		} catch (IllegalAccessException e) {
			throw new ToInterfaceException("Classe não acessível: " + classe);
		} catch (ToInterfaceException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ToInterfaceException("Erro no comando: " + e.getMessage());
		}
	}

	/**
	 * Empty or null values are replaced by their defaults, which also changes the Parametro
	 * objects passed in. A write failure is thrown as a ToInterfaceException.
	 */
	public static void save(File f, Parametro[] pp, Command cmd) {
		if (f == null){
			throw new ToInterfaceException("Nome indefinido");
		}
		Properties prop = new Properties();
		// Stores the concrete class name under _classe so getCommand can build the same command
		// from this file later.
		prop.setProperty("_classe", cmd.getClass().getName());
		for (Parametro p : pp) {
			if (p.valor == null || p.valor.isEmpty()) {
				p.valor = p.valorDefault.toString();
			}
			prop.setProperty(p.variavel,p.valor);
		}
		try (OutputStream os = new FileOutputStream(f)) {
			prop.store(os, null);
			System.out.println("Salvado " + f.getAbsolutePath());
		} catch (IOException e) {
			throw new ToInterfaceException("Não pode salvar " + f.getAbsolutePath());
		}
	}

	
	public Parametro[] getParametros(){
		return super.getParametros();
	};


	/**
	 * Strips the extension from each name FileUtil.list returns for the pattern, so
	 * "mqtt.properties" yields the service name "mqtt".
	 */
	public static ArrayList<String> getServicosConfigurados() {
		ArrayList<String> servicos = new ArrayList<>();
		for (String s : FileUtil.list(".*\\.properties") ){
			servicos.add(s.substring(0, s.lastIndexOf('.')));
		};
		return servicos;
	}


	public static void startDaemons(WebServer webServer) {
		ArrayList<String> servicos = Servico.getServicosConfigurados();
		if (servicos.size() == 0) {
			System.out.println("Nenhum serviço configurado");
			return;
		}
		
		System.out.println("Inicializando Serviços: " + servicos.size());
		
		// Startup order: "mqtt" first, then names containing "impressora", then "balanca", then
		// "integrador". Comparisons are case-insensitive, and all other names compare equal.
		servicos.sort(new Comparator<String>() {
			public int compare(String o1, String o2) {
				o1 = o1.toLowerCase();
				o2 = o2.toLowerCase();
				if (o1.equals("mqtt")) {
					return -1;
				}
				if (o2.equals("mqtt")) {
					return 1;
				}
				if (o1.contains("impressora") && !o2.contains("impressora")) {
					return -1;
				}
				if (o2.contains("impressora") && !o1.contains("impressora")) {
					return 1;
				}
				if (o1.contains("balanca") && !o2.contains("balanca")) {
					return -1;
				}
				if (o2.contains("balanca") && !o1.contains("balanca")) {
					return 1;
				}
				if (o1.contains("integrador") && !o2.contains("integrador")) {
					return -1;
				}
				if (o2.contains("integrador") && !o1.contains("integrador")) {
					return 1;
				}
				return 0;
			}
		});
		for (String s : servicos) {
			System.out.println("   - " + s);
			final Command cmd2;
			Command cmd = null;
			try {
				cmd2 = Servico.getCommand(s);
				cmd = cmd2; 
				// Each service starts on its own thread, so one that blocks or fails does not hold
				// up the rest. The MQTT notice goes through the command itself when it is a
				// LocalMQTT.Listener, otherwise through the web server.
				Thread t = new Thread(new Runnable(){
					public void run() {
						try {
							cmd2.runAsDaemon();
							LocalMQTT.pub(cmd2 instanceof LocalMQTT.Listener ? cmd2 : webServer,"servico: " + s + " iniciado"); 
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				t.start();	
			} catch (Throwable e) {
				e.printStackTrace();
				LocalMQTT.pubException(cmd instanceof LocalMQTT.Listener ? cmd : webServer,"serviço: " + s + " não iniciado",e);
			}
		};
	
	}

	/**
	 * Running services keyed by properties name, synchronized because startDaemons fills it from
	 * several threads.
	 */
	public static Map<String,Servico> daemons = Collections.synchronizedMap(new HashMap<>());
	/**
	 * A previous instance under the same name only gets its stop flag set. Its thread is not
	 * joined, and the new instance replaces it in the map.
	 */
	public final void runAsDaemon() throws Exception {
		String nome = getPropertieName();
		Servico jaIniciado = daemons.get(nome);
		if (jaIniciado != null) {
			System.out.println("     Daemon sendo reiniciado!");
			jaIniciado.stop();
		}
		Thread t = new Thread(this);
		t.start();
		daemons.put(nome, this);
		LocalMQTT.addListener(this);
		
	}

	private void stop() {
		stop = true;
	}
	
	public void run() {
		System.out.println("     Serviço " + getPropertieName() + " não é daemon");
	}


	/**
	 * Drops the trailing "." from the absolute path of ".", so a path like "/srv/app/." becomes
	 * "/srv/app/".
	 */
	public static String curDir() {
		File f = new File(".");
		String path = f.getAbsolutePath();
		if (path.endsWith(".")) {
			path = path.substring(0,path.length()-1);
		}
		return path;
	}
	

	/**
	 * Applies one timeout to connecting, leasing a pooled connection and waiting on the socket.
	 * For example, 40 seconds becomes 40000 ms for each.
	 */
	public static CloseableHttpClient getHttpClient(int timeoutSeconds){
		HttpClientBuilder builder = HttpClientBuilder.create();
		
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(timeoutSeconds*1000)
				.setConnectionRequestTimeout(timeoutSeconds*1000)
				.setSocketTimeout(timeoutSeconds*1000)
				.build();
		
		return builder.setDefaultRequestConfig(config).build();
	}

	
	public JSONWraper getPing() {
		return getJ();
	}

	/**
	 * Times are epoch milliseconds. The exception fields appear only once timeUltimaException has
	 * been set, and the stop flag appears only when true.
	 */
	public JSONWraper getJ(){
		JSONWraper j = new JSONWraper();
		j.put("prop", getPropertieName());
		j.put("timeInstanciaServico", timeInstancia.getTime());
		if (timeUltimaException != null) {
			j.put("timeUltimaException", timeUltimaException.getTime());
			j.put("ultimaException", ultimaException.getMessage());
		}
		if (stop) {
			j.put("stop", true);
		}
		return j;
	}

	
}
