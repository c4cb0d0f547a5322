package acquire;

import renrenix.local.Servico;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.NoSuchWindowException;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.WindowType;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;

import softlenz.json.JSONWraper;
import softlenz.util.Datetime;
import softlenz.util.FileUtil;
import softlenz.util.Str;
import softlenz.util.Tools;

public class Gossiper {

   /**
    * Chrome proxy as host:port, which the gossiper.proxy system property can override; an empty
    * value makes the constructor skip the --proxy-server argument.
    */
   public static final String PROXY = System.getProperty("gossiper.proxy", "203.0.113.39:10080");
   private static final String SENHA = "PASSWORD_PLACEHOLDER";
   /**
    * The bot's own account name: used to log in, and filtered out by getUsuario and playersReport
    * so the bot never tracks or reports itself.
    */
   public static final String USUARIO = "Spectator";
   private static final String URL_ACQUIRE_CMD = "http://sw1.api-host.example/rest/acquire.AcquireCmd/";

   private WebDriver driver;
   /**
    * The same driver cast to JavascriptExecutor, assigned in the constructor and used to set input
    * values by script instead of typing them.
    */
   JavascriptExecutor js;
   public static String profileDir = "C:\\_\\Spectator-chrome-profile";
   public static boolean headless = false;

   // pick driver binaries and profile folder for this machine
   static {
	  // Runs once when the class loads, so setDriver has already chosen profileDir and headless
	  // before any constructor reads them.
	  setDriver();
   }
   
   /**
    * Checks four driver locations in order and the first existing file wins. The two Windows
    * locations also set the gecko and edge driver properties, and the two later locations set
    * headless to true. If none exists, webdriver.chrome.driver stays unset and the final line
    * prints null.
    */
   protected static void setDriver() {
	  if(new File("C:\\_\\chromedriver87.exe").exists()) {
		  System.setProperty("webdriver.chrome.driver", "C:\\_\\chromedriver87.exe");
		  System.setProperty("webdriver.gecko.driver", "C:\\_\\geckodriver.exe");
		  System.setProperty("webdriver.edge.driver","C:\\_\\msedgedriver.exe");
		  profileDir = "C:\\_\\Spectator-chrome-profile";
	  } else 
	  if(new File("chromedriver87.exe").exists()){
		  System.setProperty("webdriver.chrome.driver", "chromedriver87.exe");
		  System.setProperty("webdriver.gecko.driver", "geckodriver.exe");
		  System.setProperty("webdriver.edge.driver","msedgedriver.exe");
	  } else
      if(new File("chromedriver").exists()){
	      System.setProperty("webdriver.chrome.driver", "chromedriver");	
	      headless = true;
      } else
      if(new File("/home/ubuntu/lib/chromedriver").exists()){
          System.setProperty("webdriver.chrome.driver", "/home/ubuntu/lib/chromedriver");	
          profileDir = "/home/ubuntu/lib/Spectator-chrome-profile";
          headless = true;    	  
      }
	  System.out.println("****  chromedriver = "+System.getProperty("webdriver.chrome.driver"));
   }

   /**
    * Screenshots get the literal text UTC stamped next to the time, so the thread time zone is
    * fixed to UTC before anything is formatted. The constructor never returns because it ends
    * inside loop.
    */
   public static void main(String[] args) throws InterruptedException, IOException {
	    Datetime.setThreadTimezone(TimeZone.getTimeZone("UTC"));
		new Gossiper();
	}

	/**
	 * tab0 is the lobby tab and tab1 the stats tab. Both are filled in by the constructor and
	 * switched between by loop and playersReport.
	 */
	String tab0 = "";
	String tab1 = "";
	public Gossiper() throws InterruptedException, IOException {
      
		File f = new File(profileDir);
		
		if(!f.exists()) Files.createDirectories(f.toPath());

		ChromeOptions options = new ChromeOptions();
	      if(headless){
	    	  System.out.println("headless");
	      }

	      // Points Chrome at the profile folder created above, which persists between runs.
	      options.addArguments("user-data-dir="+f.getAbsolutePath());
	      System.out.println("user-data-dir="+f.getAbsolutePath());
			
		if(!PROXY.isEmpty()) {
	        options.addArguments("--proxy-server="+PROXY);
		}

		System.out.println("iniciando driver");
		driver = new ChromeDriver(options);
		System.out.println("driver iniciado");
		js = (JavascriptExecutor) driver;
		// Replaces the unload, alert and prompt hooks of the document open at this moment with
		// functions that do nothing.
		js.executeScript("window.onbeforeunload = function() {};");
		js.executeScript("window.alert = function() {};");
		js.executeScript("window.prompt = function() {};");

		System.out.println("Clear");
		driver.manage().deleteAllCookies();

		System.out.println("https://portal-site.example/");
		driver.get("https://portal-site.example/");
		Tools.sleep(1000);
		
		System.out.println("https://acquire.tlstyer.com/");
		driver.get("https://acquire.tlstyer.com/");

		// A second tab holds the stats page, where playersReport looks up each player's game
		// history without disturbing the lobby tab.
		driver.switchTo().newWindow(WindowType.TAB);
		driver.get("https://acquire.tlstyer.com/stats");
		Set<String> hh = driver.getWindowHandles();		
		// tab0 takes the first handle the set yields and tab1 the last one, so with two tabs they
		// end up as two different handles.
		for (String h : hh) {
			System.out.println("Tab: " + h);
			tab1 = h;
			tab0 = tab0.isEmpty() ? h : tab0;
		}
		driver.switchTo().window(tab0);
		loop();
	}

	/**
	 * Pass counter stamped onto every user record by getUsuario.
	 */
	private long loop = 0L;
	private static Date proximoTodos = new Date();
	/**
	 * Runs forever. When the lobby is not visible it attempts a login and re-checks. Each pass
	 * resets jTodosPlayers before the scans, so it holds only players seen in that pass. The order
	 * matters: the two verifica methods fill the snapshot sets that watchJogos and salvaIPs read,
	 * and playersReport runs last to consume the names that earlier steps queued.
	 */
	public void loop() throws InterruptedException {
		while (true) {
			
			try {
				if(!temBotaoCriar()) {
					// A submitted login restarts the pass at once so the lobby check runs again.
					if(fazLogin()) continue;
					Tools.sleep(1000);
					continue;
				}

				loop++;
				jTodosPlayers = new JSONWraper();
				driver.switchTo().window(tab0);
				verificaLobby();
				verificaJogos();
				todosJogos();
				watchJogos();
				salvaIPs();
				salvaJogos();
				deletaJogos();
				playersReport();
				
				Tools.sleep(1000);
			} catch (NoSuchWindowException e) {
				e.printStackTrace();
				System.out.println("\n\nFINALIZANDO\n\n");
				System.exit(0);
			} catch (Exception e) {
				e.printStackTrace();
				Thread.sleep(10000);
			}
		}
	}
	/**
	 * Posts jTodosGames, an object whose keys are game keys mapped to true, at most once every
	 * five minutes. On HTTP 200 it logs each game and empties jTodosGames, so watchJogos, which
	 * runs next in the same pass, skips its check for games that have disappeared.
	 */
	private void todosJogos() {
		if(jTodosGames.isEmpty()) return;
		if(proximoTodos.after(new Date())) return;
		// The deadline moves forward before the request, so a failed POST also waits five minutes
		// before the next try.
		proximoTodos = Datetime.minutesFromNow(5);

		System.out.println("\n\n----- Informando Todos os Jogos "+Datetime.nowYYYY_MM_DD_HH_MM_SS());
		CloseableHttpClient client = Servico.getHttpClient(60);
		HttpPost post = new HttpPost(URL_ACQUIRE_CMD+"todosJogos");
		post.setHeader("charset", "UTF-8");
		HttpEntity entity = new ByteArrayEntity(jTodosGames.toString().getBytes());
		post.setEntity(entity);
		try{
			CloseableHttpResponse response = client.execute(post);
			entity = response.getEntity();
			String responseBody = EntityUtils.toString(entity);
			if (response.getStatusLine().getStatusCode() == 200) {
				// Keys of team, starting or one-player games reach jTodosGames but never jogos,
				// which is why a key can have no record here.
				for (String key : jTodosGames.jsonObject.keySet()) {
					JSONWraper jG = jogos.get(key);
					if(jG==null){
						System.out.println(key+" SEM jG");
						continue;
					}
					System.out.println(gameString(jG));
				}
				jTodosGames = new JSONWraper();
			}else {
				System.out.println("Falhou HTTP:"+responseBody);				
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		System.out.println("-----------------");
	}
	/**
	 * Builds a one-line log summary of a game record; each flag is appended only when it reads
	 * true.
	 */
	private String gameString(JSONWraper jG) {
		return jG.getString("key")+" ["+jG.getString("vezDe")+"]"
				+" tiles="+jG.getString("tiles")
				+(jG.getBoolean("saved") ? " saved" : "")
				+(jG.getBoolean("toSave") ? " toSave" :"")
				+(jG.getBoolean("toDelete") ? " toDelete" :"")
				+(jG.getBoolean("completed") ? " COMPLETED" :"")
				+(jG.getBoolean("inProgress") ? " InPROGRESS" :"")
				+(jG.getBoolean("alguemSaiu") ? " alguemSaiu" :"")
				+(jG.getBoolean("todosSairam") ? " todosSairam" :"")
				+(jG.getBoolean("tiles") ? " todosSairam" :"")
				+(jG.getBoolean("temMaiorQue40") ? " >40" :"")
				+(jG.getBoolean("temMaiorQue10") ? " >10" :"")
				+(jG.getBoolean("temMenorQue10") ? " <10" :"")
				+(jG.has("foto") ? " foto" :"")	
				+" hrSaiu="+jG.getString("hrSaiu")
				+" hrWatch="+jG.getString("hrWatch")
				+" hrTodosNoJogo="+jG.getString("hrTodosNoJogo")
				;
	}
	
	/**
	 * Posts every game flagged toDelete to setGames and removes those games from jogos only on
	 * HTTP 200. After a failure they stay flagged and are sent again on the next pass.
	 */
	private void deletaJogos() {
		JSONArray jj = new JSONArray();
		for (Entry<String,JSONWraper> x : jogos.entrySet()) {
			if(!x.getValue().getBoolean("toDelete")) continue;
			jj.put(x.getValue());
			System.out.println("vai deletar: "+gameString(x.getValue()));
		}
		if(jj.length()==0) return;

		System.out.println("\n\n----- Deleta "+Datetime.nowYYYY_MM_DD_HH_MM_SS());
		CloseableHttpClient client = Servico.getHttpClient(60);
		HttpPost post = new HttpPost(URL_ACQUIRE_CMD+"setGames");
		post.setHeader("charset", "UTF-8");
		HttpEntity entity = new ByteArrayEntity(jj.toString().getBytes());
		post.setEntity(entity);
		try{
			CloseableHttpResponse response = client.execute(post);
			entity = response.getEntity();
			String responseBody = EntityUtils.toString(entity);
			if (response.getStatusLine().getStatusCode() == 200) {
				// The array holds the same JSONWraper objects that were put into it, which is what
				// makes this cast work.
				for (Object o : jj) {	
					JSONWraper jG = (JSONWraper) o;
					jogos.remove(jG.getString("key"));
					System.out.println("remove "+gameString(jG));
				}
			}else {
				System.out.println("Falhou HTTP:"+responseBody);				
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		System.out.println("-----------------");
	}

	/**
	 * Sends games that are completed or marked toSave and not yet saved. On HTTP 200 each one is
	 * marked saved, its toSave flag is dropped, and its quitter is queued for playersReport. A
	 * non-early quit with a screenshot is also announced in global chat.
	 */
	private void salvaJogos() {
		JSONArray jj = new JSONArray();
		for (Entry<String,JSONWraper> x : jogos.entrySet()) {
			JSONWraper jG = x.getValue();
			if(!jG.getBoolean("completed")  && !jG.getBoolean("toSave")) continue;
			if(jG.has("saved")) continue;
			jj.put(x.getValue());
		}
		if(jj.length()==0) return;

		System.out.println("\n\n-----------  Salva "+Datetime.nowYYYY_MM_DD_HH_MM_SS());
		CloseableHttpClient client = Servico.getHttpClient(60);
		HttpPost post = new HttpPost(URL_ACQUIRE_CMD+"setGames");
		post.setHeader("charset", "UTF-8");
		HttpEntity entity = new ByteArrayEntity(jj.toString().getBytes());
		post.setEntity(entity);
		try{
			CloseableHttpResponse response = client.execute(post);
			entity = response.getEntity();
			String responseBody = EntityUtils.toString(entity);
			if (response.getStatusLine().getStatusCode() == 200) {
				for (Object o : jj) {	
					JSONWraper jG = (JSONWraper) o;
					jG.put("saved", true);
					jG.remove("toSave");
					// With 4 players, ranking index 0 gives quitterPosicao 4 (AS_LAST) and index 3
					// gives 1 (AS_FIRST), so the test above 1 leaves out quitters labelled
					// AS_FIRST.
					if(jG.has("foto") && jG.getInt("quitterPosicao")>1 && !jG.getBoolean("early")) {
						String url = jG.getString("foto");
						chat("["+jG.getString("quitter")+"] quit registered: "+url);
						String usuario = jG.getString("quitter");
						// Turns the quitter's name into a file-name piece: a space becomes an
						// underscore and the listed punctuation becomes a hyphen, so "Bob Smith!"
						// becomes "Bob_Smith-". Str.only then filters the result against the
						// allowed character list.
						usuario = usuario.replace(' ', '_')
						.replace('>', '-')
						.replace('<', '-')
						.replace('\'', '-')
						.replace('&', '-')
						.replace(':', '-')
						.replace('=', '-')
						.replace('@', '-')
						.replace('!', '-')
						.replace('?', '-')
						.replace('$', '-')
						.replace('+', '-')
						.replace('"', '-');
						usuario = Str.only(usuario,"abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789áãàâäéêëíïóôõöúüçñÑÁÃÀÂÄËÉÊÍÖÓÔÕÚÜÇ._-");
						chat("Players report: [https://reports-bucket.example/players/<username-here>.html]");
						// Keeps the screenshot URL up to and including "cloud/" and appends
						// players/<name>.html. If "cloud/" is absent, indexOf gives -1 and the
						// prefix is the first five characters.
						String report = url.substring(0, (url.indexOf("cloud/")+"cloud/".length()))+"players/"+usuario+".html";
						chat("For example, this quit may be visited after some minutes, here: ["+report+"]");
					}
					System.out.println("salvou "+gameString(jG));
					playersToReport.add(jG.getString("quitter"));
				}
			}else {
				System.out.println("Falhou HTTP:"+responseBody);				
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		System.out.println("-----------------");
	}

	/**
	 * Types the message into the global chat box and presses Enter. Any failure is printed and
	 * swallowed, so chat trouble never stops a pass.
	 */
	private void chat(String m) {
		try {
			WebElement chat = driver.findElement(By.cssSelector("input[placeholder='Global Chat']"));
			if(chat!=null) {
				chat.sendKeys(m);
				chat.sendKeys(Keys.RETURN);
				System.out.println(m);						
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Same as chat, but for the game chat box shown while watching a game.
	 */
	private void chatGame(String m) {
		try {
			WebElement chat = driver.findElement(By.cssSelector("input[placeholder='Game Chat']"));
			if(chat!=null) {
				chat.sendKeys(m);
				chat.sendKeys(Keys.RETURN);
				System.out.println(m);						
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Decides for each tracked game whether to open its watch view. After an error it presses
	 * leave if a game view was open and abandons the rest of the pass. Otherwise NaoTaNoLobby is
	 * rethrown to loop, and any other error is logged before the next game is tried.
	 */
	private void watchJogos() {
	   for (Entry<String,JSONWraper> x : jogos.entrySet()) {
		  try {
			JSONWraper jG = x.getValue();
			// The check runs only while the last complete lobby scan left jTodosGames filled; a
			// game missing from it is flagged for deletion.
			if(!jTodosGames.isEmpty() ) {
				if(!jTodosGames.getBoolean(jG.getString("key"))) {
					jG.put("toDelete", true);
					System.out.println("toDelete "+gameString(jG));
					continue;
				}
			}
			if(jG.getBoolean("toDelete") || jG.getBoolean("saved")) continue;
			WebElement g = getGame(jG.getString("game"));
			if(g==null) continue;
			JSONWraper gi = getGameInfoFromLobby(g);
			if(gi==null) continue;
			// A lobby entry that became a team game, is starting, has fewer than 2 players or
			// lists different players no longer matches the tracked record.
			if(gi.getBoolean("teams") 
				|| gi.getBoolean("starting") 
				|| gi.getInt("nPlayers")<2 
				|| !gi.getString("key").equals(jG.getString("key"))) {
				System.out.println("toDelete "+gameString(jG));
				if(gi!=null) System.out.println(gi.getString("key")+" "+jG.getString("key"));
				jG.put("toDelete", true);
				continue;
			}			
			if(jG.getBoolean("saved")) continue;
			
			String html = gi.getString("innerHTML");
			// A change compares the lobby entry's HTML with the HTML stored at the last successful
			// watch. Any change records hrWatch0 and the game is watched at once.
			boolean mudouHtml = !html.equals(jG.getString("innerHTML"));
			if(!mudouHtml) {
				// An unchanged completed game is skipped once more than 2 minutes have passed
				// since the last change was first seen.
				if(jG.getBoolean("completed")) {
					Date h = jG.getDate("hrWatch0");
					if(h!=null) {
						long sec = Datetime.secondsUntilNow(h);
						if(sec>2*60) {
							System.out.println("Completo "+sec+"sec "+gameString(jG));
							continue;
						}
					}
				}
				// While nobody has left, a game is skipped when it was last seen with every player
				// present less than 10 minutes ago. At 4 minutes it is skipped; at 11 minutes it
				// goes on to the hrWatch check.
				if(!jG.getBoolean("alguemSaiu") && !jG.getBoolean("completed")){
					if(jG.has("hrTodosNoJogo")) {
						Date h = jG.getDate("hrTodosNoJogo");
						if(h!=null) {
							long sec = Datetime.secondsUntilNow(h);
							if(sec<10*60) continue;
							System.out.println("   Viu faz tempo "+sec+"sec "+gameString(jG));
						}						
					}
				}
				// In every other case an unchanged game is watched again at most every 2 minutes.
				Date h = jG.getDate("hrWatch");
				if(h!=null) {
					long sec = Datetime.secondsUntilNow(h);
					if(sec<2*60) continue;
					System.out.println("    "+sec+"sec "+gameString(jG));
				}
			}else {
				jG.put("hrWatch0",new Date());
			}
			boolean viu = watch(jG, g);
			// The HTML is stored only after a successful watch. hrTodosNoJogo is refreshed while
			// nobody has left and removed once someone has.
			if(viu) {
				jG.put("innerHTML", html);
				if(!jG.getBoolean("alguemSaiu")) {
					jG.put("hrTodosNoJogo", new Date());					
				}else {
					jG.remove("hrTodosNoJogo");
				}
			}else {
				System.out.println("*** NAO VIU "+gameString(jG));				
			}
		  }catch(NaoTaNoLobby e) {
			if(leaveGame()) {
				System.out.println("Tava num Jogo - abortando");
				return;				
			}
			throw e;
		  }catch(Exception e) {
			if(leaveGame()) {
				System.out.println("Tava num Jogo - abortando");
				return;				
			}
		    e.printStackTrace();
			System.out.print(e);
		  }
	   }
	}
	
	/**
	 * Opens a game's watch view and reads the turn holder, the ranking and the chain sizes into
	 * jG. If a player left an in-progress game, it times the absence and, after a minute,
	 * classifies the quit and uploads a screenshot. It returns false when no turn holder is found
	 * or the score sheet or chain row is missing. The finally block always leaves the game view.
	 */
	private boolean watch(JSONWraper jG, WebElement g) {

		WebElement b =  g.findElement(By.className("button-watch-game"));
		if (b == null) throw new NaoTaNoLobby();
		// Pressing space on the focused button activates it.
		b.sendKeys(Keys.SPACE);
		
		try {
			System.out.println("Watching "+gameString(jG)+" "+jG.toString());
			Tools.sleep(1000);
			WebElement score = driver.findElement(By.id("score-sheet"));
			if(score==null) return false;
			List<WebElement> players = score.findElements(By.className("score-sheet-player"));
			Ranking ranking = new Ranking();
			String vezDe="";
			for (WebElement p : players) {
				String classe = p.getAttribute("class");
				String style = p.getAttribute("style");
				String ss = p.getText();
				// Rows hidden by inline style belong to no visible player and are skipped.
				if(style != null && style.contains("display: none")) continue;
				WebElement nome = p.findElement(By.className("name"));
				if(nome==null) {
					System.out.println("Nao achou nome de usuario "+gameString(jG)+" "+jG);
					break;
				}
				String usuario = nome.getText();
				if(usuario.trim().isEmpty()) continue;
				String ip = nome.getAttribute("title");
				// Keeps the text between the last "(" of the title and the next ")"; the word
				// missing becomes an empty string.
				ip = Str.rightOfLast(ip, "(");
				ip = Str.leftOf(ip, ")");
				if(ip.equalsIgnoreCase("missing")) ip = "";
				// Net worth comes from the last space-separated token of the row text, so a row
				// ending in " 6200" gives 6200.
				int net = Str.strToInt(Str.rightOfLast(ss, " "));
				// A row whose class has both my and turn marks the turn holder. A later row that
				// also has sub overrides an earlier match; otherwise the first match wins.
				if(classe.contains("my") && classe.contains("turn") 
					&& (classe.contains("sub") || vezDe.isEmpty())) {
					vezDe = usuario;
				}
				ranking.add(usuario, net);
				if(jG.getBoolean("completed")) playersToReport.add(usuario);
			}
			if(vezDe.isEmpty()) return false;
			WebElement chain = score.findElement(By.id("score-sheet-chain-size"));
			if(chain==null) return false;
			List<WebElement> tds = chain.findElements(By.tagName("td"));

			boolean temMaiorQue40 = false;
			boolean temMenorQue10 = false;
			boolean temMaiorQue10 = false;
			int tiles = 0;
			int empresas = 0;
			// Reads cells 1 to 7 of the chain-size row, one per hotel chain, skipping cell 0.
			// Sizes 0,12,3,0,0,45,0 give tiles 60 and empresas 3, with the above-10, above-40 and
			// 1-to-10 flags all true. A size of exactly 10 counts as small because the test is
			// n<11.
			for(int i=1; i<=7; i++) {
				WebElement td = tds.get(i);
				String sn = td.getText();
				int n = Str.strToInt(sn);
				tiles+=n;
				if(n>0) empresas++;
				if(n>10) temMaiorQue10 = true;
				if(n>40) temMaiorQue40 = true;
				if(n>0 && n<11) temMenorQue10 = true;
			}
			
			jG.put("tiles", tiles);
			jG.put("empresas", empresas);
			jG.put("vezDe", vezDe);				
			jG.put("temMaiorQue10", temMaiorQue10);				
			jG.put("temMaiorQue40", temMaiorQue40);				
			jG.put("temMenorQue10", temMenorQue10);				
			jG.put("ranking", ranking.toArray());				
			jG.put("hrWatch", new Date());				
			
			// The first time a departure is seen, hrSaiu is stamped and the method returns. After
			// more than 60 seconds the absence time is stored, and toSave is set once everyone has
			// left or the absence passes 10 minutes.
			if(jG.getBoolean("inProgress") && jG.getBoolean("alguemSaiu")) {
				Date d = jG.getDate("hrSaiu");
				if(d==null) {
					jG.put("hrSaiu",new Date());
					return true;
				}
				if(Datetime.untilNowInSecond(d)>60) {
					long tempo = Datetime.untilNowInSecond(d);
					jG.put("tempoSaiu", tempo);
					if(jG.getBoolean("todosSairam") || tempo>10*60) jG.put("toSave", true);
					if(jG.getBoolean("toSave") || tempo>60) {
						String quit = "QUIT";
						// At 20 or more tiles on the board the quit is classified by ranking
						// position; with fewer it is labelled _EARLY.
						if(jG.getInt("tiles")>=20) {

							int posicaoDaVez  = 0;
							for(int i=0; i<ranking.toArray().length ; i++) {
								JSONWraper jU = ranking.toArray()[i];
								String usuario = jU.getString("usuario");
								if(vezDe.equals(usuario)) {
									// The position is nPlayers minus the turn holder's ranking
									// index. With 4 players, index 1 gives 3, so the label becomes
									// QUIT_AS_3rd.
									posicaoDaVez = jG.getInt("nPlayers") - i; 
								}								
							}
						
							jG.put("resultado", ranking.toString());
							jG.put("quitterPosicao", posicaoDaVez);
							jG.put("quitter", vezDe);
							if(posicaoDaVez == jG.getInt("nPlayers")) {
								quit+="_AS_LAST";
							}else if(posicaoDaVez == 1) {
								quit+="_AS_FIRST";														
							}else {
								// 2 gets nd, 3 gets rd and every other middle position gets th, so
								// position 4 of 5 gives _AS_4th.
								quit+="_AS_"+posicaoDaVez + (posicaoDaVez==2 ? "nd" : posicaoDaVez==3?"rd":"th");								
							}
							jG.put("quit", quit);
						}else {
							quit+="_EARLY";
							jG.put("early", true);
						}
						// Game 123 with 4 players, turn holder Bob and QUIT_AS_3rd gives
						// ".g123.4p.Bob.QUIT_AS_3rd", which is then filtered by Str.only and gets
						// ".png" appended.
						String fileKey = ".g" + jG.getString("game")
										+"."+jG.getString("nPlayers")+"p"
										+"."+vezDe+"."+quit;
						fileKey = Str.only(fileKey,"abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_./-");
						fileKey+=".png";						
						// If an earlier upload for this game ended with the same suffix, its key
						// after "cloud/" is reused. Otherwise the key gets a prefix of the date,
						// with hyphens turned into slashes, and the hour-minute, with a hyphen for
						// the colon.
						if(jG.has("foto") && jG.getString("foto").endsWith(fileKey)) {
							fileKey = jG.getString("foto");
							fileKey = Str.rightOf(fileKey, "cloud/");
						}else {
							fileKey = Datetime.toStr_YYYY_MM_DD(new Date()).replace('-', '/')+"."
								+ Datetime.toStr_HH_MM(new Date()).replace(':', '-')
								+fileKey;
						}
						try {
							// Posts in game chat and waits a second before the screenshot is
							// taken.
							chatGame("smile :-)");
							Tools.sleep(1000);
							S3RenreNix s3 = S3RenreNix.getDefaultInstance();
							File f = ((TakesScreenshot) driver).getScreenshotAs(OutputType.FILE);
							byte bytes[] = FileUtil.loadBinFile(f);
							
							ByteArrayInputStream in = new ByteArrayInputStream(bytes);
							BufferedImage img = ImageIO.read(in);
		
							// Stamps the date, the time and the text UTC onto the screenshot in
							// red bold 32-point monospaced type.
							FileUtil.waterMark(img,Datetime.toStr_YYYY_MM_DD(new Date()),new Font("Monospaced", Font.BOLD, 32),Color.RED,150,240);
							FileUtil.waterMark(img,Datetime.toStr_HH_MM_SS(new Date()),new Font("Monospaced", Font.BOLD, 32),Color.RED,110,240);
							FileUtil.waterMark(img,"UTC",new Font("Monospaced", Font.BOLD, 32),Color.RED,70,240);

							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							ImageIO.write(img, "png",baos);

							String url = s3.putImage(fileKey, baos.toByteArray());
							System.out.println("Screenshot: "+f.getPath()+"   "+url);
							jG.put("foto", url);
							jG.put("ranking", ranking.toArray());
							f.delete();
						}catch(Exception e) {
							e.printStackTrace();
						}
					}
					System.out.println("QUIT **** "+gameString(jG));
				}
			}
			return true;
		} finally {
			// Runs on every exit, early returns and exceptions included, so later lookups find the
			// lobby instead of the watch view.
			leaveGame();
		}
	}
	
	/**
	 * Limits the duplicate-address link in chat to one every 10 minutes. It is set at class load,
	 * so the link cannot appear during the first 10 minutes.
	 */
	private static Date lastSameIPReport = new Date();
	
	/**
	 * Names queued by completed-game watches, saved quits and server quit notices. It is cleared
	 * only after playersReport finishes without an exception, so an error keeps the whole queue
	 * for the next pass.
	 */
	private Set<String> playersToReport = new HashSet<String>();
	/**
	 * On the stats tab, submits each queued name and polls for that player's page, then posts the
	 * games section to the report command. It skips empty names and the bot's own name, and always
	 * switches back to the lobby tab.
	 */
	private void playersReport() {
		if(playersToReport.size()==0) return;
		driver.getWindowHandles();
		driver.switchTo().window(tab1);

		try {
			for (String usuario : playersToReport) {
				if(usuario.trim().isEmpty()) continue;
				if(usuario.equals(USUARIO)) {
					System.out.println(USUARIO);
					continue; 
				}
				WebElement userInput = driver.findElement(By.id("form-username"));
				try {
					String s = usuario;
					if(usuario.contains("'")) {
						s = s.replaceAll("\\'", "@@@");
						s = s.replaceAll("\\@\\@\\@","\\'");
					}
					// The name is passed to the script as an argument rather than built into the
					// script text, so quotes in a name need no escaping.
					js.executeScript("arguments[0].value=arguments[1];",userInput,s);
					userInput.sendKeys(Keys.RETURN);
				}catch(Exception e) {
					continue;
				}
					
				WebElement username = null;
				WebElement divGames = null;
				int segundos = 0;
				// Polls for up to about 10 one-second sleeps. It stops only when the heading text
				// equals the requested name, so a page still showing the previous player is never
				// read.
				while(true) {
					try {
						username = driver.findElement(By.id("user-name"));
						divGames = driver.findElement(By.id("games"));
						if(username!=null && divGames!=null) {
							if(!username.getText().equals(usuario)) {
								username = null;
								divGames = null;									
							}else {
								break;
							}
						}
					}catch(Exception e) {}
					Tools.sleepSeconds(1);
					segundos++;
					if(segundos < 10) continue;
					break;
				}
				if(username == null || divGames == null) {
					System.out.println("Nao tem report: "+usuario);
					continue;
				}
				
				// A games section with no child div counts as having no report.
				List<WebElement> games = divGames.findElements(By.tagName("div"));
				if(games.size() == 0) {
					System.out.println("Nao tem report: "+usuario);
					continue;					
				}
				String html = divGames.getAttribute("innerHTML");
				salvaReport(usuario, html);
			}
			playersToReport.clear();
		}catch(Exception e) {
			e.printStackTrace();
		}
		driver.switchTo().window(tab0);
	}
	
	/**
	 * Player records keyed by displayed name, holding the address text, first-seen time, the saiu
	 * and toSave flags and the pass counter.
	 */
	private static HashMap<String, JSONWraper> usuarios = new HashMap<String, JSONWraper>();
	/**
	 * Tracked games keyed by "#<number>|<player>|<player>…", each holding lobby flags, watch
	 * results, timestamps and a screenshot URL.
	 */
	private static HashMap<String, JSONWraper> jogos = new HashMap<String, JSONWraper>();
	/**
	 * jTodosGames maps the game keys from the last complete lobby scan to true; jTodosPlayers maps
	 * the names seen with an address in this pass to true.
	 */
	private static JSONWraper jTodosGames = new JSONWraper();
	private static JSONWraper jTodosPlayers = new JSONWraper();

	private JSONWraper getGameInfoFromLobby(WebElement g) {
		
		if(g==null) return null;
	    String s = g.getText();
	    String html = g.getAttribute("innerHTML").trim();
		String game = Str.leftOf(Str.rightOf(s,"#")," ");
		boolean singles = s.contains("Singles");
		boolean starting = s.contains("Starting");
		boolean completed = s.contains("Completed");
		boolean inProgress = s.contains("In Progress");
		boolean teams = s.contains("Teams");

		WebElement watchers = g.findElement(By.className("watchers"));
	    List<WebElement> ww = watchers.findElements(By.tagName("div"));
	    for (WebElement w : ww) {
	    	getUsuario(w);
	    }
	    List<WebElement> players = g.findElements(By.className("player"));
	    
		String key = "#"+game;
		String sairam = "";
		int n=0, nSairam=0;
		for (WebElement p : players) {
			JSONWraper jU = getUsuario(p);
			if(jU==null) return null;
			if(jU.getBoolean("saiu")) {
				sairam+="|"+jU.getString("usuario");
				nSairam++;
			}
			key += "|"+jU.getString("usuario");
			n++;
		}
		// An empty player name would produce "||" in the key, so such entries are rejected.
		if(key.contains("||")) return null;
		
		JSONWraper result= new JSONWraper();
		result.put("game",game);
		result.put("singles",singles);
		result.put("starting",starting);
		result.put("completed",completed);
		result.put("inProgress",inProgress);
		result.put("teams",teams);
		result.put("key",key);
		result.put("inProgress",inProgress);
		result.put("nPlayers",n);
		result.put("nSairam",nSairam);
		result.put("sairam",sairam);
		result.put("innerHTML",html);
		result.put("ninguemSaiu",nSairam == 0);
		result.put("alguemSaiu",nSairam > 0);
		result.put("todosSairam",nSairam == n);
		// Team and starting games are returned without a tracked record. Other games get the
		// matching record attached unless it is flagged for deletion.
		if(teams || starting) return result;
		JSONWraper jG = jogos.get(key);
		if(jG!=null && !jG.getBoolean("toDelete")) {
			result.put("jG", jG);
		}
		return result;
	}
	/**
	 * Unchecked signal that the lobby elements were not found. watchJogos rethrows it after trying
	 * leaveGame, and loop's generic handler then waits 10 seconds.
	 */
	private class NaoTaNoLobby extends RuntimeException {
		
	}
	private WebElement getGame(String game) {
		WebElement lobby = driver.findElement(By.id("lobby-games"));
		if (lobby == null) throw new NaoTaNoLobby();
		List<WebElement> games = lobby.findElements(By.className("lobby-section"));
		for (WebElement g : games) {
			String s = g.getText();
			// The trailing space keeps "#12" from matching game "#123".
			if(s.contains("#"+game+" ")) return g;
		}
		return null;
	}
	
	/**
	 * Prunes players who are no longer visible and uploads records marked toSave, then posts in
	 * chat any notices the server sends back. A player missing from this pass is first stamped
	 * with hrSaiu and is dropped only after 2 minutes of absence; a player seen again loses the
	 * stamp.
	 */
	private void salvaIPs() {
		JSONWraper jjDelete = new JSONWraper();
		JSONArray jj = new JSONArray();
		for (Entry<String, JSONWraper> x : usuarios.entrySet()) {
			JSONWraper jU = x.getValue();
			if(!jTodosPlayers.isEmpty()) {
				if(!jTodosPlayers.getBoolean(jU.getString("usuario"))) {
					Date hr = jU.getDate("hrSaiu");
					if(hr==null) {
						jU.put("hrSaiu", new Date());
						continue;					
					}
					if(Datetime.secondsUntilNow(hr)<2*60) continue;
					jjDelete.put(jU.getString("usuario"), true);
				}else {
					jU.remove("hrSaiu");
				}
			}
			if(jU.getBoolean("toSave")) jj.put(jU);
		}
		// Removals happen after the iteration, because removing from the HashMap while iterating
		// its entrySet would throw ConcurrentModificationException.
		if(!jjDelete.isEmpty()) {
			for (final String u : jjDelete.jsonObject.keySet()) {
				usuarios.remove(u);
				System.out.println("Removendo  ["+u+"]");
			}		
		}
		if(jj.length()==0) return;
		
		CloseableHttpClient client = Servico.getHttpClient(60);
		HttpPost post = new HttpPost(URL_ACQUIRE_CMD+"setUsuarios");
		post.setHeader("charset", "UTF-8");
		System.out.println("\n\nIPs:"+jj.toString(2));
		HttpEntity entity = new ByteArrayEntity(jj.toString().getBytes());
		post.setEntity(entity);
		try{
			CloseableHttpResponse response = client.execute(post);
			entity = response.getEntity();
			String responseBody = EntityUtils.toString(entity);
			if (response.getStatusLine().getStatusCode() == 200) {
				// On success every toSave flag is cleared, not only those sent, because no new
				// flags can be set between building the array and this point.
				for (Entry<String, JSONWraper> x : usuarios.entrySet()) {
					if(x.getValue().getBoolean("toSave")) x.getValue().remove("toSave");
				}
				JSONWraper j = new JSONWraper(responseBody);
				if(j.isEmpty()) return;
				boolean temSameIP = false;
				String temQuitter = null;
				ArrayList<String> msgs = new ArrayList<String>();
				for (Iterator<String> keys = j.jsonObject.keys(); keys.hasNext();) {
					String key = keys.next();
					String s = j.getString(key);
					// Keys starting with quit name a quitter after the underscore, so "quit_Ann"
					// queues Ann for a report; keys starting with ip produce a duplicate-address
					// message.
					if(key.startsWith("quit")) {
						temQuitter = Str.rightOf(key, "_");
						msgs.add("["+Str.rightOf(key, "_")+"] quitting: "+s);
						playersToReport.add(Str.rightOf(key, "_"));
					}else if(key.startsWith("ip")) {
						msgs.add("Same "+key+": "+s);
						temSameIP = true;
					}
				}
				for (String m : msgs) {
					chat(m);
				}
				if(temSameIP && Datetime.secondsUntilNow(lastSameIPReport)>10*60) {
					chat("You can find a full report on duplicate IPs here: [https://reports-bucket.example/players/SameIP$.html]");
					temSameIP = false;
					lastSameIPReport = new Date();
				}
			}else {
				System.out.println("Falhou HTTP:"+responseBody);				
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts the player's name, a newline and the games HTML as one body; only non-200 replies are
	 * logged.
	 */
	private void salvaReport(String usuario, String html) {
		CloseableHttpClient client = Servico.getHttpClient(60);
		HttpPost post = new HttpPost(URL_ACQUIRE_CMD+"report");
		post.setHeader("charset", "UTF-8");
		System.out.println("\n\nReport:"+usuario);
		html = usuario+"\n"+html;
		HttpEntity entity = new ByteArrayEntity(html.getBytes());
		post.setEntity(entity);
		try{
			CloseableHttpResponse response = client.execute(post);
			entity = response.getEntity();
			String responseBody = EntityUtils.toString(entity);
			if (response.getStatusLine().getStatusCode() != 200) System.out.println("Falhou HTTP:"+responseBody);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Registers every client in the lobby through getUsuario, which fills usuarios and
	 * jTodosPlayers. A hidden lobby or any error leaves both untouched.
	 */
	private void verificaLobby() {
		try {
			WebElement lobby = driver.findElement(By.id("clients-in-lobby"));
			if(lobby==null) {
				System.out.println(Datetime.nowYYYY_MM_DD_HH_MM_SS()+"\nLobby de clientes nao encontrado");
				return;
			}
			String style = lobby.getAttribute("style");
			String innerHTML = lobby.getAttribute("innerHTML");
			if(innerHTML==null || (style!=null && style.contains("display: none"))) {
				return;
			}
			
			List<WebElement> divs = lobby.findElements(By.tagName("div"));
			for (WebElement d : divs) {
				getUsuario(d);
			}
		}catch(Exception e) {
			return;
		}
	}
	
	/**
	 * Rebuilds the game list. The static jTodosGames is emptied first and a local set is filled.
	 * The local set replaces the static one only if no game raised an error, so a partial scan
	 * leaves it empty and watchJogos skips its check for removed games.
	 */
	private void verificaJogos() {
		try {
			WebElement lobby = driver.findElement(By.id("lobby-games"));
			if(lobby==null) return;
			String style = lobby.getAttribute("style");
			String innerHTML = lobby.getAttribute("innerHTML");
			if(innerHTML==null || (style!=null && style.contains("display: none"))) {
				return;
			}

			List<WebElement> games = lobby.findElements(By.className("lobby-section"));
			
			jTodosGames = new JSONWraper();
			JSONWraper jTodosGames = new JSONWraper();
			boolean teveErro = false;
			for (WebElement g : games) {
				try {
					   /*
					       Game #<id-number> [, Singles] [, Starting] [, Completed] [, In Progress] [, Teams]
					       Watchers if any, in separate line, separated by comma.
					*/
					JSONWraper gi = getGameInfoFromLobby(g);
					// The key is recorded before the filter below, so team, starting and
					// one-player games still count as present.
					jTodosGames.put(gi.getString("key"), true);

					if(gi.getBoolean("teams") 
						|| gi.getBoolean("starting") 
						|| gi.getInt("nPlayers")<2) continue;
					
					String game = gi.getString("game");
					JSONWraper jG = gi.getJSONWrapper("jG");
					if(jG!=null && !(jG.getString("key").equals(gi.getString("key"))) ) {
						System.out.println("Nao é o mesmo ["+gi.getString("key")+" - "+jG.getString("key")+"]");
						jG.put("toDelete", true);
						jG = null;
						gi.remove("jG");						
					}
					// A new game's lobby info object itself becomes the record, stamped with hr0
					// and stored under its key; a known game gets hr1 refreshed instead.
					if(jG==null) {
						System.out.println("Novo #"+game+"  jogos.size()="+jogos.size());
						jG = gi;
						jG.put("hr0", new Date());
						jogos.put(jG.getString("key"),jG);
					}else {
						jG.put("hr1", new Date());						
					}
					jG.put("completed", gi.getBoolean("completed"));
					jG.put("inProgress", gi.getBoolean("inProgress"));
					jG.put("sairam", gi.getString("sairam"));
					jG.put("starting", gi.getBoolean("starting"));
					jG.put("nPlayers", gi.getInt("nPlayers"));
					jG.put("ninguemSaiu", gi.getBoolean("ninguemSaiu"));
					jG.put("alguemSaiu", gi.getBoolean("alguemSaiu"));
					jG.put("todosSairam", gi.getBoolean("todosSairam"));
					// A known game whose lobby HTML matches the stored HTML needs none of the
					// departure bookkeeping below.
					if(gi.has("jG") && gi.getString("innerHTML").equals(jG.getString("innerHTML"))) {
						continue;
					}
					if(gi.getBoolean("completed")) {	
						jG.remove("foto");
						jG.put("jaTeveTodoMundo" ,true);
					}
					if(gi.getBoolean("ninguemSaiu")) {
						jG.remove("hrSaiu");
						jG.remove("foto");
						jG.put("jaTeveTodoMundo" ,true);				
					}else if(gi.getBoolean("alguemSaiu")) {
						if(!jG.has("hrSaiu")) jG.put("hrSaiu", new Date());
					}
				}catch(Exception e) {
					teveErro = true;
				}
			}
			if(!teveErro) Gossiper.jTodosGames = jTodosGames;

		}catch(Exception e) {
			return;
		}
	}
	/**
	 * Reads the name from the element text and the status from the last parenthesised part of its
	 * title, where missing means the player left. It returns null for the bot's own name or any
	 * error. A new name is stored only if the player is present, and an address change sets
	 * toSave. For an unknown player who has left, the record is returned but never stored.
	 */
	public JSONWraper getUsuario(WebElement p) {
		try {
			String usuario = p.getText();
			String ip = p.getAttribute("title");
			if(usuario.equals(USUARIO)) return null;
			ip = Str.rightOfLast(ip, "(");
			ip = Str.leftOf(ip, ")");
			boolean saiu = ip.contains("missing");
			if(!saiu) jTodosPlayers.put(usuario, true);
			JSONWraper jU = usuarios.get(usuario);
			if(jU==null) {
				jU = new JSONWraper()
					.put("usuario",usuario)
					;
				if(!saiu) {
					jU.put("ip",ip)
					.put("hr0", new Date())
					.put("toSave", true)
					;
					usuarios.put(usuario,jU);
				}
			}else {
				if(!saiu && (!jU.getString("ip").equals(ip))) {
					jU.put("ip",ip)
					.put("toSave", true)
					;
					System.out.println("Trocou IP:"+usuario+" | "+ip);					
				}
			}
			jU.put("saiu", saiu);
			jU.put("loop", loop);
			return jU;
		}catch(Exception e) {
			return null;
		}
	}
	/**
	 * Reports whether the lobby element exists and is not hidden; any lookup failure counts as not
	 * visible, which makes loop attempt a login.
	 */
	private boolean temBotaoCriar() {
		try {
			WebElement lobby = driver.findElement(By.id("lobby"));
			if(lobby==null) {
				return false;
			}
			String style = lobby.getAttribute("style");
			if(style==null) style = "";
			// A style of "display: none;" leaves " none;" after display:, which trims to start
			// with none, so the lobby counts as hidden.
			if(style.contains("display:") && Str.rightOf(style, "display:").trim().startsWith("none")) {
				return false;
			}
		}catch(Exception e) {
			return false;
		}
		return true;
	}
	/**
	 * When the login field is present, fills both fields by script and presses Return, then
	 * returns true so loop re-checks the lobby.
	 */
	public boolean fazLogin() throws InterruptedException {
		WebElement loginInput = driver.findElement(By.id("login-form-username"));
		if(loginInput!=null) {
			System.out.println();
			System.out.println(Datetime.nowYYYY_MM_DD_HH_MM_SS()+" Login "+USUARIO);
			System.out.println();
			WebElement passInput = driver.findElement(By.id("login-form-password"));
			js.executeScript("arguments[0].value='"+USUARIO+"';",loginInput);
			js.executeScript("arguments[0].value='"+SENHA+"';",passInput);
			try {
				// If pressing Return fails, login counts as done only when a leave button was
				// found and pressed.
				passInput.sendKeys(Keys.RETURN);	
			}catch(Exception e) {
				Thread.sleep(1000);
				if(!leaveGame()) {	
					System.out.println("Erro no login");
					return false;
				}
			}
			Thread.sleep(1000);
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Presses the leave button and waits half a second. It returns true only when the button was
	 * found and pressed, so callers also use it to test whether a game view was open.
	 */
	public boolean leaveGame() {
		try {
			WebElement leave = driver.findElement(By.id("button-leave-game"));
			if(leave==null) return false;
			leave.sendKeys(Keys.SPACE);
			Tools.sleep(500);
			return true;
		}catch(Exception e) {
			return false;
		}

	}
	
}
