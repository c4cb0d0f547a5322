/*
 * Periodically pulls per-day note lists from a remote list endpoint and keeps a local text copy of
 * each day's list in a configured download folder. The inherited daemon thread enters run, which
 * wakes every ten minutes and calls syncMes for either the previous or the current month. syncMes
 * walks each day of that month and calls getFiles to build the request URL from the stored
 * parameters. A file is rewritten only when its content has changed. Progress and errors go into a
 * bounded static log list, shared across instances, that go returns to web requests.
 */
package renrenix.local;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

import softlenz.json.JSONWraper;
import softlenz.json.Json;
import softlenz.util.Datetime;
import softlenz.util.FileUtil;
import softlenz.util.Str;
import softlenz.util.Tools;
import softlenz.web.ToInterfaceException;

public class NFSync extends Servico {

	
	
	private final static String DOWNLOAD_FOLDER = "download-folder";
	private final static String LIST_ENTRY_POINT = "list-entry-point";
	private final static String DOWNLOAD_ENTRY_POINT = "download-entry-point";
	private final static String SERVER_TOKEN = "server-token";
	
	public NFSync(){
		parametros = PARAMETROS;
	}

	
	
	public static void main(String []args) throws IOException {
		new NFSync();
	}
	

	
	/**
	 * Static and copy-on-write because the daemon thread appends while request threads read the
	 * same lists through go.
	 */
	private static List<String> log = new CopyOnWriteArrayList<>();
	private static List<String> erros = new CopyOnWriteArrayList<>();
	
	public Json go(HttpServletRequest request) {
		Json result = new Json();
		result.set("log",log);
		result.set("erros",erros);
		return result;
	}
	
	public Parametro[] getParametros() {
		return PARAMETROS;
	}

	/**
	 * Configurable keys with their labels and default values, saved to the service's properties
	 * file and read back through getParametro.
	 */
	private final static Parametro [] PARAMETROS = {
			new Parametro(DOWNLOAD_FOLDER,"Download - Pasta","text",WebServer.path + "yyy",true),
			new Parametro(DOWNLOAD_ENTRY_POINT,"Download - Entry-point no Servidor","text","http://sp.servidor.example/rest/renrenix.cmds.NFCmd/downloadXML?emp=999",true),
			new Parametro(LIST_ENTRY_POINT,"Download - Entry-point no Servidor","text","http://sp.servidor.example/rest/renrenix.cmds.NFCmd/listXML?emp=999",true),
			new Parametro(SERVER_TOKEN,"Token no Servidor","text","",true) };

	
	/**
	 * log drops the oldest entry only once size exceeds this, so the list holds at most 51 lines.
	 */
	private final static int LOG_MAX = 50;

	/**
	 * Exceptions are caught inside the loop, so a failed pass is logged as a stack trace and the
	 * thread still sleeps and retries.
	 */
	public void run() {
		
		// Makes the Datetime helpers in this thread use the JVM default time zone, which decides
		// where month and day boundaries fall.
		Datetime.setThreadTimezone(TimeZone.getDefault());
		LocalMQTT.pub(this,"NFSync - Inicio");
		// Starting at 39 makes the first pass reach 40 and sync the previous month at once. After
		// that reset the counter climbs from 0 and hits 20 first, so the current month is synced
		// every 20 passes, about 200 minutes.
		int count = 39;
		while (true) {
			try {
				count++;
				if (count == 5){
					
				} else if (count == 40){
					syncMes(Datetime.firstDayOfLastMonth(new Date()));
					count = 0;
				} else if (count == 20){
					syncMes(Datetime.firstDayOfMonth(new Date()));
					count = 0;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			LocalMQTT.pub(this, "NFSync - count:" + count);
			Tools.sleepMinutes(10);
		}
	}

	
	/**
	 * Returns true when at least one day in the month produced a non-empty list. Per-day failures
	 * are logged and do not stop the remaining days.
	 */
	private boolean syncMes(Date primeiro) {
		
		boolean result = false;
		
		String mes = Datetime.toStr_YYYY_MM(primeiro);
		LocalMQTT.pub(this,"Syncronizando " + mes);
		
		Date ultimo = Datetime.lastDayOfMonth(primeiro);
		
		String downloadDir = getParametro(DOWNLOAD_FOLDER);
		File dir = new File(downloadDir);
		if (!dir.exists()) {
			log("   Criando: " + dir.getPath());
			FileUtil.ensureDir(dir.getPath());
		}
		
		// Goes from the first day to the last day inclusive, one day per step, with one list
		// request per day.
		for (Date d = primeiro; !d.after(ultimo);d = Datetime.sumDays(d,1)){
			try {
				JSONArray  arquivos = getFiles(d);
				if (arquivos != null && !arquivos.isEmpty()) { 
					// Files are named by the day, as YYYY-MM-DD-lista-trn.txt, so each day keeps a
					// single file that later runs overwrite.
					File f = new File(downloadDir + File.separator + Datetime.toStr_YYYY_MM_DD(d) + "-lista-trn.txt");
					try {
						// Pretty-printing with an indent of 2 gives a stable text, so comparing it
						// with the saved file finds unchanged lists and skips the write.
						String novo = arquivos.toString(2);
						boolean salva = true;
						if (f.exists()) {
							String antigo = FileUtil.loadTextFile(f);
							if (antigo.equals(novo)) {
								salva = false;
							}
						} ;
						if (salva) {
							FileUtil.saveTextFile(f, novo);
							log("   " + f.getAbsoluteFile());
						}
					} catch (Exception e) {
						log("   Erro " + Datetime.toStr_YYYY_MM_DD(d) + " "+ f.getAbsolutePath() + " " + e.getClass().getName() + ": " + e.getMessage());
					}
					
					result = true;
					for (Object o: arquivos) {
						JSONWraper j = new JSONWraper(o);
						String filename = j.getString("_filename");
						if (filename.isEmpty()) {
							continue;
						}
						j.getDate("nf_dtcontabil");
					}
				}
			} catch (Exception e) {
				log("   Erro " + Datetime.toStr_YYYY_MM_DD(d) +" " + e.getClass().getName() + ": " + e.getMessage());;
			}
		}
		return result;
	}
	
	/**
	 * Asks the download endpoint for one document identified by five fields of the list entry, and
	 * saves the response body to f. A body that does not start with "<" is not taken as XML: its
	 * first 200 characters are logged and a ToInterfaceException is thrown.
	 */
	private boolean downloadFile(File f, JSONWraper j) throws ParseException, IOException {
		String url = getParametro(DOWNLOAD_ENTRY_POINT);
		// Uses "&" when the configured URL already has a query string, otherwise "?". After the
		// first appended pair the delimiter is always "&".
		String delim = (url.contains("?") ? "&" : "?"); 
		
		String token = getParametro(SERVER_TOKEN);
		if (token != null && !token.isEmpty()) {
			url += delim + "_token" + "=" + token;
			delim = "&";
		}
		url += delim + "nfe" + "=" + j.getString("nfe");
		url += delim + "nf_tipo" + "=" + j.getString("nf_tipo");
		url += delim + "nf_ambiente" + "=" + j.getString("nf_ambiente");
		url += delim + "nf_serie" + "=" + j.getString("nf_serie");
		url += delim + "nf_nnf" + "=" + j.getString("nf_nnf");
		
		CloseableHttpClient client = getHttpClient(40);
		HttpGet get = new HttpGet(url);
		get.setHeader("charset", "UTF-8");
		CloseableHttpResponse response = client.execute(get);
		HttpEntity entity = response.getEntity();
		String responseBody = EntityUtils.toString(entity);
		if (!responseBody.startsWith("<")) {
			log(Str.left(responseBody,200));
			throw new ToInterfaceException("Erro no retorno");
		}
		FileUtil.saveTextFile(f, responseBody);
		
		return true;
	}



	/**
	 * Builds the URL as the configured endpoint, then an optional _token, then
	 * trn_dtgerencial=YYYY-MM-DD. For example, "...listXML?emp=999" becomes
	 * "...listXML?emp=999&_token=T&trn_dtgerencial=YYYY-MM-DD". Returns null on any failure,
	 * including a body that does not start with "[", and logs the URL.
	 */
	private JSONArray getFiles(Date d)  {
		String url = getParametro(LIST_ENTRY_POINT);
		String delim = (url.contains("?") ? "&" : "?"); 
		
		String token = getParametro(SERVER_TOKEN);
		if (token != null && !token.isEmpty()) {
			url += delim + "_token" + "=" + token;
			delim = "&";
		}
		url += delim + "trn_dtgerencial" + "=" + Datetime.toStr_YYYY_MM_DD(d);
		
		CloseableHttpClient client = getHttpClient(40);
		HttpGet get = new HttpGet(url);
		get.setHeader("charset", "UTF-8");
		try {
			CloseableHttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			String responseBody = EntityUtils.toString(entity);
			if (!responseBody.startsWith("[")) {
				log(responseBody);
				throw new ToInterfaceException("Retorno inesperado");
			}
			return new JSONArray(responseBody);
		} catch (Exception e) {
			// the token is masked so it does not end up in the log
			log("Exception na url: " + (token != null && !token.isEmpty() ? url.replace(token, "***") : url));
			log("   Erro " + e.getClass().getName() + ": " + e.getMessage());;
			return null;
		}
	}

	private void log(String s) {
		if (log.size() > LOG_MAX) {
			log.remove(0);
		}
		// Each entry is prefixed with the time of day and also echoed to standard output.
		s = Datetime.toStr_HH_MM_SS(new Date()) + " " + s;
		log.add(s);
		System.out.println("           " + s);
	}

}
