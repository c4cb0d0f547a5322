/*
 * Holds one time-clock row per company, user and day, with every punch kept as one text. Punches
 * are separated by "|", and the fields inside each are separated by "/": tipo, date, ip and
 * optionally so. addBatida appends raw punch text, getBatidasArray parses it into Batida objects,
 * and calculaCampos publishes the parsed array under "_pto_batidas". Worked minutes and the
 * approving user are set separately.
 */
package renrenix.entities;

import java.io.PrintWriter;
import java.util.Date;

import softlenz.db2.Entity;
import softlenz.db2.PK;
import softlenz.json.JsonCodec;
import softlenz.json.Jsonnable;
import softlenz.util.Datetime;

@PK(columns={"emp","usr","pto_data"})
public class Ponto extends Entity<Ponto>{

	public static class F {
		public static final String BATIDAS = "pto_batidas";		
		public static final String HOMOLOGOU = "usr_homologou";		
		public final static String DATA = "pto_data";
		public final static String MINUTOS = "pto_minutos";
		public final static String MINUTOS_NOTURNOS =  "pto_minutosnoturnos"; 
		public final static String MINUTOS_EXTRAS50 = "pto_minutosextras50";
		public final static String MINUTOS_EXTRAS100 = "pto_minutosextras100";
	}
	
	public static class TIPO {		
		public final static String ENTRADA = "ENTRADA";
		public final static String SAIDA = "SAIDA";
		public final static String MAL_FORMADO = "MAL_FORMADO";
		
		public final static String INFORMAR_HORAS = "Informar Horas";

		public final static String ABONO = "*Abono";
		/**
		 * Every entry except INFORMAR_HORAS starts with "*", and getBatidasArray treats a punch
		 * text starting with "*" as having no punches.
		 */
		public static final String[] tipos = {"*Folga","*Falta","*Atestado","*Licença","*Suspenso","*Abono",INFORMAR_HORAS};
	}
		
	// clearChanged runs after the key fields are set, so only later sets count as changes.
	public Ponto(int emp, int usr, Date d){
		setEmp(emp).setUsr(usr).setData(d);
		clearChanged();
	}
	
	public Ponto(int emp, int usr){
		setEmp(emp).setUsr(usr);
		clearChanged();
	}
	public Ponto(){		
	}
	
	public Ponto setData(Date d) {
		set(F.DATA, d);
		return this;
	}
	public Ponto setEmp(int emp) {
		set("emp", emp);
		return this;
	}
	public Ponto setUsr(int usr) {
		set("usr", usr);
		return this;
	}
	
	public int getEmp() {
		return getInt("emp");
	}
	
	public int getUsr() {
	return	getInt("usr");
	}
	public Date getData() {
		return getDate(F.DATA);
	}
	
	
	// Utility class for batida
	
	public static class Batida implements Jsonnable {
		public String tipo;
		public Date data;
		public String ip;
		public String so;
		public final static String SEPARADOR = "|";
		public final static String SEPARADOR_CAMPO = "/";
		/**
		 * The split escapes "/", and at least three fields are required. Fewer fields, or a date
		 * that Datetime cannot parse, set tipo to "MAL_FORMADO:" plus the raw text and leave the
		 * unparsed fields null. When only three fields are present, so becomes "".
		 */
		public Batida(String b){
			System.out.println("*** Batida ["+b+"]");
			String[] bb = b.split("\\"+SEPARADOR_CAMPO);
			try{
				tipo = bb[0];
				data = Datetime.toDate_YYYY_MM_DD_HH_MM_SS(bb[1]);
				ip = bb[2];
				if (bb.length>3) so = bb[3];
				else so="";
			} catch (Exception e){
				tipo="MAL_FORMADO:"+b;
				System.out.println(tipo+" "+data+" "+ip);
				e.printStackTrace();
			}
			
		}
		/**
		 * Builds the JSON object by hand in a fixed field order, encoding each value with
		 * JsonCodec.
		 */
		public String toJson(){
			String result = "{";
			result+="\"tipo\":"+JsonCodec.toJson(tipo)+",";
			result+="\"data\":"+JsonCodec.toJson(data)+",";
			result+="\"ip\":"+JsonCodec.toJson(ip)+",";
			result+="\"so\":"+JsonCodec.toJson(so);
			result+="}";
			return result;
		}
		@Override
		public void printJson(PrintWriter writer) {
			writer.print(toJson());
		}
		
	}
	
	
	
	// Empty pieces leave a null slot, so "a||b" gives three elements with a null in the middle,
	// and callers must skip nulls.
	public Batida[] getBatidasArray(){
		String bbS = getString(Ponto.F.BATIDAS);
		// Ainda não tem batidas
		if (bbS.startsWith("*") || bbS.isEmpty()) return new Batida[0];
		String[] bb = bbS.split("\\"+Batida.SEPARADOR);
		Batida[] result = new Batida[bb.length];
		for (int i=0; i<bb.length; i++){
			if (bb[i]==null || bb[i].isEmpty()) continue;
			result[i] = new Batida(bb[i]);
		}
		return result;
	}
	
	// A "|" is added only when text already exists. Appending to a text that starts with "*" keeps
	// it read as having no punches.
	public Ponto addBatida(String batida) {
		String s = getString(F.BATIDAS);
		if (!s.isEmpty()){
			s+="|";
		}
		return (Ponto) set(F.BATIDAS,s+batida);
	}
	
	// Stores the parsed punches under "_pto_batidas", next to the raw text, which stays unchanged.
	public void calculaCampos(){	
		Batida bs[] = getBatidasArray();
		set("_"+F.BATIDAS, bs);
	}

	public String getBatidas() {
		return getString(F.BATIDAS);
	}

	public Ponto setBatidas(String batidas) {
		return (Ponto) set(F.BATIDAS, batidas);
	}

	
	public Ponto setMinutos(int m) {
		return (Ponto) set(F.MINUTOS, m);
	}

	public Ponto setMinutosNoturnos(int m) {
		return (Ponto) set(F.MINUTOS_NOTURNOS, m);
	}

	public Ponto setMinutosExtras50(int m) {
		return (Ponto) set(F.MINUTOS_EXTRAS50, m);
	}

	public Ponto setMinutosExtras100(int m) {
		return (Ponto) set(F.MINUTOS_EXTRAS100, m);
	}

	public void setUsrHomologou(int usr) {
		set(F.HOMOLOGOU,usr);		
	}
}
