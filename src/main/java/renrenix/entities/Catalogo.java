/*
 * Holds one catalog item keyed by the single column cat. Most string setters go through
 * setEmptyIsNull, and numeric values and links to related items go through set0IsNull. insert is
 * overridden to stamp the inclusion time before the row is written. traduzUnid is a static helper
 * that turns spelled-out unit names into short codes without touching any row. No constructor
 * takes the key, so callers set it through setCat.
 */
package renrenix.entities;

import java.sql.SQLException;
import java.util.Date;

import softlenz.db2.Entity;
import softlenz.db2.PK;
import softlenz.json.JSONWraper;

@PK(columns = {"cat"})
public class Catalogo extends Entity<Catalogo> {
	

	
	public static class OK {
		public static final String cat = "cat"; 
	}


	public static class F {
		public static final String CAT = "cat";
		public static final String CAT_MENORITEM = "cat_menoritem";
		public static final String CAT_SUBITEM = "cat_subitem";
		public static final String QTD_PACK = "cat_qtdpack";
		public static final String DESC = "cat_desc";
		public static final String DESC_FONTE = "cat_descfonte";
		public static final String FONTE = "cat_fonte";
		public static final String EAN = "cat_ean";
		public static final String ORIGEM = "cat_origem";
		public static final String TAMANHO = "cat_tamanho";
		public static final String UNID = "cat_unid";
		public static final String STATUS = "cat_status";
		public static final String NCM = "cat_ncm";
		public static final String CEST = "cat_cest";
		public static final String FOTO = "cat_foto";
		public static final String PAIS = "cat_pais";
		public static final String MARCA = "cat_marca";
		public static final String FABRICANTE = "cat_fabricante";
		public static final String ULTIMA = "cat_ultimacompra";
		public static final String MEDIA = "cat_precomedio";
		public static final String MEDIA7 = "cat_precomedio7";
		public static final String MEDIA30 = "cat_precomedio30";
		public static final String COMPRAS7 = "cat_numcompras7";
		public static final String COMPRAS30 = "cat_numcompras30";
		public static final String COMPRAS180 = "cat_numcompras180";
		public static final String _CATEGORIA = "_categoria";
		public static final String JSON = "cat_json";
		public static final String HR_INCLUSAO = "cat_hrinclusao";
	}

	
	public Catalogo setCat(int i) {
		return set0IsNull(F.CAT, i);
	}
	
	// Only the description passes a length, 100, to setEmptyIsNull; the other string setters here
	// use the two-argument form.
	public Catalogo setDesc(String s) {
		return setEmptyIsNull(F.DESC, s, 100);
	}
	
	public String getDesc() {
		return this.getString(F.DESC);
	}
	
	public String getDescFonte() {
		return this.getString(F.DESC_FONTE);
	}

	public Catalogo setDescFonte(String s) {
		return setEmptyIsNull(F.DESC_FONTE, s);
	}
	
	public int getCatSubItem() {
		return this.getInt(F.CAT_SUBITEM);
	}
	
	public int getCatMenorItem() {
		return this.getInt(F.CAT_MENORITEM);
	}
	
	public int getCat() {
		return this.getInt(F.CAT);
	}
	
	public String getEAN() {
		return this.getString(F.EAN);
	}
	
	public Catalogo setTamanho(String s) {
		return setEmptyIsNull(F.TAMANHO, s);
	}
	
	public Catalogo setOrigem(String s) {
		return setEmptyIsNull(F.ORIGEM, s);
	}
	
	public Catalogo setFonte(String s) {
		return setEmptyIsNull(F.FONTE, s);
	}
	
	public Catalogo setEAN(String s) {
		return setEmptyIsNull(F.EAN, s);
	}
	
	public Catalogo setNCM(String s) {
		return setEmptyIsNull(F.NCM, s);
	}

	public Catalogo setCEST(String s) {
		return setEmptyIsNull(F.CEST, s);
	}
	
	public Catalogo setStatus(String s) {
		return setEmptyIsNull(F.STATUS, s);
	}
	
	public Catalogo setPais(String s) {
		return setEmptyIsNull(F.PAIS, s);
	}
	
	public Catalogo setFoto(String s) {
		return setEmptyIsNull(F.FOTO, s);
	}
	
	public Catalogo setMarca(String s) {
		return setEmptyIsNull(F.MARCA, s);
	}
	
	public Catalogo setFabricante(String s) {
		return setEmptyIsNull(F.FABRICANTE, s);
	}
	
	
	public Catalogo setUnid(String s) {
		return setEmptyIsNull(F.UNID, s);
	}

	public Catalogo setQtdPack(double d) {
		return set0IsNull(F.QTD_PACK, d);
	}

	// Matching ignores case: Caixa and CAIXA both give CX, and kg gives KG. Any other value, such
	// as litro, comes back exactly as passed. unid must not be null, since calling toLowerCase on
	// null throws NullPointerException.
	public static String traduzUnid(String unid) {
		switch (unid.toLowerCase()) {
			case "caixa":
				return "CX";
			case "garrafa":
				return "GF";
			case "pacote":
				return "PCT";
			case "unidade":
				return "UN";
			case "frasco":
				return "FR";
			case "kg":
				return "KG";
			default:
				return unid;
		}
	}

	public double getQtdPack() {
		return this.getDouble(F.QTD_PACK);
	}

	public Catalogo setCatMenorItem(int i){
		return set0IsNull(F.CAT_MENORITEM, i);
	}
	
	public Catalogo setCatSubItem(int i){
		return set0IsNull(F.CAT_SUBITEM, i);
	}

	public String getUnid() {
		return this.getString(F.UNID);
	}

	// gpc uses a literal column name that is not listed in F; getGPC reads the same name.
	public Catalogo setGPC(String gpc) {
		return setEmptyIsNull("gpc", gpc);
	}
	
	public String getGPC() {
		return this.getString("gpc");
	}

	// The inclusion time is set just before super.insert, so each inserted row carries the clock
	// time of that insert call.
	@Override
	public int insert() throws SQLException {
		this.setHrInclusao();
		return super.insert();
	}

	// Stores the wrapper's text form; a null json throws NullPointerException at toString.
	public Catalogo setJSON(JSONWraper json) {
		return this.set(F.JSON, json.toString());
	}

	public Catalogo setHrInclusao() {
		return this.set(F.HR_INCLUSAO, new Date());
	}

}
