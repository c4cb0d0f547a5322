/*
 * Holds one agent row keyed by agt, with column names in F and setters that return the same object
 * so calls can chain. getTopic joins agt, token and, when emp is positive, the emp token into one
 * slash-separated string. The two time setters stamp the clock time of the call, not of any later
 * save.
 */
package renrenix.entities;

import java.util.Date;

import softlenz.db2.Entity;
import softlenz.db2.PK;
import softlenz.json.JSONWraper;

@PK(columns = {"agt"})
public class Agente extends Entity<Agente> {
	
	public static class F {
		public static final String AGT = "agt";
		public static final String CONFIG = "agt_config";
		public static final String HR_CRIACAO = "agt_hrcriacao";
		public static final String HR_ULTIMA = "agt_hrultima";
		public static final String COMPUTADOR = "agt_computador";
		public static final String TOKEN = "agt_token";
		public static final String VERSAO = "agt_versao";
		public static final String URL = "agt_url";
		
		public static final String _PRINTERS = "_printers";
		public static final String _COMMS = "_comms";
		public static final String _FILE = "_file";
		public static final String _HOST = "_host";
		public static final String _EXCEPTION = "_exception";
	}
	
	public Agente() {
	}
	
	// clearChanged runs after setAgt on the same object, so the key is already set when the change
	// state is cleared.
	public Agente(int agt) {
		setAgt(agt).clearChanged();
	}
	
	public Agente setEmp(int i) {
		this.set("emp", i);
		return this;
	}
	
	// Builds a new wrapper from the stored agt_config text on each call; setConfig takes that text
	// as a plain string.
	public JSONWraper getConfig() {
		return new JSONWraper(this.getString(F.CONFIG));
	}
	
	
	public Agente setToken(String s) {
		return setEmptyIsNull(F.TOKEN, s, 10);
	}
	
	
	public Agente setVersao(String s) {
		return setEmptyIsNull(F.VERSAO, s, 10);
	}
	
	public String getToken() {
		return this.getString(F.TOKEN);
	}
	
	public Agente setHrUltima() {
		return set(F.HR_ULTIMA, new Date());
	}
	
	
	public Agente setHrCriacao() {
		return set(F.HR_CRIACAO, new Date());
	}
	
	
	public Agente setConfig(String s) {
		return set(F.CONFIG, s);
	}
	
	
	public Agente setComputador(String s) {
		return setEmptyIsNull(F.COMPUTADOR, s, 100);
	}
	
	public int getEmp() {
		return this.getInt("emp");
	}
	
	public int getAgt() {
		return this.getInt(F.AGT);
	}
	
	public Agente setUrl(String s) {
		return setEmptyIsNull(F.URL, s, 100);
	}
	
	public String getComputador() {
		return this.getString(F.COMPUTADOR);
	}

	// Example: agt 5, token abc and emp 0 give agt/5_abc; with emp 3 and emp_token xyz the same
	// row gives xyz/e3/agt/5_abc. A null token is written as the text null by string
	// concatenation.
	public String getTopic() {
		String s = "agt/"+this.getAgt()+"_"+this.getToken();
		if (this.getEmp() > 0) {
			s = this.getEmpToken()+"/e"+this.getEmp()+"/"+s;
		}
		return s;
	}

	public String getEmpToken() {
		return this.getString("emp_token");
	}
	
	public Agente setAgt(int i) {
		return this.set0IsNull("agt", i);
	}

}
