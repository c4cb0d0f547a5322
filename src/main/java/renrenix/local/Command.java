/*
 * Base for request-handling commands. A subclass implements go and fills parametros; setProperties
 * copies each parameter's value from a Properties object by its variable name, and getParametro
 * reads values back by name.
 */
package renrenix.local;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import softlenz.json.JSONWraper;
import softlenz.util.Str;

public abstract class Command {

	public Properties prop = null;
	public Parametro[] parametros = new Parametro[0];

	//	propertiesName: para poder levantar as propriedades
	private String nome;
	
	abstract public Object go(HttpServletRequest request) throws Exception;

	/**
	 * LocalMQTT's listener, reached as LocalMQTT.Listener: declared here, since Servico, which
	 * LocalMQTT extends, implements it.
	 */
	static public interface Listener {
		public JSONWraper getPing();
		public JSONWraper getJ();
	}
	
	public void runAsDaemon() throws Exception {}

	public Command setProperties(Properties prop) {
		// Each parameter looks up its own key, and a missing key passes null to setValor.
		for (Parametro p : getParametros()) {
			String v = prop.getProperty(p.variavel);
			p.setValor(v);
		}
		return this;
	}
	
	public Parametro[] getParametros() {
		return this.parametros;
	}
	
	public int getParametroInt(String s) {
		return Str.strToInt(getParametro(s));
	}

	/**
	 * Matches names without regard to case, and the first match wins. A null or empty value falls
	 * back to valorDefault, so valor "" with default 5 gives "5", and an unknown name gives null.
	 */
	public String getParametro(String variavel) {
		for (Parametro p : getParametros()) {
			if (p.variavel.equalsIgnoreCase(variavel)) {
				return ((p.valor != null && !p.valor.isEmpty()) ? p.valor : p.valorDefault.toString());
			}
		}
		return null;
	}
	
	public Command setNome(String nome) {
		this.nome = nome; return this;
	}
	
	public String getPropertieName() {
		return nome;
	}
	
	public String getClasse() {
		return this.getClass().getName();
	}
}
