/*
 * Holds one file row keyed by emp and arq, with column names in F and setters that return the same
 * object for chaining. Flags are written as the strings S and N and read back through getBoolean.
 * Dates go in as Date values, and the path is cut to 200 characters before it is stored. Links to
 * other rows, such as frn and nfe, are set through set0IsNull.
 */
package renrenix.entities;

import java.util.Date;

import softlenz.db2.Entity;
import softlenz.db2.PK;

@PK(columns={"emp","arq"})
public class Arquivo extends Entity<Arquivo>{

	public static class F {
		public static final String ARQ = "arq";
		public static final String TIPO = "arq_tipo";
		public static final String CHAVE = "arq_chave";
		public static final String PATH = "arq_path";
		public static final String DATA = "arq_data";
		public static final String DT_PAGAMENTO = "arq_dtpagamento";
		public static final String ERRO = "arq_erro";
		public static final String VALOR = "arq_valor";
		public static final String PROCESSADO = "arq_processado";
		public static final String DESCARTADO = "arq_descartado";
		public static final String CONTEUDO = "arq_conteudo";
		public static final String PRODUTOS_ASSOCIADOS = "arq_produtosassociados";
		public static final String NSU = "arq_nsu";
		public static final String DRIVE_ID = "arq_driveid";
	}

	public Arquivo(){}

	public Arquivo(int emp){
		this.setEmp(emp).clearChanged();
	}

	public Arquivo setNFe(int i) {
		return this.set0IsNull("nfe", i);
	}

	// Sets emp and then arq before clearChanged, covering both key columns named in @PK.
	public Arquivo(int emp, int arq){
		this.setEmp(emp).setArq(arq);
		this.clearChanged();
	}

	public String getPath(){
		return this.getString(F.PATH);
	}

	public int getEmp() {
		return this.getInt("emp");
	}

	public int getArq() {
		return this.getInt(F.ARQ);
	}

	public int getCmp() {
		return this.getInt("cmp");
	}

	public Arquivo setEmp(int i){
		this.set("emp",i);
		return this;
	}

	public Arquivo setArq(int i){
		this.set(F.ARQ,i);
		return this;
	}

	// Unlike setEmp and setArq, frn goes through set0IsNull, as nfe does in setNFe.
	public Arquivo setFrn(int i){
		this.set0IsNull("frn", i);
		return this;
	}


	public Arquivo setData(Date data) {
		this.set(F.DATA, data);
		return this;
	}


	public Arquivo setValor(double valor) {
		this.set(F.VALOR, valor);
		return this;
	}

	public Arquivo setChave(String str) {
		this.set(F.CHAVE, str);
		return this;
	}

	public Arquivo setTipo(String str) {
		this.set(F.TIPO, str);
		return this;
	}

	public Arquivo setNSU(String str) {
		this.set(F.NSU, str);
		return this;
	}

	public String getChave() {
		return this.getString(F.CHAVE);
	}


    public Arquivo setConteudo(String xml) {
    	this.set(F.CONTEUDO, xml);
    	return this;
	}

	public String getConteudo() {
		return this.getString(F.CONTEUDO);
	}

    public Arquivo setErro(String xMotivo) {
        this.set(F.ERRO, xMotivo);
		return this;
	}

	public String getErro() {
		return this.getString(F.ERRO);
	}

	public boolean isProdutosAssociados() {
		return this.getBoolean(F.PRODUTOS_ASSOCIADOS);
	}
	
	public Arquivo setProdutosAssociados(boolean b) {
		// Stored as S or N rather than as a Java boolean; isProdutosAssociados reads it back
		// through getBoolean.
		this.set(F.PRODUTOS_ASSOCIADOS, b?"S":"N");
		return this;
	}

	public int getFrn() {
		return this.getInt("frn");
	}

	// Reads arq_data, the same column that setData writes.
	public Date getDt() {
		return this.getDate(F.DATA);
	}

	public double getValor() {
		return this.getDouble(F.VALOR);
	}

	// Uses the same S/N encoding as setProdutosAssociados.
	public Arquivo setProcessado(boolean b) {
		this.set(F.PROCESSADO, b?"S":"N");
		return this;
	}

	public boolean isProcessado() {
		return this.getBoolean(F.PROCESSADO);
	}

	public Date getDtPagamento() {
		return this.getDate(F.DT_PAGAMENTO);
	}


	public Arquivo setDtPagamento(Date dtPagamento) {
		this.set(F.DT_PAGAMENTO, dtPagamento);
		return this;
	}


	// A path of 250 characters keeps its first 200; null and shorter paths are stored unchanged.
	public Arquivo setPath(String path) {
		if(path!=null && path.length()>200){
			path = path.substring(0, 200);
		}
		this.set(F.PATH, path);
		return this;
	}


	public String getTipo() {
		return this.getString(F.TIPO);
	}

	public String getNSU() {
		return this.getString(F.NSU);
	}
	
	public String getDriveId() {
		return this.getString(F.DRIVE_ID);
	}
	
	public Arquivo setDriveId(String id) {
		return this.set(F.DRIVE_ID, id);
	}

	// Reads the nfe column written by setNFe.
	public int getNFe() {
		return this.getInt("nfe");
	}


}
