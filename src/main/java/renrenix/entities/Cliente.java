/*
 * Maps one customer row, keyed by (emp, cli), to typed accessors over its columns. Most text
 * setters normalise input before storing it: CPF, IE and CEP go through Str.onlyDigits, and name,
 * address fields, reference point and one of the two e-mail setters go through Str.noStrangeChars,
 * each guarded so a null argument skips the cleaning. Yes/no states such as e-mail validated,
 * phone validated and inactive are kept as timestamps, where a non-null date means true. The three
 * constructors differ only in which key columns they set before clearing the change marks.
 */
package renrenix.entities;

import java.util.Date;

import softlenz.db2.Entity;
import softlenz.db2.PK;
import softlenz.util.Str;

/**
 * Both key columns are needed, so the two-argument constructor is the one that fully identifies a
 * row.
 */
@PK(columns={"emp","cli"})
public class Cliente extends Entity<Cliente> {

	// Column-name constants matching the literals used by the accessors; those accessors do not
	// reference them, so column names must be kept in step by hand.
	public static class F{
		public static final String CLI = "cli"; 
		public static final String NOME = "cli_nome"; 
		public static final String ENDERECO = "cli_endereco"; 
		public static final String NUMERO = "cli_numero"; 
		public static final String COMPLEMENTO = "cli_complemento"; 
		public static final String CPF = "cli_cpf"; 
		public static final String IE = "cli_ie"; 
		public static final String DOCUMENTO = "cli_documento"; 
		public static final String TIPO_DOCUMENTO = "cli_tipodocumento"; 
		public static final String DT_CADASTRO = "cli_dtcadastro"; 
		public static final String DT_ULTIMA = "cli_dtultima"; 
		public static final String DT_NASCIMENTO = "cli_dtnasc"; 
		public static final String OBS = "cli_obs"; 
		public static final String EMAIL = "cli_email"; 
		public static final String SEXO = "cli_sexo"; 
		public static final String FONE = "cli_fone"; 
		public static final String BAIRRO = "cli_bairro"; 
		public static final String CIDADE = "cli_cidade"; 
		public static final String UF = "cli_uf"; 
		public static final String CEP = "cli_cep"; 
		public static final String PONTO_REFERENCIA = "cli_pontoreferencia"; 
		public static final String LAT = "cli_lat"; 
		public static final String LNG = "cli_lng"; 
		public static final String ID_EXTERNO = "cli_idexterno"; 
		public static final String VALIDOU_EMAIL = "cli_validouemail"; 
		public static final String VALIDOU_FONE = "cli_validoufone"; 
		public static final String PROMOCOES = "cli_promocoes"; 
		public static final String POLITICA = "cli_politica"; 
		public static final String SALDO = "cli_saldo"; 
		public static final String DT_INATIVO = "cli_dtinativo"; 
	}
	
	
	public static class SQL{
	}
	
	public Cliente() {
		super();
	}
	
	public Cliente(int emp) {
		super();
		this.setEmp(emp);
		this.clearChanged();
	}
	
	// Sets emp and cli and then clears the change marks, leaving only later setter calls among the
	// tracked changes.
	public Cliente(int emp,int cli) {
		super();
		this.setEmp(emp).setCli(cli);
		this.clearChanged();
	}
	
	// Uses plain set, unlike setCli, which goes through set0IsNull.
	public Cliente setEmp(int		emp)	{	this.set("emp",emp); 	return this; }
	
	public String getNome() { return this.getString("cli_nome"); }
	
	public Cliente setCli(int		cli)	{	this.set0IsNull("cli",cli); 	return this; 	}
	
	// The null check keeps Str.onlyDigits from being called with null; setEmptyIsNull then
	// receives either null or the digits-only text. setIE and setCEP follow the same pattern.
	public Cliente setCpf(String	cpf)	{	
		if (cpf!=null) cpf = Str.onlyDigits(cpf);
		this.setEmptyIsNull("cli_cpf",cpf); 
		return this; 		
	}
	
	public Cliente setIE(String	ie)	{	
		if (ie!=null) ie = Str.onlyDigits(ie);
		this.setEmptyIsNull("cli_ie",ie); 
		return this; 		
	}
	
	// Unlike most text setters, the phone number is stored without any character cleaning.
	public Cliente setFone(String	fone)	{	
		this.setEmptyIsNull("cli_fone",fone,100); 
		return this; 		
	}
	
	// This setter cleans the address with noStrangeChars, while setEMail further down writes the
	// same cli_email column without cleaning, so which one a caller uses changes what is stored.
	public Cliente setEMAIL(String	email)	{	
		if (email!=null) email = Str.noStrangeChars(email);
		return this.setEmptyIsNull("cli_email",email); 
	}
	
	public int getCli() 	{	return this.getInt("cli"); 	}
	public int getEmp() 	{	return this.getInt("emp"); 	}
	
	public String getCpf() { return this.getString("cli_cpf"); }	
	
	// The cleaned name is passed with 100 as the third argument, the same figure used for the
	// bairro, cidade and reference-point setters.
	public Cliente setNome(String nome) { 
		if (nome!=null) nome = Str.noStrangeChars(nome);
		return this.setEmptyIsNull("cli_nome",nome,100); 
	}
	
	public Cliente setEndereco(String endereco) { 
		if (endereco!=null) endereco = Str.noStrangeChars(endereco);
		return this.setEmptyIsNull("cli_endereco",endereco,200); 
	}
	
	public Cliente setNumero(String numero) { 
		if (numero!=null) numero = Str.noStrangeChars(numero);
		return this.setEmptyIsNull("cli_numero",numero,10); 
	}
	
	public Cliente setBairro(String bairro) { 
		if (bairro!=null) bairro= Str.noStrangeChars(bairro);
		return this.setEmptyIsNull("cli_bairro",bairro,100); 
	}
	
	public Cliente setCidade(String cidade) { 
		if (cidade!=null) cidade= Str.noStrangeChars(cidade);
		return this.setEmptyIsNull("cli_cidade",cidade,100); 
	}				
	
	public Cliente setUF(String uf) { return this.setEmptyIsNull("cli_uf",uf,2); }
	
	public Cliente setIdExterno(String idexterno) { return this.setEmptyIsNull("cli_idexterno",idexterno,45); }
	
	// The CEP is reduced to digits before being passed with 10 as the third argument.
	public Cliente setCEP(String cep) { 
		if (cep!=null) cep = Str.onlyDigits(cep);
		return this.setEmptyIsNull("cli_cep",cep,10); 
	}
	
	public Cliente setPontoReferencia(String pontoreferencia) { 
		if (pontoreferencia!=null) pontoreferencia= Str.noStrangeChars(pontoreferencia);
		return this.setEmptyIsNull("cli_pontoreferencia",pontoreferencia,100); 
	}					
	
	public String getEndereco() { return this.getString("cli_endereco"); }
	
	public String getEMail() { return this.getString("cli_email"); }	
	
	public String getBairro() { return this.getString("cli_bairro"); }
	
	public String getCidade() { return this.getString("cli_cidade"); }
	
	public String getUF() { return this.getString("cli_uf"); }
	
	public String getFone() { return this.getString("cli_fone"); }
	
	public String getCEP() { return this.getString("cli_cep"); }

	// setDtUltima and setUltima below both write cli_dtultima in the same way.
	public Cliente setDtUltima(Date d) { return this.set("cli_dtultima",d); }
	
	public Cliente setDtCadastro(Date d) { return this.set("cli_dtcadastro",d); }
	public Cliente setDtCadastro() { return this.setDtCadastro(new Date()); }
	
	public Cliente setDtNascimento(Date d) { return this.set("cli_dtnasc",d); }
	
	public Cliente setUltima(Date d)	{ 	return this.set("cli_dtultima",d); 	}
	
	public Cliente setSexo(String sexo) { return this.setEmptyIsNull("cli_sexo",sexo,1); }
	
	public Cliente setObs(String obs) { return this.setEmptyIsNull("cli_obs",obs,200); }
	
	public Date getDtNascimento() { return this.getDate("cli_dtnasc"); }
	
	public Date getDtCadastro() { return this.getDate("cli_dtcadastro"); }
	
	public Date getDtUltima() { return this.getDate("cli_dtultima"); }

	public Cliente setEMail(String s) { return this.setEmptyIsNull("cli_email",s); }
	
	// Validated states are read as "the column is not null", so any stored date counts regardless
	// of its value.
	public boolean isValidouEMail() {  return !this.isNull("cli_validouemail"); }
	
	public boolean isValidouFone() {  return !this.isNull("cli_validoufone"); }
	
	// Each call overwrites the stamp with the current time, unlike setInativo, which keeps the
	// first stamp.
	public Cliente setValidouEMail() { return this.set("cli_validouemail", new Date()); }
	public Cliente setValidouFone() { return this.set("cli_validoufone", new Date()); }

	public String getDocumento() { return this.getString("cli_documento");
	}

	public String getTipoDocumento() { return this.getString("cli_tipodocumento"); }

	public Cliente setDocumento(String s) {
		return this.setEmptyIsNull("cli_documento",s,45);
	}
	
	public Cliente setTipoDocumento(String s) { return this.setEmptyIsNull("cli_tipodocumento",s,10); }
	

	public String getObs() {
		return this.getString("cli_obs"); 
	}

	public String getIdExterno() {
		return this.getString("cli_idexterno");
	}

	// Saldo, lat and lng are doubles written through set0IsNull.
	public Cliente setSaldo(double saldo) {
		return this.set0IsNull("cli_saldo", saldo);
	}

	public String getPontoReferencia() {	
		return this.getString("cli_pontoreferencia");  
	}

	public Cliente setLat(double lat) {  
		return this.set0IsNull("cli_lat",lat); 
	}

	public Cliente setLng(double lng) {  
		return this.set0IsNull("cli_lng",lng); 
	}

	public double getSaldo() {  return this.getDouble("cli_saldo"); }

	// Returns early when a date is already present, so repeated calls keep the original
	// inactivation time.
	public Cliente setInativo() { 
		if (this.isInativo()) return this; 
		return this.set("cli_dtinativo", new Date());
	}
	
	public boolean isInativo() { return !this.isNull("cli_dtinativo"); }

	public String getIE() { return this.getString("cli_ie"); }

	public String getComplemento() { return this.getString("cli_complemento"); }

	public String getNumero() { return this.getString("cli_numero"); }

	// The complemento value is stored without noStrangeChars cleaning, with 45 as the third
	// argument.
	public Cliente setComplemento(String s) { return this.setEmptyIsNull("cli_complemento",s,45); }
	
}
