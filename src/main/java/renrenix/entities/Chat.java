/*
 * Maps one chat conversation row to typed accessors, each reading or writing a column by its
 * literal name through the inherited Entity get/set helpers. Two text columns, cht_cookies and
 * cht_dados, hold JSON: every read parses the stored string into a fresh JSONWraper, and every
 * write edits that copy and stores its toString() back into the column. No parsed object is kept
 * between calls, so a change made on a wrapper from getCookies or getDados stays out of the entity
 * unless it goes through setCookie or setDado. A one-letter platform code in cht_plataforma drives
 * the is* checks and the folder name used by getFotoS3BaseKey.
 */
package renrenix.entities;

import java.util.Date;

import org.json.JSONArray;

import softlenz.db2.Entity;
import softlenz.db2.PK;
import softlenz.json.JSONWraper;
import softlenz.util.Datetime;
import softlenz.util.Str;

/**
 * The key is the single column cht, marked autoIncrement, whereas ChatMensagem and Cliente below
 * use two-column keys without that flag.
 */
@PK(columns={"cht"},autoIncrement=true)
public class Chat extends Entity<Chat> {

	// Column-name constants matching the literals used by the accessors; the accessors do not
	// reference them, so renaming a column means editing both places. HR_BEMVINDO maps to
	// "cht_benvindo", the column used by fezBemvindoGulaHUB and setHrBenvindo.
	public static class F{
		public static final String CHT = "cht";
		public static final String PLATAFORMA = "cht_plataforma";
		public static final String ID = "cht_id";		
		public static final String FLUXO = "cht_fluxo";
		public static final String FONE_A = "cht_fonea";
		public static final String FONE_B = "cht_foneb";
		public static final String NOME = "cht_nome";
		public static final String HR_INICIO = "cht_hrinicio";
		public static final String HR_ULTIMA = "cht_hrultima";
		public static final String COOKIES = "cht_cookies";
		public static final String DADOS = "cht_dados";
		public static final String FOTO = "cht_foto";
		public static final String CPF = "cht_cpf";
		public static final String EMAIL = "cht_email";
		public static final String HR_BEMVINDO = "cht_benvindo";		
	}
	
	public Chat() {
		super();
	}
	
	// clearChanged runs after setCht, so the key assigned here is not left among whatever changes
	// the base Entity tracks for this object.
	public Chat(int cht) {
		super();
		this.setCht(cht);
		this.clearChanged();
	}
	
	public Chat setEmp(int		emp)	{	return this.set0IsNull("emp",emp); 	}

	public Chat setCht(int		cht)	{	return this.set0IsNull("cht",cht); 	}

	// Both phone columns pass 45 as the third argument, the same figure setNome uses.
	public Chat setFoneB(String	foneb)	{	return this.setEmptyIsNull("cht_foneb",foneb,45); 	}

	public Chat setFoneA(String	fonea)	{	return this.setEmptyIsNull("cht_fonea",fonea,45); 	}
	
	// The name goes through Str.noStrangeChars before storage; getFotoS3BaseKey later filters the
	// stored value further.
	public Chat setNome(String	nome)	{	return this.setEmptyIsNull("cht_nome",Str.noStrangeChars(nome),45); 	}

	public Chat setHrUltima(String	hrultima)	{	return this.setEmptyIsNull("cht_hrultima",hrultima); 	}
	
	// Stamps the current time into cht_hrinicio, which getHrInclusao reads back.
	public Chat setHrInicio(){	return this.set("cht_hrinicio",new Date()); }
	
	public String getFoneA() { return this.getString("cht_fonea"); }
	public String getFoneB() { return this.getString("cht_foneb"); }
	
	// The String overload above writes the same cht_hrultima column through setEmptyIsNull, while
	// this one uses plain set with a Date.
	public Chat setHrUltima(Date dt) { return this.set("cht_hrultima",dt); }
	public Chat setHrUltima(){	return this.setHrUltima(new Date()); }
	
	public int getEmp() { return this.getInt("emp"); }
	public String getNome() { return this.getString("cht_nome"); }
	public int getCht() { return this.getInt("cht"); }
	public Date getHrInclusao() {return this.getDate("cht_hrinicio"); }
	
	public int getCon() { return this.getInt("con"); }
	public Chat setCon(int		con)	{	return this.set0IsNull("con",con); 	}
	
	public String getId()			{ return this.getString("cht_id"); }
	public Chat setFluxo(String		fluxo)	{	return this.setEmptyIsNull("cht_fluxo",fluxo); }
	public Chat setId(String		id)		{	return this.setEmptyIsNull("cht_id",id); 	}
	// The numeric overload writes the same cht_id column as the String one, through set0IsNull
	// instead of setEmptyIsNull.
	public Chat setId(long		id)		{	return this.set0IsNull("cht_id",id); 	}
	public Chat setTelegram()			{	return this.setEmptyIsNull("cht_plataforma","T"); } 
	// Stores "G", the code isGupshup tests and getNomePlataforma turns into "GulaHUB".
	public Chat setGupship()			{	return this.setEmptyIsNull("cht_plataforma","G"); }
	public Chat setZap()				{	return this.setEmptyIsNull("cht_plataforma","Z"); }
	// "S" has no case in getNomePlataforma, so an SMS chat falls to the default label "ChatBot-S".
	public Chat setSms()				{	return this.setEmptyIsNull("cht_plataforma","S"); }
	
	public int getUsr() { return this.getInt("usr"); }
	public Chat setUsr(int		usr){	return this.set0IsNull("usr",usr); }
	
	public Chat setVd(int		vd)	{	return this.set0IsNull("vd",vd); 	}
	public int getVd() { return this.getInt("vd"); }
	
	
	// Builds a new wrapper from the column text on every call, so hasCookie, getIntCookie and
	// getCookie each parse the full JSON again.
	public JSONWraper getCookies() { return new JSONWraper(this.getString("cht_cookies")); }
	
	public boolean hasCookie(String key) {
		JSONWraper j = this.getCookies();
		return j.has(key);
	}
	
	public int getIntCookie(String key) {
		return this.getCookies().getInt(key);
	}
	
	public String getCookie(String key) {
		return this.getCookies().getString(key);
	}
	
	// Null removes the key; Integer is checked before Number so integers stay integral, while
	// other numbers such as a Long 5 are stored as the double 5.0. Dates are stored as formatted
	// text, so getCookie later returns that text rather than a Date. Values of any other type are
	// not stored, yet the column is still rewritten with the unchanged JSON.
	public Chat setCookie(String key, Object valor) {
		JSONWraper j = this.getCookies();
		if (valor==null) {
			if (j.has(key)) j.remove(key);
		}
		else if (valor instanceof Integer) j.put(key, ((Integer) valor).intValue());
		else if (valor instanceof Date) 	j.put(key,Datetime.toStr_DD_MM_YYYY_HH_MM_SS((Date) valor));
		else if (valor instanceof Number) j.put(key, ((Number) valor).doubleValue());
		else if (valor instanceof String) j.put(key, (String)valor);
		else if (valor instanceof Boolean) j.put(key, ((Boolean)valor).booleanValue());
				
		this.set("cht_cookies",j.toString());
		return this;
	}

	
	
// Same fresh-parse pattern as getCookies, over the cht_dados column.
public JSONWraper getDados() { return new JSONWraper(this.getString("cht_dados")); }	
	
	public String getDado(String key) { return this.getDados().getString(key); }
	public JSONArray getDadoArray(String key) { return this.getDados().getJSONArray(key); }
	
	
	// Differs from setCookie: a Date goes to the wrapper unformatted, JSONWraper arrays are put as
	// arrays, and every remaining type, including String and Boolean, is stored through
	// toString(). A Boolean true therefore becomes the text "true".
	public Chat setDado(String key, Object valor) {
		JSONWraper j = this.getDados();
		if (valor==null) {
			if (j.has(key)) j.remove(key);
		}
		else if (valor instanceof Integer) 				j.put(key, ((Integer) valor).intValue());
		else if (valor instanceof Date) 				j.put(key, (Date)valor);
		else if (valor instanceof Number) 				j.put(key, ((Number) valor).doubleValue());
		else if (valor instanceof JSONWraper[]) 		j.put(key, (JSONWraper [])valor);
		else				 							j.put(key,valor.toString());
				
		this.set("cht_dados",j.toString());
		return this;
	}	
	
	// Joins the platform label, "/", the chat id, "-" and the cleaned name, which passes through
	// noStrangeChars, noAccent and onlyLetters before Str.left keeps at most 20 characters. A
	// Telegram chat with id "123" yields a key beginning "Telegram/123-".
	public String getFotoS3BaseKey() {
		String np = this.getNomePlataforma();
		String nome = Str.left(Str.onlyLetters(Str.noAccent(Str.noStrangeChars(this.getNome()))),20);		
		return np+"/"+this.getId()+"-"+nome;
	}
	
	// Only the codes "Z", "T", "G" and "W" have named labels; any other code is appended to
	// "ChatBot-".
	private String getNomePlataforma() {
		switch (this.getPlataforma()) {
			case "Z" :			return "ZApi";
			case "T" : 			return "Telegram";
			case "G" : 			return "GulaHUB";
			case "W" : 			return "Whatsapp";
			default :				return "ChatBot-"+this.getPlataforma();
		}
	}
	
	public String getPlataforma()				{	return this.getString("cht_plataforma"); } 

	
	public Chat setFoto(String foto) {
		return this.setEmptyIsNull("cht_foto",foto);
	}
	
	public String getFluxo()	{	return this.getString("cht_fluxo"); }
	public Chat setPlataforma(String s)	{ return this.setEmptyIsNull("cht_plataforma",s); }

	public Date getHrUltima() { return this.getDate("cht_hrultima"); }
	
	// The comparison is exact and case-sensitive, so a lowercase "t" does not count as Telegram;
	// isZApi and isGupshup work the same way.
	public boolean isTelegram() { return this.getPlataforma().equals("T"); }
	
	public boolean isZApi() { return this.getPlataforma().equals("Z"); }
	
	public boolean isGupshup() { return this.getPlataforma().equals("G"); }
	
	public String getFoto() { return this.getString("cht_foto"); }

	// True exactly when cht_benvindo holds a date, as stored by either setHrBenvindo overload.
	public boolean fezBemvindoGulaHUB() { 
		if (this.getDate("cht_benvindo")!=null) return true;
		return false;
	}

	public Chat setHrBenvindo(Date	d)	{	return this.set("cht_benvindo",d); }
	
	public Chat setHrBenvindo()			{ return this.setHrBenvindo(new Date()); } 
	
	public Chat setFes(int		fes){	return this.set0IsNull("fes",fes); }
	public int getFes() { return this.getInt("fes"); }
	
	public Chat setCpf(String s) { return this.setEmptyIsNull("cht_cpf",s); }
	public String getCpf() { return this.getString("cht_cpf"); }
	
	public Chat setEMail(String s) { return this.setEmptyIsNull("cht_email",s); }
	public String getEMail() { return this.getString("cht_email"); }
	
}
