/*
 * Drives a Chrome session through a municipal service-invoice web portal to issue and archive
 * invoices, using a REST command service as the source of pending sales and the store for the
 * resulting XML. The constructor opens the browser with downloads sent to dir, then hands control
 * to loopEmitir. Each round of that loop asks getProxima for the next sale, emite fills and signs
 * the invoice form, and loopSalvar with getNNF searches the issued number, downloads its XML and
 * posts it through saveXML. The driver and js fields are shared by every step, and the process
 * ends only through System.exit.
 */
package acquire;

import renrenix.local.Servico;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.simple.parser.ParseException;
import org.openqa.selenium.Alert;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.NoSuchWindowException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.Select;

import softlenz.json.JSONWraper;
import softlenz.util.Datetime;
import softlenz.util.FileUtil;
import softlenz.util.Str;
import softlenz.util.Tools;
import softlenz.util.Util;

public class NFSe {
	/**
	 * Download target for the browser and the folder getNNF scans for invoice XML; the constructor
	 * exits at once when it does not exist.
	 */
	public static File dir = new File("C:\\_\\nfse\\");
	private static final String URL_RENRENIX_CMD = "http://sw1.exemplo.example/rest/renrenix.cmds.SystemCmd/";
	/**
	 * Matches names ending in .xml regardless of case, so getNNF can clear old downloads and
	 * detect the new one.
	 */
	private static final FilenameFilter fileFilter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String name) {
			return name.toLowerCase().endsWith(".xml");
		}
	};
	private WebDriver driver;
	/**
	 * Same object as driver, cast once in the constructor so scripts can scroll elements into view
	 * and clear input values.
	 */
	JavascriptExecutor js;
	public static boolean headless=false;
	/**
	 * Checks fixed driver locations in order and uses the first one found; the two Linux-style
	 * paths also set headless. If none exists, the property stays at whatever value it already
	 * had, which the final line prints.
	 */
	protected static void setDriver() {
		if(new File("C:\\_\\chrome-win64\\chrome.exe").exists()) {
			System.setProperty("webdriver.chrome.driver", "C:\\_\\chromedriver.exe");
			System.setProperty("webdriver.gecko.driver", "C:\\_\\chrome-win64\\chrome.exe");
			System.setProperty("webdriver.edge.driver", "C:\\_\\chrome-win64\\chrome.exe");
		}else if(new File("chromedriver87.exe").exists()) {
			System.setProperty("webdriver.chrome.driver", "chromedriver87.exe");
			System.setProperty("webdriver.gecko.driver", "geckodriver.exe");
			System.setProperty("webdriver.edge.driver", "msedgedriver.exe");
		}else if(new File("chromedriver").exists()) {
			System.setProperty("webdriver.chrome.driver", "chromedriver");
			headless=true;
		}else if(new File("/home/ubuntu/lib/chromedriver").exists()) {
			System.setProperty("webdriver.chrome.driver", "/home/ubuntu/lib/chromedriver");
			headless=true;
		}
		System.out.println("****  chromedriver = "+System.getProperty("webdriver.chrome.driver"));		
	}
	
	static{
		setDriver();
	}
	
	public static void main(String[] args) throws InterruptedException, IOException, ParseException {
		Datetime.setThreadTimezone(TimeZone.getTimeZone("UTC"));
		new NFSe();
	}

	/**
	 * Chrome prefs send downloads to dir without a prompt, which getNNF depends on to find the
	 * XML.
	 */
	public NFSe() throws InterruptedException, IOException, ParseException {
		if(!dir.exists()) {
			System.out.println("Diretorio inexistente: "+dir.toString());
			System.exit(0);
		}
		HashMap<String, Object> chromePrefs = new HashMap<>();
		ChromeOptions options = new ChromeOptions();
		chromePrefs.put("profile.default_content_settings.popups", 0);
		chromePrefs.put("download.default_directory", dir.getAbsolutePath());
		chromePrefs.put("download.prompt_for_download", false);
		chromePrefs.put("safebrowsing.enabled", true);
		
		options.addArguments("--safebrowsing-disable-download-protection");
		options.addArguments("--safebrowsing-disable-extension-blacklist");
		options.addArguments("safebrowsing-disable-extension-blacklist");
		options.addArguments("--remote-allow-origins=*");

		options.setExperimentalOption("prefs", chromePrefs);
		System.out.println("iniciando driver");
		try {
			driver = new ChromeDriver(options);
			System.out.println("driver iniciado");
			js = (JavascriptExecutor) driver;
			// Replacing these window functions keeps page dialogs from blocking the scripted
			// clicks.
			js.executeScript("window.onbeforeunload = function() {};");
			js.executeScript("window.alert = function() {};");
			js.executeScript("window.prompt = function() {};");
		
			// The pages are opened in this order so the operator can install the signing extension
			// and log in with the certificate before the loop starts.
			System.out.println("https://get.webpkiplugin.com/");
			driver.get("https://get.webpkiplugin.com/");
			
			System.out.println("\n\nCLIQUE em USAR no CHROME");
			System.out.println("https://df.issnetonline.com.br/online/Default/Master.aspx");
			driver.get("https://df.issnetonline.com.br/online/Default/Master.aspx");
			
			System.out.println("\n\nUtilize o Certificado Exemplo");
			
			System.out.println("\n\nProssiga até a primeira assinatura e clique em NAO ME PERGUNTAR MAIS");
			
			loopEmitir();
		}catch(Exception e) {
			String msg = ""+e.getMessage();
			if(msg.contains("version")) {
				String version = Str.between(msg, "Current browser version is ", " ");
				System.out.println("\n\nVersão do Chrome: "+version);
				downloadChromeDriver(version);
			}
			throw e;
		}
	}


	/**
	 * Scans the published list of known-good versions for an exact match on the version string and
	 * picks its win64 chromedriver URL. The zip is saved to a fixed path and the JVM exits so the
	 * driver can be replaced; with no match it only prints a message and returns.
	 */
	private void downloadChromeDriver(String version) throws MalformedURLException, IOException, UnsupportedEncodingException {
		InputStream is;
		URL url = new URL("https://googlechromelabs.github.io/chrome-for-testing/known-good-versions-with-downloads.json");
		System.out.println("Buscando versoes: "+url);
		is = url.openStream();
		String s = FileUtil.loadStringInputStream(is, "UTF-8");
		is.close();
		JSONWraper j = new JSONWraper(s);
		JSONArray jVV = j.getJSONArray("versions");

		for(Object o:jVV) {
			JSONWraper jV = new JSONWraper(o);
			if(jV.getString("version").equals(version)) {
				JSONArray jUU  = jV.getJSONWrapper("downloads").getJSONArray("chromedriver");
				for(Object o2:jUU) {
					JSONWraper jU = new JSONWraper(o2);
					if(jU.getString("platform").equals("win64")) {
						url = new URL(jU.getString("url"));
						System.out.println("\n\nBaixando nova versão do Chrome Driver:\n\n"+url);
						is = url.openStream();
						byte[] bytes = FileUtil.loadBinInputStream(is);
						FileUtil.saveBinFile("c:\\_\\chromedriver.zip", bytes);
						System.out.println("\n\nc:\\_\\chromedriver.zip");
						is.close();
						System.exit(0);
					}
				}
			}
		}
		System.out.println("Não encontrou versao: "+version);
	}

	/**
	 * Saves invoices n0 through n1 inclusive, reloading the page and reopening the menu for each
	 * one because getNNF leaves the browser inside the search frame.
	 */
	public void loopSalvar(final int n0, int n1) throws InterruptedException {
		for(int nnf=n0;nnf<=n1;nnf++) {
			try {
				WebElement b0, b1;
				driver.switchTo().defaultContent();
				driver.navigate().refresh();
				WebElement body = driver.findElement(By.tagName("body"));
				try {
					b0 = body.findElement(By.id("menu-toggle"));
				}catch(Exception e) {
					System.out.println("LOGIN ************************");
					b0 = body.findElement(By.id("btnAcionaCertificado"));
					b0.click();
					Tools.sleep(10000);
					nnf--;
					continue;
				}
				WebElement wrapper = body.findElement(By.id("wrapper"));
				String s = wrapper.getAttribute("class");
				// The side menu is open only when wrapper carries the toggled class, so the toggle
				// is clicked only when it is absent to avoid closing it.
				if(!s.contains("toggled")) {
					b0.click();
					Tools.sleep(1000);
				}
				b1 = body.findElement(By.xpath("//span[text()='Nota Eletrônica']"));
				b1=b1.findElement(By.xpath("./.."));
				WebElement li = b1.findElement(By.xpath("./.."));
				WebElement ul = li.findElement(By.tagName("ul"));
				s = ul.getAttribute("style");
				// The submenu under the Nota Eletrônica entry is hidden with an inline display:
				// none until its parent link is clicked.
				if(s.contains("display: none")){
					js.executeScript("arguments[0].scrollIntoView(true);", b1);
					b1.click();
					Tools.sleep(1000);
				}
				WebElement b2 = ul.findElement(By.className("rtMid"));
				b2.click();
				getNNF(nnf);
				Tools.sleep(1000);
			}catch(NoSuchWindowException e) {
				e.printStackTrace();
				System.out.println("\n\nFINALIZANDO\n\n");
				System.exit(0);		
			}catch(Exception e) {
				e.printStackTrace();
				Thread.sleep(1000);
				return;
			}
		}
	}

	/**
	 * Runs until the JVM exits: each pass reopens the menu, enters the issue form through the
	 * rtTop item, and saves the invoice that emite reports. A zero from emite means nothing to
	 * save; other exceptions are printed and the pass is retried.
	 */
	public void loopEmitir() throws InterruptedException {
		while(true) {
			try {
				WebElement b0, b1;
				driver.switchTo().defaultContent();
				driver.navigate().refresh();
				WebElement body = driver.findElement(By.tagName("body"));
				try {
					b0 = body.findElement(By.id("menu-toggle"));
				}catch(Exception e) {
					System.out.println("LOGIN ************************");
					b0 = body.findElement(By.id("btnAcionaCertificado"));
					b0.click();
					Tools.sleep(10000);
					continue;
				}
				WebElement wrapper = body.findElement(By.id("wrapper"));
				String s = wrapper.getAttribute("class");
				if(!s.contains("toggled")) {
					js.executeScript("window.scrollTo(0,0);");
					b0.click();
					Tools.sleep(1000);
				}
				b1 = body.findElement(By.xpath("//span[text()='Nota Eletrônica']"));
				b1=b1.findElement(By.xpath("./.."));
				WebElement li = b1.findElement(By.xpath("./.."));
				WebElement ul = li.findElement(By.tagName("ul"));
				s = ul.getAttribute("style");
				if(s.contains("display: none")){
					b1.click();
					Tools.sleep(1000);
				}

				WebElement b2 = ul.findElement(By.className("rtTop"));
				b2.click();

				Tools.sleep(1000);
				int nnf = emite();
				// Saves exactly one invoice; for a newly issued invoice this is the number
				// predicted in emite.
				if(nnf>0) loopSalvar(nnf, nnf);
				Tools.sleep(1000);
			}catch(NoSuchWindowException e) {
				e.printStackTrace();
				System.out.println("\n\nFINALIZANDO\n\n");
				System.exit(0);		
			}catch(Exception e) {
				e.printStackTrace();
				Thread.sleep(1000);
			}
		}
	}

	/**
	 * Issues one invoice for the next pending sale and returns the invoice number to save, or 0
	 * when the client must first be registered. With no next sale, getProxima's null or an empty
	 * object ends the program.
	 */
	public int emite(){
		JSONWraper j = getProxima();
		if(j==null || j.isEmpty()) {
			System.out.println("Acabou");
			System.exit(0);			
		}
		String desc = j.getString("vd_mesadesc"), cnpj=j.getString("cli_cpf"), nome=j.getString("cli_nome"),
				cep=j.getString("cli_cep"), numero=j.getString("cli_numero"), endereco = j.getString("cli_endereco");
		double valor = j.getDouble("vd_vrpagamentos");
		int vd = j.getInt("vd");
		int nnf=0;
		System.out.println("--------------------------");
		System.out.println("Vd:"+vd);
		System.out.println(desc);
		System.out.println(nome);
		System.out.println("cnpj: "+cnpj);
		System.out.println("cep: "+cep);
		System.out.println("endereco: "+endereco);
		System.out.println("numero: "+numero);
		System.out.println(Str.money("R$", valor));

		WebElement iF = driver.findElement(By.id("iframe"));
		driver.switchTo().frame(iF);

		WebElement body = driver.findElement(By.tagName("body"));
		WebElement inp = body.findElement(By.id("lblUltimaNota"));
		String s = inp.getText();
		// Compares the portal's last issued number with the last one the server knows. For
		// example, with the portal at 42 and the server at 41, invoice 42 is returned unsaved and
		// no form is filled; with both at 41 the form is filled and 42 is returned as the expected
		// new number.
		nnf=Str.strToInt(s);
		// the last note on the site is newer than the last one saved: save it first
		if(nnf>j.getInt("nf_nnf")) {
			System.out.println("NF nao salva: "+nnf);
			return nnf;
		}else nnf++;

		WebElement inp1 = body.findElement(By.id("txtCpfCnpj"));
		js.executeScript("arguments[0].scrollIntoView(true);", inp1);
		// sendKeys appends to existing text, so each field is first emptied through a script.
		js.executeScript("arguments[0].value='';", inp1);
		inp1.sendKeys(Str.onlyDigits(cnpj));
		// The TAB leaves the field so the page looks up the client; the 3 s wait lets that finish
		// before the body is searched again.
		inp1.sendKeys(Keys.TAB);
		Tools.sleep(3000);
		body = driver.findElement(By.tagName("body"));
		try {
			// A dialog asking to register the client means the number is unknown to the portal; 0
			// tells loopEmitir to skip saving.
			WebElement div = body.findElement(By.className("bootbox-body"));
			if(div.getText().contains("Deseja cadastrá-lo agora?")) {
				System.out.println("CADASTRAR ******* ");
				return 0;
			}
		}catch(Exception e) {}
		String email = j.getString("cli_email");
		if(email.isEmpty()) email=j.getString("EMAIL_RESUMO_FINANCEIRO");
		if(!email.isEmpty()) {
			String[] parts = email.split("[,|\\s]");
			email="";
			for(String s1:parts) {
				if(!s1.isEmpty()) {
					if(!Tools.isEMail(s1))System.out.println("email inválido:"+s1);
					else if(!s1.contains(".exemplo@mail.example")) {
						email=s1;
						break;
					}
				}
			}
		}
		if(!email.isEmpty()) {
			body = driver.findElement(By.tagName("body"));
			try {
				WebElement inp2 = body.findElement(By.id("txtEmail"));
				String e2=inp2.getAttribute("value");
				System.out.println(e2+" "+email);
				// The address the portal fills in is kept unless it is empty, has the excluded
				// suffix, or is not contained in the chosen address.
				if(e2.isEmpty() || e2.contains(".exemplo@mail.example") ||!email.contains(e2)) {	
					js.executeScript("arguments[0].scrollIntoView(true);", inp2);
					js.executeScript("arguments[0].value='';", inp2);
					inp2.sendKeys(email);
					inp2.sendKeys(Keys.TAB);
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		// body is fetched again after steps that change the page so later lookups run against the
		// current document.
		body = driver.findElement(By.tagName("body"));	
		WebElement inp2 = body.findElement(By.id("txtDescServicos"));	
		js.executeScript("arguments[0].scrollIntoView(true);", inp2);
		js.executeScript("arguments[0].value='';", inp2);
		inp2.sendKeys("Sistema Exemplo vd #"+vd);
		inp2.sendKeys(Keys.TAB);
		
		WebElement inp3 = body.findElement(By.id("txtInformacoesComplementares"));
		js.executeScript("arguments[0].scrollIntoView(true);", inp3);
		js.executeScript("arguments[0].value='';", inp3);
		inp3.sendKeys(desc);
		inp3.sendKeys(Keys.TAB);	

		WebElement inp4 = body.findElement(By.id("ddllistaitemservico"));	
		js.executeScript("arguments[0].scrollIntoView(true);", inp4);
		Select sel = new Select(inp4); 
		// Always picks the option at index 3, the fourth entry in the service item list.
		sel.selectByIndex(3);
		Tools.sleep(2000);
		
		body = driver.findElement(By.tagName("body"));	
		WebElement inp5 = body.findElement(By.id("txtAliq"));	
		js.executeScript("arguments[0].scrollIntoView(true);", inp5);
		js.executeScript("arguments[0].value='';", inp5);
		inp5.sendKeys("2");
		inp5.sendKeys(Keys.TAB);
		Tools.sleep(2000);
		
		body = driver.findElement(By.tagName("body"));	
		WebElement inp6 = body.findElement(By.id("txtTotal"));	
		js.executeScript("arguments[0].scrollIntoView(true);", inp6);
		js.executeScript("arguments[0].value='';", inp6);
		// The total is typed as an integer number of cents: valor 12.34 becomes 1234 after
		// multiplying by 100 and Util.round0.
		int v=Util.round0(valor*100);
		inp6.sendKeys(""+v);
		inp6.sendKeys(Keys.TAB);
		Tools.sleep(2000);
		
		body = driver.findElement(By.tagName("body"));	
		// Signing with the send-email button is used when the page offers it; otherwise the plain
		// sign button is clicked.
		List<WebElement> found = body.findElements(By.id("btnAssinarEnviarEmail"));
		WebElement inp7 = found.isEmpty() ? null : found.get(0);	
		if(inp7==null){
			inp7 = body.findElement(By.id("btnAssinar"));	
		}
		js.executeScript("arguments[0].scrollIntoView(true);", inp7);
		inp7.click();
		Tools.sleep(2000);
		
		body = driver.findElement(By.tagName("body"));	
		WebElement inp8 = body.findElement(By.id("btnAssinaCert"));	
		js.executeScript("arguments[0].scrollIntoView(true);", inp8);
		inp8.click();
		Tools.sleep(3000);
		escolheCertificado();
		Tools.sleep(3000);
		// A confirmation alert is accepted; when switching fails, the exception message and page
		// HTML are printed for the operator.
		try{
			Alert x=driver.switchTo().alert();
			if(x!=null) {
				x.accept();
			}else {
				System.out.println("sem alert");
				body = driver.findElement(By.tagName("body"));
				System.out.println(body.getText());
				System.out.println(email);
			}
		}catch(Exception e) {
			System.out.println(e.getMessage());
			body = driver.findElement(By.tagName("body"));
			System.out.println(body.getAttribute("innerHTML"));
			System.out.println(email);
		}

		Tools.sleep(2000);
		return nnf;
	}

	/**
	 * True until the first certificate choice, which then gets an extra 10 s for the operator to
	 * accept the browser prompt.
	 */
	static private boolean primeira = true;
	
	/**
	 * Selects the signing certificate by its exact visible text in the certificados list and
	 * confirms with btnGravarAssinado.
	 */
	private void escolheCertificado() {
		WebElement body = driver.findElement(By.tagName("body"));
		Select sel = new Select(driver.findElement(By.name("certificados"))); 
		sel.selectByVisibleText("EXEMPLO SISTEMAS LTDA:00000000000000 (emitido por AC DIGITALSIGN RFB G3)");
		WebElement inp = body.findElement(By.id("btnGravarAssinado"));
	 	js.executeScript("arguments[0].scrollIntoView(true);", inp);
		inp.click();
		if(primeira) {
			System.out.println("\n\nACEITE\n\n\n");
			Tools.sleep(10000);
			primeira = false;			
		}			
	}

	/**
	 * Searches the portal for one invoice number, downloads its XML and posts it with the row's
	 * value, date and client digits to saveXML. The method returns null on every path, so callers
	 * use it only for its effect.
	 */
	public JSONWraper getNNF(int nnf) throws IOException {
		File[] ff = dir.listFiles(fileFilter);
		// Deleting earlier XML files first means the single file counted later must be the
		// download for this invoice.
		for(File f:ff) f.delete();

		driver.switchTo().defaultContent();
		WebElement iF = driver.findElement(By.id("iframe"));
		driver.switchTo().frame(iF);
		WebElement body = driver.findElement(By.tagName("body"));
		WebElement inp = body.findElement(By.id("txtNumIni"));
		js.executeScript("arguments[0].scrollIntoView(true);", inp);
		js.executeScript("arguments[0].value='';", inp);
		inp.sendKeys(""+nnf);
		inp.sendKeys(Keys.TAB);
		WebElement inp1 = body.findElement(By.id("txtNumFinal"));
		js.executeScript("arguments[0].scrollIntoView(true);", inp1);
		js.executeScript("arguments[0].value='';", inp1);
		inp1.sendKeys(""+nnf);
		inp1.sendKeys(Keys.TAB);
		WebElement inp2 = body.findElement(By.id("btnLocalizar2"));
		inp2.click();
		Tools.sleep(3000);
		body = driver.findElement(By.tagName("body"));
		WebElement tbody = body.findElement(By.tagName("tbody"));
		List<WebElement> tt = tbody.findElements(By.tagName("tr"));
		// A successful search is expected to yield exactly three rows, with the invoice in the
		// second; any other count is treated as not found.
		if(tt.size()!=3) {
			System.out.println("NADA ENCONTRADO");
			return null;
		}	
		WebElement tr = tt.get(1);
		tt = tr.findElements(By.tagName("td"));
		// Columns used: 0 invoice number, 1 value, 5 date text, 6 client document reduced to
		// digits.
		int nnf2 = Str.strToInt(tt.get(0).getText());
		if(nnf!=nnf2) {
			System.out.println("NAO EH "+nnf+" - "+nnf2);
			return null;			
		}
		String s = tt.get(1).getText();
		double valor = Str.strToDouble(s);
		s = tt.get(5).getText();
		String d = s;
		s = tt.get(6).getText();
		String cnpj = Str.onlyDigits(s);
		s = tt.get(7).getAttribute("title");
		WebElement inp3 = tr.findElement(By.className("nc-file-code"));
		js.executeScript("arguments[0].scrollIntoView(true);", inp3);
		inp3.click();
		// waits up to 30 s for the download
		for(int i=0;i<30 && (ff = dir.listFiles(fileFilter)).length!=1;i++) Tools.sleep(1000);
		if(ff.length==1) {
			String xml = FileUtil.loadTextFile(ff[0]);
			saveXML(nnf, cnpj, valor, d, xml);
		}
		return null;
	}	

	/**
	 * Posts the XML as the raw request body with the sale and invoice numbers as query parameters;
	 * a 200 reply is parsed as JSON and printed, and errors are only printed.
	 */
	private void saveNF(int vd, int nnf, String xml) {
		CloseableHttpClient client = Servico.getHttpClient(60);
		String url = URL_RENRENIX_CMD+"saveNFS?vd="+vd+"&"+"nf_nnf"+"="+nnf;
		HttpPost post = new HttpPost(url);
		post.setHeader("charset", "UTF-8");	
		HttpEntity entity = new ByteArrayEntity(xml.getBytes());
		post.setEntity(entity);
		try{
			CloseableHttpResponse response = client.execute(post);
			entity = response.getEntity();
			String responseBody = EntityUtils.toString(entity);
			if(response.getStatusLine().getStatusCode()==200){
				JSONWraper j = new JSONWraper(responseBody);
				System.out.println("Salvo "+j.toString());
			}
		}catch(Exception e){
			System.out.println(e.getMessage());
		}			
	}

	/**
	 * Only the date is URL-encoded; the number and digits need no encoding and the value is
	 * written in Java's double form, so 1234.5 becomes nf_vrtotal=1234.5. A 200 reply is parsed as
	 * JSON and printed, and exceptions are only printed.
	 */
	private void saveXML(int nnf, String cnpj, double valor, String d, String xml) {
		CloseableHttpClient client = Servico.getHttpClient(60);
		String url = URL_RENRENIX_CMD+"saveNfseXML?"+"nf_nnf"+"="+nnf+"&"+
				"cli_cpf"+"="+cnpj+"&"+"nf_vrtotal"+"="+valor +"&"+"nf_dtcontabil"+"="+URLEncoder.encode(d, StandardCharsets.UTF_8);
		HttpPost post = new HttpPost(url);
		post.setHeader("charset", "UTF-8");	
		HttpEntity entity = new ByteArrayEntity(xml.getBytes());
		post.setEntity(entity);
		try{
			CloseableHttpResponse response = client.execute(post);
			entity = response.getEntity();
			String responseBody = EntityUtils.toString(entity);
			if(response.getStatusLine().getStatusCode()==200){
				JSONWraper j = new JSONWraper(responseBody);
				System.out.println("Beleza "+j.toString());
			}
		}catch(Exception e){
			System.out.println(e.getMessage());
		}			
	}

	/**
	 * Fetches the next pending sale as JSON; a non-200 status or any exception yields null, which
	 * emite treats as no more work.
	 */
	private JSONWraper getProxima() {
		CloseableHttpClient client = Servico.getHttpClient(60);
		HttpGet get = new HttpGet(URL_RENRENIX_CMD+"getProximaNFS");
		get.setHeader("charset", "UTF-8");	
		try{
			CloseableHttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			String responseBody = EntityUtils.toString(entity);
			if(response.getStatusLine().getStatusCode()!=200){
				return null;
			}
			return new JSONWraper(responseBody);
		}catch(Exception e){
			System.out.println(e.getMessage());
			return null;
		}					
	}

}
