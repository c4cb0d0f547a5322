/*
 * Holds one company's electronic-invoice settings as a row keyed by emp and nfe: identity,
 * address, certificate and password, series, CSC tokens, contingency data and the last NSU and
 * success time. The address is a single text of "tag=value" pairs joined by "|". getEndereco(tag)
 * reads it, setEndereco(key, valor) writes it, setAllIfAbsent merges pairs in from a map, and
 * setCamposEndereco copies each pair into its own column. The certificate is kept as Base64 text
 * and decoded on every read. isCertificadoExpirado loads the expiry date from the certificate once
 * and saves it.
 */
package renrenix.entities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import nfe.webservices.enums.UF;
import softlenz.db2.Entity;
import softlenz.db2.PK;
import softlenz.https.Certificate;
import softlenz.json.Json;
import softlenz.util.FileUtil;
import softlenz.util.Str;

/**
 * The key is the pair emp plus nfe, and the two-int constructor fills both.
 */
@PK(columns={"emp","nfe"})
public class NFeEmpresa extends Entity<NFeEmpresa> {
	// Column names used as keys for every get and set in this class.
	public static class F {
		public static final String NFE = "nfe";
		public static final String DESC = "nfe_desc";
		public static final String PREFIXO = "nfe_prefixo";
		public static final String RAZAO = "nfe_razao";
		public static final String FANTASIA = "nfe_fantasia";
		public static final String CNPJ = "nfe_cnpj";
		public static final String IE = "nfe_ie";
		public static final String IM = "nfe_im";
		public static final String ENDERECO = "nfe_endereco";
		public static final String CRT = "nfe_crt";
		public static final String TAGS= "nfe_tags";
		public static final String AMBIENTE= "nfe_ambiente";

		public static final String CERTIFICADO = "nfe_certificado";
		public static final String CERT_EXPIRA= "nfe_certexpira";
		public static final String PASS = "nfe_pass";
		public static final String SERIE_NFCe = "nfe_serienfce";
		public static final String SERIE_NFe = "nfe_serienfe";
		
		public static final String ULT_NSU = "nfe_ultnsu";
		public static final String ULT_SUCESSO="nfe_ultsucesso";
		
		public static final String ULT_NNF = "nfe_ultnnf";
		public static final String CID_TOKEN="nfe_cidtoken";
		public static final String CSC = "nfe_csc";
		public static final String CSC_H = "nfe_csch";
		
		public static final String EMAIL_FROM = "nfe_emailfrom";
		public static final String EMAIL_TEXTO = "nfe_emailtexto";
		public static final String EMAIL_DOC_IN = "nfe_emaildocin";
		public static final String EMAIL_DOC_OUT = "nfe_emaildocout";
		public static final String DROPBOX = "nfe_dropbox";
		public static final String TP_EMIS = "nfe_tpemis";
		public static final String HR_CONTINGENCIA = "nfe_hrcontingencia";
		public static final String JUST_CONTINGENCIA = "nfe_justcontingencia";
		public static final String INF_CPL = "nfe_infcpl";
		public static final String SEM_CERTIFICADO = "_semcertificado";
	}
	
	// Tag names used inside the address text, and also as the column names that setCamposEndereco
	// writes.
	public static class ENDERECO {
		public static final String LOGRADOURO = "xlgr";
		public static final String NUMERO = "nro";
		public static final String COMPLEMENTO = "xcpl";
		public static final String BAIRRO = "xbairro";
		public static final String MUNICIPIO = "xmun";
		public static final String UF = "enduf";
		public static final String CEP = "cep";
		public static final String FONE = "fone";
		
	}
	public NFeEmpresa(){
	}
	public NFeEmpresa(int emp, int nfe){
		setEmp(emp).setNFe(nfe);
	}
	
	
	// Copies only the emp number from the given Empresa; nothing else about it is kept.
	public NFeEmpresa setEmpresa(Empresa empresa) {
		setEmp(empresa.getEmp());
		return this;
	}
	
	public NFeEmpresa setNFe(int nfe){
		return (NFeEmpresa) set0IsNull(NFeEmpresa.F.NFE, nfe);
	}
	
	public NFeEmpresa setUltNsu(String nsu) {
		set(NFeEmpresa.F.ULT_NSU, nsu);
		return this;
	}
	public NFeEmpresa setUltSucesso() {
		return setUltSucesso(new Date());
	}
	public NFeEmpresa setUltSucesso(Date d) {
		set(NFeEmpresa.F.ULT_SUCESSO, d);
		return this;
	}
	
	// Null or empty text goes through setNull. Any other text is stored exactly as given, with no
	// check that it is valid Base64.
	public NFeEmpresa setCertificado(String certBase64){
		if (certBase64==null || certBase64.isEmpty()) {
			setNull(NFeEmpresa.F.CERTIFICADO);
		} else {
			set(NFeEmpresa.F.CERTIFICADO, certBase64);	
		}
		return this;
	}
	
	// Null bytes store null directly. Any other array, even an empty one, is Base64-encoded by
	// FileUtil before it is stored.
	public NFeEmpresa setCertificado(byte[] bytes){
		if (bytes==null) {
			return (NFeEmpresa) set(NFeEmpresa.F.CERTIFICADO, null); 	
		}
		String certBase64 = FileUtil.toBase64(bytes);
		set(NFeEmpresa.F.CERTIFICADO, certBase64);
		return this;
	}	
	
	public NFeEmpresa setPass(String pass) {
		set(NFeEmpresa.F.PASS, pass);
		return this;
	}	
	// Only the digits of the IE are kept, while getIE just trims what is stored.
	public NFeEmpresa setIE(String ie) {
		set(F.IE, Str.onlyDigits(ie));
		return this;
	}
	public NFeEmpresa setIM(String im) {
		set(F.IM, Str.onlyDigits(im));
		return this;
	}
	public NFeEmpresa setCRT(String crt) {
		set(F.CRT, crt);
		return this;
	}
	public int getEmp() {
		return getInt("emp");
	}

	public String getEmailTexto() {
		return getString(F.EMAIL_TEXTO);
	}
	public int getUf() {
		return getInt("uf");
	}
	public String getCNPJ() {
		// Strips non-digits on read as well, so a CNPJ stored through some path other than setCNPJ
		// still comes back as digits only.
		String result = getString(F.CNPJ);
		return Str.onlyDigits(result);
	}
	public String getRazao() {
		return getTrimmedString(F.RAZAO);
	}
	public String getFantasia() {
		return getTrimmedString(F.FANTASIA);
	}
	public String getMunicipio() {
		return getTrimmedString("mun");
	}
	public String getIE() {
		return getTrimmedString(F.IE);
	}
	public String getCRT() {
		return getTrimmedString(F.CRT);
	}	
	// Empty stored text gives null. Otherwise the whole certificate is decoded from Base64 on each
	// call.
	public byte[] getCertificado(){
		String s = getString(F.CERTIFICADO);
		if (s.isEmpty()) return null; 
		byte[] result = FileUtil.fromBase64(s);
		return result;
	}
	public String getPass(){
		return getString(F.PASS);
	}
	public String getAmbiente(){
		return getString(F.AMBIENTE);
	}
	// Ambiente "2" means homologation, matching the "2: Homologação" option built in
	// setPossiveisValores.
	public boolean isHomologacao(){
		return getAmbiente().equals("2");
	}
	
	// Decodes the full certificate just to test it, and returns false for both a null result and a
	// zero-length one.
	public boolean hasCertificado() {
		byte[] cert = getCertificado();
		if (cert==null || cert.length<=0) return false;
		return true;
	}

	public String getUltNSU(){
		return getString(F.ULT_NSU);
	}
	public Date getUltSucesso(){
		return getDate(F.ULT_SUCESSO);
	}
	public String getEndereco(){
		return getString(F.ENDERECO);
	}
	// The "tag=" search ignores case, and the value runs to the next "|" and is trimmed. For
	// example, "xlgr=Rua A|NRO= 10 " with tag "nro" gives "10". A missing tag gives "".
	public String getEndereco(String tag){
		String result = getString(F.ENDERECO);
		tag = tag.toLowerCase();
		// TAG não encontrada
		if (result.toLowerCase().indexOf(tag+"=")==-1) return "";
		// Retira as tags anteriores
		result = result.substring(result.toLowerCase().indexOf(tag+"=")+tag.length()+1);
		// Se não encontrou o próximo separador, então não existe mais tags, retorna o resto do campo trimado
		if (result.indexOf("|")==-1) return result.trim();
		// Retira semprè que existir um separador ou tag depois da tag referenciada
		result = result.substring(0,result.indexOf("|"));
		return result.trim();
		
	}
	
	// Serie atual para NFCe
	public int getSerieNFCe() {
		return getInt(NFeEmpresa.F.SERIE_NFCe);
	}
	// Serie atual para NFe
	public int getSerieNFe() {
		return getInt(NFeEmpresa.F.SERIE_NFe);
	}
	public int getCIdToken() {
		return getInt(NFeEmpresa.F.CID_TOKEN);
	}
	public NFeEmpresa setCIdToken(int i) {
		return (NFeEmpresa) set0IsNull(F.CID_TOKEN, i);
	}
	public String getCSC() {
		return getString(NFeEmpresa.F.CSC);
	}
	// A null tpAmb falls back to the stored ambiente. "1" always returns the production CSC. Any
	// other value returns CSC_H, or CSC when CSC_H is empty. For example, tpAmb "2" with CSC_H ""
	// returns CSC.
	public String getCSCDoAmbiente(String tpAmb) {
		if (tpAmb==null) tpAmb = getAmbiente();
		if (tpAmb.equals("1")) return getCSC();
		String result = getCSC_H();
		if (result.isEmpty()) return getCSC();
		return result;
	}
	public String getCSC_H() {
		return getString(NFeEmpresa.F.CSC_H);
	}
	public Date getCertificadoExpiracao() {
		return getDate(NFeEmpresa.F.CERT_EXPIRA);
	}
	public NFeEmpresa setCertExpira(Date d) {
		return (NFeEmpresa) set(F.CERT_EXPIRA, d);
	}
	public NFeEmpresa setCNPJ(String cnpj) {
		return (NFeEmpresa) setEmptyIsNull(F.CNPJ, Str.onlyDigits(cnpj));
	}
	// Uses the absolute value, so CRT 1 (Simples Nacional) and -1 (listed as MEI in
	// setPossiveisValores) both count as Simples.
	public boolean isSimples() {
		if (Math.abs(Str.strToInt(getCRT()))==1) return true;
		return false;
	}
	// Only CRT -1 counts as MEI, so every MEI company is also reported as Simples by isSimples.
	public boolean isMEI() {
		if (Str.strToInt(getCRT())==-1) return true;
		return false;
	}
	public int getUltNNF() {
		return getInt(F.ULT_NNF);
	}
	public String getTpEmis() {
		return getString(F.TP_EMIS);
	}
	public String getJustContingencia() {
		return getString(F.JUST_CONTINGENCIA);
	}
	public Date getHrContingencia() {
		return getDate(F.HR_CONTINGENCIA);
	}
	public String getInfCpl() {
		return getString(F.INF_CPL);
	}

	// Same choice as getCSCDoAmbiente(String), with the tpAmb always taken from the stored
	// ambiente.
	public String getCSCDoAmbiente() {
		if (getAmbiente().equals("1")) return getCSC();
		String result = getCSC_H();
		if (result.isEmpty()) return getCSC();
		return result;
	}
	public NFeEmpresa setRazao(String razao) {
		return (NFeEmpresa) setEmptyIsNull(F.RAZAO, razao, 100);
	}
	public NFeEmpresa setFantasia(String s) {
		return (NFeEmpresa) setEmptyIsNull(F.FANTASIA, s, 100);
	}
	
	public NFeEmpresa setAmbiente(String s) {
		return (NFeEmpresa) setEmptyIsNull(F.AMBIENTE, s);
	}
	public NFeEmpresa setSerieNFCe(int i) {
		return (NFeEmpresa) set0IsNull(F.SERIE_NFCe, i);
	}
	public NFeEmpresa setInfCpl(String s) {
		return (NFeEmpresa) setEmptyIsNull(F.INF_CPL, s, 200);
	}
	public NFeEmpresa setCSC(String csc) {
		return (NFeEmpresa) setEmptyIsNull(F.CSC, csc);
	}
	public NFeEmpresa setCSC_H(String csc) {
		return (NFeEmpresa) setEmptyIsNull(F.CSC_H, csc);
	}
	
	public NFeEmpresa setEndereco(String s) {
		return (NFeEmpresa) setEmptyIsNull(F.ENDERECO, s);		
	}
	/**
	 * Põe um valor no Endereço
	 * @param key
	 * @param valor
	 * @return
	 */
	public NFeEmpresa setEndereco(String key, String valor) {
		// Appends "key=valor" when the text has no "key=" tag (in any case, as getEndereco(key)
		// reads it). Otherwise it replaces every copy of that tag's stored "tag=oldvalue" with the
		// new pair. Example: "xlgr=Rua A|NRO= 10 " with ("nro","12") gives "xlgr=Rua A|nro=12". An
		// empty address gets no leading "|".
		String ss = getEndereco();
		// i locates only the first "key=" match, ignoring case. It is used to capture antigo, the
		// exact stored text from that tag up to the next "|" or the end.
		int i = ss.toLowerCase().indexOf(key.toLowerCase()+"=");
		if (i==-1) {
			String delim = ss.isEmpty() ? "" : "|";
			ss+=delim+key+"="+valor;
		} else {			
			int posicao = 0;
			String antigo = ss.substring(i, ss.indexOf("|", i)==-1 ? ss.length() : ss.indexOf("|", i));
			while (ss.indexOf(antigo,posicao)!=-1) {
				posicao = ss.indexOf(antigo,posicao);
				ss = ss.substring(0,posicao)+key+"="+valor+ss.substring(posicao+antigo.length());
				// Moving posicao past the inserted pair keeps the loop from finding it again.
				// Replacing "nro=1" with "nro=12" would otherwise match "nro=1" inside the new
				// text forever.
				posicao += (key+"="+valor).length(); 
			}
		}
		return setEndereco(ss);		
	}
	
	public NFeEmpresa setEmp(int emp) {
		return (NFeEmpresa) set0IsNull("emp", emp);
	}
	// A null object writes an empty value, so the tag stays in the text as "key=".
	public NFeEmpresa setEndereco(String key, Object o) {
		if (o==null) return setEndereco(key, "");
		return setEndereco(key, o.toString());
	}
	@Override
	public boolean setAllIfAbsent(Map<?,?>map) {
		boolean result= super.setAllIfAbsent(map);
		Object o = map.get(NFeEmpresa.F.ENDERECO);
		if (o==null) return result;
		
		String [] ss = o.toString().split("\\|");
		for (String entry : ss) {
			if (entry.indexOf('=')==-1) continue;
			String key = entry.substring(0,entry.indexOf('='));
			String value = entry.substring(entry.indexOf('=')+1).trim();
			if (!value.isEmpty() && this.getEndereco(key).isEmpty()) {
				if (!key.equalsIgnoreCase(NFeEmpresa.ENDERECO.COMPLEMENTO)) {
					this.setEndereco(key, value);
					result = true;
				}
			}
		}
		return result;
	}
	public NFeEmpresa setMun(int mun) {
		return (NFeEmpresa) set0IsNull("mun", mun);
	}
	public NFeEmpresa setUF(int uf) {
		return (NFeEmpresa) set0IsNull("uf", uf);
	}
	public String getMun() {
		return getString("mun");
	}


	public String getIM() {
		return getString(F.IM);
	}


	// Contingency is decided only by a non-empty justification. tpEmis and the contingency time
	// are not consulted.
	public boolean isContingencia() {
		return !getString(F.JUST_CONTINGENCIA).isEmpty();
	}


	public int getNFe() {
		return getInt(F.NFE);
	}

	// Removes the certificate and its password together, so the password never remains without its
	// certificate.
	public NFeEmpresa clearCertificado() {
		remove(NFeEmpresa.F.CERTIFICADO);
		remove(NFeEmpresa.F.PASS);
		return this;
	}

	/**
	 * Copia cada campo do endereço para sua própria coluna da linha.
	 */
	public NFeEmpresa setCamposEndereco() {
		set(NFeEmpresa.ENDERECO.BAIRRO,getEndereco(NFeEmpresa.ENDERECO.BAIRRO));
		set(NFeEmpresa.ENDERECO.CEP,getEndereco(NFeEmpresa.ENDERECO.CEP));
		set(NFeEmpresa.ENDERECO.COMPLEMENTO,getEndereco(NFeEmpresa.ENDERECO.COMPLEMENTO));
		set(NFeEmpresa.ENDERECO.FONE,getEndereco(NFeEmpresa.ENDERECO.FONE));
		set(NFeEmpresa.ENDERECO.LOGRADOURO,getEndereco(NFeEmpresa.ENDERECO.LOGRADOURO));
		set(NFeEmpresa.ENDERECO.MUNICIPIO,getEndereco(NFeEmpresa.ENDERECO.MUNICIPIO));
		set(NFeEmpresa.ENDERECO.NUMERO,getEndereco(NFeEmpresa.ENDERECO.NUMERO));
		set(NFeEmpresa.ENDERECO.UF,getEndereco(NFeEmpresa.ENDERECO.UF));
		return this;
	}

	/**
	 * Põe as listas de valores possíveis nos campos "_XXX".
	 */
	public NFeEmpresa setPossiveisValores() {
		
		// Situação Tributária
		// empresa_nfe.nfe_crt: Código de regimes de tributação (M02, id="CRT") S - 1-Simples Nacional 2-Simples Nacional - excesso de sublimite de receita bruta 3-Regime Normal
		List<Json> list = new ArrayList();
		// Each option is an Entity with its code under the column name and its label under
		// "<column>_desc". The -1 entry is the code that isMEI tests for.
		list.add(new Entity().set(F.CRT,1).set("nfe_crt_desc","1: Simples Nacional"));
		list.add(new Entity().set(F.CRT,2).set("nfe_crt_desc","2: Simples Nacional (excesso de sublimite de receita bruta)"));
		list.add(new Entity().set(F.CRT,3).set("nfe_crt_desc","3: Regime Normal"));
		list.add(new Entity().set(F.CRT,-1).set("nfe_crt_desc","1: MEI"));
		list.add(new Entity().set(F.CRT,-9).set("nfe_crt_desc","-9: CPF"));
		set("_nfe_crt",list);
		
		
		list = new ArrayList();
		list.add(new Entity().set(F.AMBIENTE,1).set("nfe_ambiente_desc","1: Producao"));
		list.add(new Entity().set(F.AMBIENTE,2).set("nfe_ambiente_desc","2: Homologação"));
		set("_nfe_ambiente",list);
	
		list = new ArrayList();
		// One option per UF enum constant, with the numeric code from getCUf and the label from
		// getSigla.
		for (UF uf : UF.values()) {
			list.add(new Entity().set("uf", uf.getCUf()).set("uf_desc", uf.getSigla()));
		}
		set("_uf",list);		

		return this;
	}
	public NFeEmpresa setHrContingencia(Date d) {
		return (NFeEmpresa) set(F.HR_CONTINGENCIA, d);
	}
	public NFeEmpresa setJustContingencia(String s) {
		return (NFeEmpresa) setEmptyIsNull(F.JUST_CONTINGENCIA, s);
	}
	public String getNome() {
		return getString("emp_nome");
	}
	// When no expiry is stored, the certificate is opened with the stored password and its expiry
	// date is saved through update(). Later calls then skip loading the certificate. If loading
	// fails, the stack trace is printed and the expiry stays null, so the method returns false.
	// Otherwise it returns true only when the expiry date is before now.
	public boolean isCertificadoExpirado() {
		if (isNull(F.CERT_EXPIRA)) {
			try {
				Certificate c = new Certificate(getCertificado(), getPass());
				Date d = c.getExpirationDate();
				setCertExpira(d);
				update();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		if (getCertificadoExpiracao()!=null && getCertificadoExpiracao().before(new Date())) return true;
		
		return false;
	}
}
