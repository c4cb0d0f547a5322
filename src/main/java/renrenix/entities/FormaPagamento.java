/*
 * Maps one payment method, keyed by company and method number, onto Entity columns and supplies
 * the SQL that lists methods for different screens. The is... predicates classify the method by
 * its stored NFe tPag code. The Pix checks look for words inside the integration text. The TEF
 * field holds terminal position lists mapped to values; addTef appends to it and getTefPos
 * searches it. Every query in SQL binds the company first and, where it appears, a method number
 * second.
 */
package renrenix.entities;

import softlenz.db2.Entity;
import softlenz.db2.PK;
import softlenz.json.JSONWraper;
import softlenz.util.Str;

@PK(columns = {"emp", "fpg"})
public class FormaPagamento extends Entity<FormaPagamento> {

	public static class F {
		public static final String	FPG					= "fpg";
		public static final String	DESC				= "fpg_desc";
		public static final String	VOZ					= "fpg_voz";
		public static final String	RECONHECIMENTO		= "fpg_reconhecimento";
		public static final String	DIAS				= "fpg_dias";
		public static final String	COMISSAO			= "fpg_percentualcomissao";
		public static final String	GERENCIAL			= "fpg_gerencial";
		public static final String	INATIVO				= "fpg_inativo";
		public static final String	USA_DT_TRANSACAO	= "fpg_usadttransacao";
		public static final String	NFe_TPAG			= "fpg_nfetpag";
		public static final String	NFe_CNPJ			= "fpg_nfccnpj";
		public static final String	NFe_BANDEIRA		= "fpg_nfcbandeira";
		public static final String	VFPe_ADIQUIRENTE	= "fpg_vfpeadiquirente";
		public static final String	NFe_INTEGRACAO		= "fpg_nfcintegra";
		public static final String	ORDER				= "fpg_order";
		public static final String FIADO			= "fpg_fiado";
		
		public static final String LANCAMENTO_INDIVIDUAL = "fpg_lancamentoindividual";
		public static final String INTEGRACAO = "fpg_integracao";
		public static final String OPERADORA = "fpg_operadora";
		public static final String TEF = "fpg_tef";
		public static final String FINAL = "fpg_final";
		public static final String CC_DEPOSITO = "cc_deposito";
		public static final String CC_RECEBIVEL = "cc_recebivel";
		public static final String CC_TAXA = "cc_taxa";
		
	}
	
	public static class X {
		public static final int ERRO = -1;
	}

	public static class SQL {

		/**
		 * Methods without fpg_order sort as 999, after all ordered ones, and ties are broken
		 * alphabetically by description.
		 */
		public static final String TODAS() {
			return "select f.* from FormaPagamento f where f.Emp=? order by IfNull(f.fpg_order,999), f.fpg_desc";
		}

		/**
		 * Returns the active methods plus the method whose number is bound second, even when that
		 * one is inactive. A null fpg_inativo counts as active.
		 */
		public static final String GERENCIAIS() {
			return "select f.* from FormaPagamento f" + " where f.Emp=?"
								 + "   and ("
								 + "    f.fpg=?"
								 + "         or (IfNull(f.fpg_inativo,'N')<>'S')"
								 + "        )" + " order by IfNull(f.fpg_order,999), f.fpg_desc";
		}

		/**
		 * Works like GERENCIAIS but also drops methods flagged gerencial, unless it is the method
		 * bound second.
		 */
		public static final String PARA_GARCOM_ESCOLHER() {
			return "select f.* from FormaPagamento f" + " where f.Emp=?"
								 + "   and (" 	
							+ "    f.fpg=?"
								 + "         or (" + "    (IfNull(f.fpg_inativo,'N')<>'S')"
								 + "               and (IfNull(f.fpg_gerencial,'N')<>'S')" + "             )"
								 + "        ) order by IfNull(f.fpg_order,999), f.fpg_desc";
		}

		/**
		 * The exception for the bound method sits inside the parentheses. The tPag filter to '03'
		 * or '04', the codes isCredito and isDebito test, therefore still applies to that method.
		 */
		public static final String PARA_REGISTRO_LIO() {
			return "select f.* from FormaPagamento f" + " where f.Emp=?" + "   and (IfNull(f.fpg_inativo,'N')<>'S'" + "       or f.fpg=?" + "       )"
							 + "   and f.fpg_nfetpag in ('03','04') order by IfNull(f.fpg_order,999), f.fpg_desc";
		}
	}

	public FormaPagamento() {
	}

	public FormaPagamento(int emp) {
		setEmp(emp).clearChanged();
	}

	public FormaPagamento(int emp, int fpg) {
		setEmp(emp).setFpg(fpg).clearChanged();
	}

	// Copies only the company and method number from the sale payment, giving an instance that
	// holds just the key.
	public FormaPagamento(VendaPagamento vp) {
		setEmp(vp.getEmp()).setFpg(vp.getFpg()).clearChanged();
	}

	public FormaPagamento setEmp(int emp) {
		set("emp", emp);
		return this;
	}

	public FormaPagamento setFpg(int fpg) {
		set(F.FPG, fpg);
		return this;
	}

	public FormaPagamento setDias(int i) {
		set(F.DIAS, i);
		return this;
	}

	public FormaPagamento setComissao(double d) {
		set(F.COMISSAO, d);
		return this;
	}

	public FormaPagamento setDesc(String s) {
		set(F.DESC, s);
		return this;
	}

	public FormaPagamento setIntegracao(String s) {
		return setEmptyIsNull(F.INTEGRACAO, s, 500);
	}

	public FormaPagamento setNFeTPAG(String s) {
		set(F.NFe_TPAG, s);
		return this;
	}

	public FormaPagamento setInativo(boolean b) {
		set(F.INATIVO, b);
		return this;
	}

	public FormaPagamento setGerencial(boolean b) {
		set(F.GERENCIAL, b);
		return this;
	}

	public FormaPagamento setFiado(boolean b) {
		set(F.FIADO, b);
		return this;
	}

	public FormaPagamento setUsaDtTransacao(boolean b) {
		set( F.USA_DT_TRANSACAO, b);
		return this;
	}

	public FormaPagamento setOrder(double d) {
		set(F.ORDER, d);
		return this;
	}

	public String getDesc() {
		return getString(F.DESC);
	}

	public String getReconhecimento() {
		return getString(F.RECONHECIMENTO);
	}

	public int getFpg() {
		return getInt(F.FPG);
	}

	public int getDias() {
		return getInt(F.DIAS);
	}

	public String getNFeTPAG() {
		return getString(F.NFe_TPAG);
	}

	public boolean isInativo() {
		return getBoolean(F.INATIVO);
	}

	public boolean isGerencial() {
		return getBoolean(F.GERENCIAL);
	}

	// Compares the stored tPag code as text, so "01" matches but "1" does not.
	public boolean isDinheiro() {
		return getNFeTPAG().equals("01");
	}

	public boolean isCredito() {
		return getNFeTPAG().equals("03");
	}

	public boolean isDebito() {
		return getNFeTPAG().equals("04");
	}

	public boolean isPix() {
		return getNFeTPAG().equals("17");
	}

	public boolean isCreditoDebito() {
		return isCredito() || isDebito();
	}

	public boolean isVoucher() {
		// Two codes count as voucher: "10" and "11".
		return getNFeTPAG().equals("10") || getNFeTPAG().equals("11");
	}

	// fpg_tef holds entries like "pos,pos:value" separated by spaces or commas
	public String getTefPos(int pos) {
		// Take "1,2:A 3:B" and pos 3. The first key list "1,2" has no 3, so the text after the
		// colon becomes "A 3:B ,". The space is the nearer separator, leaving "3:B ,", and the
		// trailing comma and blanks are removed. The next pass matches "3" and returns "B". For
		// pos 2 the result is "A", because the value is cut at its first comma or space.
		String tef = getTef();
		while(!tef.isEmpty()) {
			// With no colon left there is no further key list to read, so the search ends with an
			// empty result.
			if(tef.indexOf(':') ==-1)
				return "";
			String poss = tef.substring(0, tef.indexOf(':'));
			for(String s : poss.split(",")) {
				if(pos == Str.strToInt(s)) {
					String result = tef.substring(tef.indexOf(':')+1);
					if(result.contains(","))
						result = result.substring(0,result.indexOf(','));
					if(result.contains(" "))
						result = result.substring(0,result.indexOf(' '));
					return result.trim();
				}
			}
			// Appending " ," guarantees that both a space and a comma exist, so the indexOf calls
			// below never return -1. The nearer separator ends the current value and the rest
			// becomes the next entry. After the last value this leaves "", which ends the loop.
			tef = tef.substring(tef.indexOf(':')+1)+" ,";
			if(tef.indexOf(' ')< tef.indexOf(','))
				tef = tef.substring(tef.indexOf(' ')+1);
			else
				tef = tef.substring(tef.indexOf(',')+1);
			if(tef.endsWith(","))
				tef = tef.substring(0,tef.length()-",".length());
			tef = tef.trim();
		}
		return "";
	}

	public String getTef() {
		return getString(F.TEF);
	}
	

	public boolean isFinal() {
		return getBoolean(F.FINAL);
	}

	// A new entry is joined to the stored text with a comma, so "1:A" plus "2:B" gives "1:A,2:B",
	// which getTefPos reads as two entries. setTef passes a limit of 100 to setEmptyIsNull.
	public FormaPagamento addTef(String tef) {
		String s = getTef();
		if(s.isEmpty())
			setTef(tef);
		else
			setTef(s+","+tef);
		return this;
	}
	private FormaPagamento setTef(String tef) {    return setEmptyIsNull(F.TEF, tef, 100);    }

	public int getNFe() {    return getInt("nfe");    }

	public String getIntegracao() {
		return getString(F.INTEGRACAO);
	}

	// A case-insensitive substring test: the integration text must contain both "pix" and "chave"
	// anywhere, for example inside a JSON key.
	public boolean isPixQRCode() {
		if(getIntegracao().toLowerCase().contains("pix") && getIntegracao().toLowerCase().contains("chave"))
			return true;
		else
			return false;
	}

	// Same test as isPixQRCode with "gerencianet" in place of "pix"; text containing all three
	// words satisfies both methods.
	public boolean isPixIntegrado() {
		if(getIntegracao().toLowerCase().contains("gerencianet") && getIntegracao().toLowerCase().contains("chave"))
			return true;
		else
			return false;
	}

	// A null or empty wrapper clears the column; otherwise its string form is stored in the same
	// column that the String overload writes with its 500 limit.
	public FormaPagamento setIntegracao(JSONWraper jIntegracao) {
		if(jIntegracao ==null || jIntegracao.isEmpty())
			return set(F.INTEGRACAO, null);
		return set(F.INTEGRACAO, jIntegracao.toString());
	}

}
