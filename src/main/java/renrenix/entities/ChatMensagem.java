/*
 * Maps one message of a chat to typed accessors over its columns. The key is the pair (cht, chm),
 * and chm_inout records direction as "i" for incoming, "o" for outgoing or "O" for definitive
 * outgoing. Delivery progress is read from timestamps: a set chm_hrrecibo means sent and a set
 * chm_hrdelivered means delivered. The message body is cleaned with Str.noStrangeChars in setBody
 * and again in insert before the row is written.
 */
package renrenix.entities;

import java.sql.SQLException;
import java.util.Date;

import org.json.JSONObject;

import softlenz.db2.Entity;
import softlenz.db2.PK;
import softlenz.json.JSONWraper;
import softlenz.util.Str;

/**
 * The key is composite, so both setCht and setChm need values before the row can be identified.
 */
@PK(columns={"cht","chm"})
public class ChatMensagem extends Entity<ChatMensagem> {

	public static class F{
		public static final String CHM = "chm"; 
		public static final String ID = "chm_id"; 
		public static final String IN_OUT = "chm_inout"; 
		public static final String HR_ENVIO = "chm_hrenvio"; 
		public static final String HR_LIMITE = "chm_hrlimite"; 
		public static final String HR_RECIBO = "chm_hrrecibo"; 
		public static final String HR_DELIVERED = "chm_hrdelivered"; 
		public static final String ERRO = "chm_erro"; 
		public static final String BODY = "chm_body"; 
		public static final String FLUXO = "chm_fluxo"; 
		public static final String REFERENCIA = "chm_referencia"; 
		public static final String BILLING = "chm_billing"; 
		public static final String CONVERSATION = "chm_conversation"; 
		public static final String MSG = "chm_msg"; 
		public static final String GPT = "chm_gpt"; 
	}
	
	public ChatMensagem() {
		super();
	}
	
	// Sets only emp, which is not a key column here, and then clears the change marks in the same
	// way as the other entity constructors.
	public ChatMensagem(int emp) {
		super();
		this.setEmp(emp);
		this.clearChanged();
	}
	
	public ChatMensagem setEmp(int		emp)	{	return this.set0IsNull("emp",emp); 	}

	public ChatMensagem setCht(int		cht)	{	return this.set0IsNull("cht",cht); 	}
	
	public ChatMensagem setChm(int 		chm)	{	return this.set0IsNull("chm",chm); 	}

	public ChatMensagem setHrEnvio(Date d)	{	return this.set("chm_hrenvio",d); 	}
	public ChatMensagem setHrEnvio()		{	return this.setHrEnvio(new Date()); 	}
	public ChatMensagem setHrRecibo(Date d)	{	return this.set("chm_hrrecibo",d); 	}
	public ChatMensagem setHrDelivered(Date d) {return this.set("chm_hrdelivered",d); }
	public ChatMensagem setHrRecibo()		{	return this.setHrRecibo(new Date()); 	}

	// Both deprecated overloads serialise their argument and hand the text to setBody(String), so
	// the body is always cleaned on this path.
	@Deprecated
	public ChatMensagem setBody(JSONObject	body)	{	return this.setBody(body.toString()); }
	public ChatMensagem setBody(String	body)		{	return this.setEmptyIsNull("chm_body",Str.noStrangeChars(body)); }

	@Deprecated
	public ChatMensagem setBody(JSONWraper	body)	{	return this.setBody(body.toString()); }

	
	public ChatMensagem setReferencia(String	referencia)		{	return this.setEmptyIsNull("chm_referencia",referencia,200); }
	
	
	// setIn goes through setEmptyIsNull while setOut and setOutDefinitivo use plain set; all three
	// write single-letter codes to chm_inout.
	public ChatMensagem setIn()		{	return this.setEmptyIsNull("chm_inout","i"); }
	public ChatMensagem setOut()	{	return this.set("chm_inout","o"); }
	public ChatMensagem setOutDefinitivo()	{	return this.set("chm_inout","O"); }

	// The comparison is case-sensitive, so a message marked by setOut ("o") returns false.
	public boolean isOutDefinitivo() { return this.getString("chm_inout").equals("O"); }
	
	public ChatMensagem setId(String	id)		{	return this.setEmptyIsNull("chm_id",id); 	}
	
	public ChatMensagem setFluxo(String	fluxo)	{	return this.setEmptyIsNull("chm_fluxo",fluxo); }
	public String getFluxo()	{	return this.getString("chm_fluxo"); }
	
	public int getChm() { return this.getInt("chm"); }
	public String getId()	{	return this.getString("chm_id"); } 
	public String getBody()	{	return this.getString("chm_body"); }

	// Cleans the body again just before delegating to super.insert, so a body stored without
	// setBody is also cleaned when inserted.
	@Override
	public int insert() throws SQLException {
		if (this.isNull("chm_body")==false) this.set("chm_body",Str.noStrangeChars(this.getBody())); 
		return super.insert();
	}

	public int getEmp() {
		return this.getInt("emp");
	}
	
	public Date getHrEnvio() { return this.getDate("chm_hrenvio"); }
	
	public String getReferencia() { return this.getString("chm_referencia"); }

	
	public int getVd() {
		return this.getInt("vd");
	}

	public ChatMensagem setVd(int vd) {
		return this.set0IsNull("vd", vd);
	}

	// The JSONWraper overload stores its toString() text, making it equivalent to the String
	// overload.
	public ChatMensagem setBilling(JSONWraper j) { 		return this.set("chm_billing",j.toString()); }
	public ChatMensagem setBilling(String s) { return this.set("chm_billing",s); }
	

	public ChatMensagem setConversation(String position) {		return this.set("chm_conversation",position); }
	
	// setErro, setReferencia and setMsg all pass 200 as the third argument.
	public ChatMensagem setErro(String	erro) {
		return this.setEmptyIsNull("chm_erro",erro,200);
	}
	
	// Negates isEmpty on the chm_erro text, so it reports an error whenever that text is
	// non-empty.
	public boolean isErro() { return !this.getErro().isEmpty(); }
	
	public String getErro() { return this.getString("chm_erro");	}
	
	// Reads the same column as getHrDelivery and reports only whether a date is present.
	public boolean isDelivered() { 
		if (this.getDate("chm_hrdelivered")!=null) return true;
		return false;	
	}
	
	// "Sent" is judged from chm_hrrecibo, the column written by setHrRecibo, not from chm_hrenvio.
	public boolean isSent() { 
		if (this.getDate("chm_hrrecibo")!=null) return true;
		return false;	
	}
	
	public Date getHrDelivery() { return this.getDate("chm_hrdelivered"); }

	public ChatMensagem setMsg(String text) {  return this.setEmptyIsNull("chm_msg",text,200); }
	
	public ChatMensagem setGpt(String text) {  return this.setEmptyIsNull("chm_gpt",text); }
	
}
