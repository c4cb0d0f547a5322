package acquire;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;

import softlenz.util.Datetime;

public class KeepVampBusy {

	private static final String SENHA = "PASSWORD_PLACEHOLDER";
	private static final String USUARIO_KEEP_BUSY = "IdleHelper";
	private WebDriver driver;
	// com o jsexecutor conseguimos usar recursos javascript na página
	JavascriptExecutor js;	
	static public String profileDir = "acquireKVB-chrome-profile";
	public static boolean headless = false;
	
	static {
		setDriver();
	}
	
	/**
	 * seta o endereco do chromedriver
	 * Chrome: https://sites.google.com/a/chromium.org/chromedriver/downloads
	 * No linux faça: sudo apt-get install chromium-chromedriver
	 * No Mac:          brew install chromedriver
	 * Para MS Edge: https://developer.microsoft.com/pt-br/microsoft-edge/tools/webdriver/
	 */
	protected static void setDriver() {
		// chromedriver para windows
		if (new File("C:\\_\\chromedriver85.exe").exists()) {
			System.setProperty("webdriver.chrome.driver", "C:\\_\\chromedriver85.exe");
			System.setProperty("webdriver.gecko.driver", "C:\\_\\geckodriver.exe");
			System.setProperty("webdriver.edge.driver", "C:\\_\\msedgedriver.exe"); 
			// Only this path and the ubuntu path override profileDir; otherwise the relative
			// default is used.
			profileDir = "C:\\_\\acquireKVB-chrome-profile";
		
		// ou na pasta do projeto
		} else if (new File("chromedriver85.exe").exists()) {
			System.setProperty("webdriver.chrome.driver", "chromedriver85.exe");
			System.setProperty("webdriver.gecko.driver", "geckodriver.exe");
			System.setProperty("webdriver.edge.driver", "msedgedriver.exe"); 
			
		} else {
			// no linux
			if (new File("chromedriver").exists()) {
				System.setProperty("webdriver.chrome.driver", "chromedriver");
				headless = true;
			// no linux -- ubuntu
			} else if (new File("/home/ubuntu/lib/chromedriver").exists()) {
				System.setProperty("webdriver.chrome.driver", "/home/ubuntu/lib/chromedriver");
				profileDir = "/home/ubuntu/lib/acquire2-chrome-profile";
				headless = true;
			}
		}
		System.out.println("****  chromedriver = "+System.getProperty("webdriver.chrome.driver"));
	}
	
	public static void main(String[] args) throws InterruptedException, IOException {
		
		new KeepVampBusy();
	}
	
	public KeepVampBusy() throws InterruptedException, IOException {
		File f = new File(profileDir);
		if (!f.exists())
			Files.createDirectories(f.toPath());
		
		ChromeOptions options = new ChromeOptions();
		if (headless) {
			System.out.println("headless");
			options.addArguments("--headless");
		}
		// Chrome keeps its profile in this directory, so state persists across runs.
		options.addArguments("user-data-dir="+f.getAbsolutePath()); 
		System.out.println("user-data-dir="+f.getAbsolutePath());
		System.out.println("iniciando driver");
		driver = new ChromeDriver(options);
		System.out.println("driver iniciado");
		
		js = (JavascriptExecutor) driver;
		System.out.println("navegando para o acquire");
		driver.get("https://acquire.example/");
		js.executeScript("window.onbeforeunload = function() {};"); // desabilita mensagem de confirmação para sair da página
		// desativa alert/prompt
		js.executeScript("window.alert = function() {};");
		js.executeScript("window.prompt = function() {};");
		
		loop();
		driver.quit();
	}

	public void loop() throws InterruptedException {
		
		// 100 é a quantidade máxima de vezes que ele tenta manter-se ocupado
		int c = 0;
		while (true) {
			
			try {
				// The counter also advances on passes that threw, so at most 99 passes run before
				// the method returns, whether they succeeded or not.
				if (++c >= 100) {
					return;
				}
				
				List<WebElement> found = driver.findElements(By.id("button-create-game"));
				WebElement create = found.isEmpty() ? null : found.get(0);
								
				if (create != null && create.isDisplayed()) {  
	            	create.click();
	            	// Up to three leave attempts follow each create, 100 ms then 200 ms apart, so
	            	// about 300 ms is spent before giving up.
	            	if (!leaveGame()) { // espera um pouco e tenta sair do jogo
		    			Thread.sleep(100);
		            	if (!leaveGame()) { // espera mais um pouco e tenta sair do jogo
			    			Thread.sleep(200);
			            	if (!leaveGame()) // se não conseguiu sair do jogo, avisa
			            		System.out.println("Não conseguiu deixar o jogo");
		            	}
	            	}
	            } else { // se não conseguir 'create a new not-started game', faz login
	            	fazLogin(); 
	            }
			} catch (Exception e) {
				e.printStackTrace();
				// Pausing 2 s after any failure keeps a broken page from spinning the loop; the
				// pass still counts toward the limit.
				Thread.sleep(2000);
			}	
        }
	}
	

	public boolean fazLogin() throws InterruptedException {
		
		try {
			WebElement uInput = driver.findElement(By.id("login-form-username"));
			if (uInput == null)
				return false;
					
			System.out.println();
			System.out.println(Datetime.nowYYYY_MM_DD_HH_MM_SS()+" Login "+USUARIO_KEEP_BUSY);
			System.out.println();
			
			WebElement pInput = driver.findElement(By.id("login-form-password"));
			
			js.executeScript("arguments[0].value='"+USUARIO_KEEP_BUSY+"';", uInput);
			js.executeScript("arguments[0].value='"+SENHA+"';", pInput);

			try {
				// botão de envio do formulário de login
				driver.findElement(By.cssSelector("#login-form > input:nth-child(3)")).click(); 
			}	catch (Exception e) {
				// If the submit button is missing, the page may already be inside a game; leaving
				// it counts as a successful login.
				Thread.sleep(1000);
				
		    	if (!leaveGame()) { // espera um pouco e tenta sair do jogo
        			System.out.println("Erro no login");
        			return false;
		    	}
			}

			Thread.sleep(1000);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	
		
	}
	
	/**
	 * Any exception yields false, so callers treat a missing leave button the same as a failed
	 * leave.
	 */
	public boolean leaveGame() {
		try {
	        WebElement leave = driver.findElement(By.id("button-leave-game"));
	        
	        if (leave == null)
	        	return false;
	        
	        leave.click();
	        return true;
		} catch (Exception e) {
			return false;
		}
	}
}
