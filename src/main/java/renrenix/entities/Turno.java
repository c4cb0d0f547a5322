/*
 * Maps a shift row keyed by emp and trn onto Entity's named-column store, with chained setters and
 * typed getters over the column names in F. The couvert column holds a text list of price
 * profiles. Couvert parses it into CouvertPerfil items, each with an optional letter, an optional
 * HH:MM~HH:MM window and a payment code, and setCouvert(String) stores the re-rendered text.
 * getCouverts reparses that column on each call. getCouvert, getCouvertPerfil, getCouvertPerfis
 * and getValorCouvert then pick profiles by letter, by time window or by a string of letters, and
 * sum their prices.
 */
package renrenix.entities;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import softlenz.db2.Entity;
import softlenz.db2.PK;
import softlenz.json.JsonCodec;
import softlenz.json.Jsonnable;
import softlenz.util.Datetime;
import softlenz.util.Str;
import softlenz.util.Util;
import softlenz.web.ToInterfaceException;

@PK(columns = {"emp","trn"})
public class Turno extends Entity<Turno> {
	// Column names used as keys into the entity's values. INICIO and HR_INICIO name the same
	// column, as do FIM and HR_FIM, so either constant reads and writes the same value.
	public static class F {
		public static final String TRN = "trn";
		public static final String DT_GERENCIAL = "trn_dtgerencial";
		public static final String HR_INICIO = "trn_hrinicio";
		public static final String HR_FIM = "trn_hrfim";
		public static final String HR_ULTIMOCONSUMO = "trn_hrultimoconsumo";
		
		public static final String DESC = "trn_desc";
		public static final String INICIO = "trn_hrinicio";
		public static final String FIM = "trn_hrfim";
		public static final String FECHAMENTO = "trn_hrfechamento";
		public static final String GERENTE = "usr_gerente";
		public static final String PERC_REPIQUE_DEFAULT = "trn_percrepiquedefault";
		public static final String STATUS = "trn_status";
		public static final String COUVERT = "trn_couvert";
		public static final String MANOBRISTA = "trn_manobrista";
		public static final String CAIXA_INICIO = "trn_caixainicio";
		public static final String CAIXA_FIM = "trn_caixafim";
		public static final String CAIXA_PAGAMENTOS = "trn_caixapagamentos";
		public static final String CAIXA_LANCAMENTOS_VALOR = "trn_caixalancamentosvalor";
		public static final String VD_INICIAL = "vd_inicial";
		public static final String TODOS_OS_CAMPOS = "Emp,Usr_Gerente,Trn   ,Trn_Desc ,Trn_DtGerencial   ,Trn_HrInicio   ,Trn_HrFim   ,Trn_HrFim   ,Trn_HrUltimoConsumo  ,Trn_Couvert ,Trn_Manobrista ,Trn_PercRepiqueDefault  ,Trn_RepiqueCalculado ,Trn_Status  ,Trn_CaixaInicio   ,Trn_CaixaLancamentos ,Trn_CaixaLancamentosValor  ,Trn_CaixaPagamentos  ,Trn_CaixaFim   ,Trn_Obs";
	};
	
	// Codes kept in trn_status; isAberto treats only ENCERRADO as closed.
	public static class STATUS {
		public static final String INICIADO = "A";
		public static final String PAUSADO = "P";
		public static final String ENCERRADO = "X";
	}
	
	public Turno() {
		
	}
	
	public Turno(int emp) {
		this.setEmp(emp);
		// Called after the key setters, so the key assignments do not remain in the change state.
		clearChanged();
	}

	public Turno(int emp, int trn) {
		this.setEmp(emp).setTrn(trn);
		clearChanged();
	}

	public Turno(Venda venda) {
		this.setEmp(venda.getEmp()).setTrn(venda.getTrn());
		clearChanged();
	}

	public Turno setEmp(int emp) {
		this.set("emp", emp);
		return this;
	}
	
	public Turno setTrn(int trn) {
		this.set0IsNull("trn",trn);
		return this;
	}

	public Turno setDtGerencial(Date d) {
		this.set("trn_dtgerencial", d);
		return this;
	}

	public Date getDtGerencial() {
		return getDate(F.DT_GERENCIAL);
	}

	public Date getHrFim() {
		return getDate(F.FIM);
	}
	public int getTrn() {
		return getInt(F.TRN);
	}
	
	public String getStatus() {
		return getString(F.STATUS);
	}
	
	// Any status other than ENCERRADO, including PAUSADO, counts as open.
	public boolean isAberto() {
		return !getStatus().equals(STATUS.ENCERRADO);
	}
	
	public int getEmp() {
		return getInt("emp");
	}
	
	public String getDesc(){
		return getString(F.DESC);
	}
	
	public double getCaixaInicio(){
		return getDouble(F.CAIXA_INICIO);
	}

	public double getCaixaFim(){
		return getDouble(F.CAIXA_FIM);
	}

	public double getCaixaLancamentosValor(){
		return getDouble(F.CAIXA_LANCAMENTOS_VALOR);
	}

	public Turno setCaixaLancamentosValor(double valor) {
		this.set(F.CAIXA_LANCAMENTOS_VALOR,valor);
		return this;
	}

	public Turno setCaixaFim(double valor) {
		this.set(F.CAIXA_FIM,valor);
		return this;
	}
	
	public Turno setCaixaInicio(double valor) {
		this.set(F.CAIXA_INICIO,valor);
		return this;
	}
	
	public double getCaixaPagamentos(){
		return getDouble(F.CAIXA_PAGAMENTOS);
	}
	
	public Turno setCaixaPagamentos(double pagamentosEmDinheiro){
		this.set(F.CAIXA_PAGAMENTOS, pagamentosEmDinheiro);
		return this;
	}
	
	public Turno setStatus(String status) {
		this.set(F.STATUS, status);
		return this;
	}
	
	public Turno setDesc(String desc) {
		return (Turno)this.set(F.DESC, desc);
	}

	public Turno setCouvert(double valor) {
		return (Turno)this.set0IsNull(F.COUVERT, valor);
	}

	public Turno setManobrista(double valor) {
		return (Turno)this.set0IsNull(F.MANOBRISTA, valor);
	}

	public Turno setPercRepiqueDefault(double valor) {
		return (Turno)this.set0IsNull(F.PERC_REPIQUE_DEFAULT, valor);
	}

	public Turno setUsrGerente(int usr) {
		return (Turno)this.set0IsNull(F.GERENTE, usr);
	}

	// Reads the couvert column as a plain number; the profile-aware text form goes through
	// getCouverts or getCouvert(String, Date).
	@Deprecated
	public double getCouvert() {
		return getDouble("trn_couvert");
	}

	public double getManobrista() {
		return this.getDouble(F.MANOBRISTA);
	}

	public double getPercRepiqueDefault() {
		return this.getDouble(F.PERC_REPIQUE_DEFAULT);
	}

	public int getUsrGerente() {
		return this.getInt(F.GERENTE);
	}


	/***************************** COUVERT com PERFIL **********************************/
	public Turno setCouvert(String couvert) {
		// Parsing and re-rendering means a badly formatted string throws ToInterfaceException
		// before anything is stored. A valid one is saved normalized, with letters upper-cased and
		// profiles joined by newlines.
		return (Turno)this.setEmptyIsNull(Turno.F.COUVERT, new Couvert(couvert).toString());
	}
	
	// Ordered list of couvert profiles parsed from the column text; order matters because lookups
	// return the first or last matching profile.
	public static class Couvert implements Jsonnable{
		ArrayList<CouvertPerfil> perfis = new ArrayList<CouvertPerfil>();
		public Couvert(String s) {
			// '45,46 A(15:00~20:00)$50 P(21:00~05:00)$50'
			String [] parts = s.split("[\\s|\\n]");
			// The split class [\s|\n] cuts on any whitespace or a '|' character, so consecutive
			// separators also yield empty tokens, which are skipped.
			for(String x : parts) {
				if (x.isEmpty()) continue; // string comeca por separador
				int fpg = 0;
				// A '*' suffix carries the payment-form code: "A$50*3" gives fpg 3 and leaves
				// "A$50" to match the formats below. A code that parses to 0 is rejected.
				if (x.contains("*")) {
					fpg = Str.strToInt(x.substring(x.indexOf('*')+1));
					if (fpg==0) throw new ToInterfaceException("Ingressos devem ter o código da Forma de Pagamento após o '*'");
					x = x.substring(0,x.indexOf('*')).trim();
				}
				
				// Formats are tried from most to least specific: letter with window, window alone,
				// letter alone, then bare value. Example: "B(21:00~05:00)$60" gives perfil B, h0
				// "21:00", h1 "05:00" and valor from "60"; anything after the digits, such as
				// ".50", is passed on to strToDouble.
				if (x.matches("[a-zA-Z]\\(\\d\\d\\:\\d\\d\\~\\d\\d\\:\\d\\d\\)\\$\\d+.*")) {
					perfis.add(new CouvertPerfil(
						x.substring(0,1),
						x.substring(x.indexOf('(') + 1, x.indexOf('~')),
						x.substring(x.indexOf('~') + 1, x.indexOf(')')),
						Str.strToDouble(x.substring(x.indexOf('$') + 1)),
						fpg
					));
				} else if (x.matches("\\(\\d\\d\\:\\d\\d\\~\\d\\d\\:\\d\\d\\)\\$\\d+.*")) {
					// Window without a letter: perfil stays null, so getPerfil treats this profile
					// as matching any letter.
					perfis.add(new CouvertPerfil(
						null,
						x.substring(x.indexOf('(') + 1, x.indexOf('~')),
						x.substring(x.indexOf('~') + 1, x.indexOf(')')),
						Str.strToDouble(x.substring(x.indexOf('$') + 1)),
						fpg
					));
				} else if (x.matches("[a-zA-Z]\\$\\d+.*")) {
					// Letter without a window: h1 stays null, so setHora never sets d0 and
					// matchHora always accepts this profile.
					perfis.add(new CouvertPerfil(
							x.substring(0,1),
							null,
							null,
							Str.strToDouble(x.substring(x.indexOf('$') + 1)),
							fpg
					));
				} else if (x.matches("\\$\\d+.*") || x.matches("\\d+.*")) {
					// apenas valor, com ou sem '$'
					perfis.add(new CouvertPerfil(
						Str.strToDouble(x),
						fpg
					));
				} else {
					// A token matching none of the four formats aborts the whole parse.
					throw new ToInterfaceException("Formato de couvert [" + x + "] deve ser \"99.99\", \"A(00:00~00:00)$99\" ou \"A$99.99*99\", \"(00:00~00:00)$99.99\" ou \"$99.99*99\"");
				}
			}
		}
		public boolean isEmpty() {
			return perfis.isEmpty();
		}

		/**
		 * Joins profiles with newlines, which the constructor's split accepts, so the text can be
		 * parsed back.
		 */
		public String toString() {
			String result = "";
			String delim = "";
			for (CouvertPerfil p : perfis) {
				result += delim + p.toString();
				delim = "\n";
			}
			return result;
		}
		/**
		 * Each element's hour fields are resolved against the current time as a side effect of
		 * CouvertPerfil.toJson.
		 */
		public String toJson() {
			String result = "[";
			String delim = "";
			for (CouvertPerfil p : perfis) {
				result += delim + p.toJson();
				delim = ",";
			}
			result += "]";
			return result;
		}
		public void printJson(PrintWriter writer) {
			writer.write(this.toJson());
		}
		/**
		 * An index at or beyond size gives null instead of an exception.
		 */
		public CouvertPerfil get(int index) {
			if (perfis.size()>index) {
				return perfis.get(index);
			} 
			return null;
		}
		/**
		 * 
		 * @param p pode vir maiusculo ou minuculo, usa equalsIgnoreCase
		 */
		public CouvertPerfil get(String p) {
			CouvertPerfil cp;
			// A null letter is compared as "". Profiles without a letter keep perfil null, so
			// equalsIgnoreCase never matches them here.
			if (p==null) p="";
			for (Iterator<CouvertPerfil> iterator = perfis.iterator(); iterator.hasNext();) {
				cp = iterator.next();
				if (p.equalsIgnoreCase(cp.perfil)) {
					return cp;
				}
			}
			return null;
		}
		
		/**
		 * Candidates are profiles with no letter or with the requested letter. The first candidate
		 * whose window contains hora wins; if none does, the last candidate is returned. Example:
		 * with "A(15:00~20:00)$50 A(21:00~05:00)$60" and letter A, 23:00 hits the overnight window
		 * and gives $60. At 20:30 neither window matches, so the last candidate, $60, is returned.
		 */
		public CouvertPerfil getPerfil(String perfil, Date hora) {
			CouvertPerfil perfilEncontrado = null;
			for (CouvertPerfil cp : perfis) {
				
				if ((cp.perfil == null || cp.perfil.isEmpty() || cp.perfil.equalsIgnoreCase(perfil))) {
					perfilEncontrado = cp;
					if (cp.matchHora(hora))
						return cp;
				}
			}
			return perfilEncontrado;
		}
		
		/**
		 * Ignores time windows and returns the first profile with no letter or with the requested
		 * letter, or null.
		 */
		public CouvertPerfil getPerfil(String perfil) {
			CouvertPerfil perfilEncontrado = null;
			for (CouvertPerfil cp : perfis) {
				if ((cp.perfil == null || cp.perfil.isEmpty() || cp.perfil.equalsIgnoreCase(perfil))) {
					perfilEncontrado = cp;
					return perfilEncontrado;
				}
			}
			return perfilEncontrado;
		}
		
		/**
		 * Collects only positive payment codes, in profile order, keeping duplicates.
		 */
		public List<Integer> getFpgs(){
			List<Integer> result = new ArrayList<Integer>();
			for (CouvertPerfil cp : perfis) {
				if (cp.fpg>0) result.add(cp.fpg);
			}
			return result;
		}
		
		/**
		 * Parallel to getFpgs; the letter may be null for profiles without one.
		 */
		public List<String> getPerfisComFpgs(){
			List<String> result = new ArrayList<String>();
			for (CouvertPerfil cp : perfis) {
				if (cp.fpg>0) result.add(cp.perfil);
			}
			return result;
		}
		
		public List<String> getPerfisComLetra(){
			List<String> result = new ArrayList<>();
			for (CouvertPerfil cp : perfis) {
				if (cp.perfil!=null && !cp.perfil.trim().isEmpty()) result.add(cp.perfil);
			}
			return result;
		}

		public int size() {
			return perfis.size();
		}
	}
	
	// One priced profile. h0 and h1 hold the window text, d0 and d1 hold the dates setHora
	// resolves from it, and qtd is set only by getCouvertPerfis.
	public static class CouvertPerfil {
		public double valor;
		public String perfil;
		private String h0,h1;
		private Date d0,d1;
		public int fpg;
		public int qtd;

		public CouvertPerfil(double valor, int fpg) {
			this.valor = valor;
			this.fpg = fpg;
		}
		public String toJson() {
			// Resolves d0 and d1 for now, so h0 and h1 in the JSON are dates, not the raw HH:MM
			// text, or null when there is no window.
			setHora(new Date());
			return "{\"perfil\":" + JsonCodec.toJson(this.perfil) + 
				",\"valor\":" + JsonCodec.toJson(this.valor) +
				",\"h0\":" + JsonCodec.toJson(this.d0) +
				",\"h1\":" + JsonCodec.toJson(this.d1) +
				",\"fpg\":" + JsonCodec.toJson(this.fpg) +
			"}"; 
		}
		/**
		 * Anchors the window to h's day. For an overnight window, where the end falls before the
		 * start, it keeps the pair on h's side of midnight. Example with 21:00~05:00: at 23:00 d1
		 * moves to the next day, giving 21:00 today to 05:00 tomorrow. At 03:00 d1 is still ahead
		 * of h, so d0 moves to the previous day, giving 21:00 yesterday to 05:00 today.
		 */
		public void setHora(Date h) {
			// Without an end time there is no window and d0/d1 stay unset, which matchHora treats
			// as a match.
			if (h1==null || h1.isEmpty()) return;
			if (h==null) h = new Date();
			this.d0 = Datetime.toDate_YYYY_MM_DD_HH_MM_SS(Datetime.toStr_YYYY_MM_DD(h) + " " + this.h0 + ":00");
			this.d1 = Datetime.toDate_YYYY_MM_DD_HH_MM_SS(Datetime.toStr_YYYY_MM_DD(h) + " " + this.h1 + ":00");
			if (this.d1.before(this.d0)) {
				if (this.d1.after(h)) {
					this.d0 = Datetime.toDate_YYYY_MM_DD_HH_MM_SS(Datetime.toStr_YYYY_MM_DD(Datetime.sumHours(Datetime.trunc(this.d1), -10)) + " " + this.h0 + ":00");
				} else {
					this.d1 = Datetime.toDate_YYYY_MM_DD_HH_MM_SS(Datetime.toStr_YYYY_MM_DD(Datetime.sumHours(Datetime.trunc(this.d1), 30)) + " " + this.h1 + ":00");
				}
			}
		}
		
		public CouvertPerfil(String perfil, String h0, String h1, double valor, int fpg) {
			// Letters are stored accent-free and upper-case, and lookups use equalsIgnoreCase, so
			// a lowercase letter still matches.
			if (perfil!=null) this.perfil = Str.noAccent(perfil).toUpperCase();
			this.h0 = h0;
			this.h1 = h1;
			this.valor = valor;
			this.fpg = fpg;
		}
		
		/**
		 * Renders the same syntax the Couvert constructor accepts: letter, optional window,
		 * $value, and a *code only when the code is non-zero.
		 */
		public String toString() {
			String result = "";
			if (perfil!=null) result = perfil;
			if (h0!=null) result += "(" + h0 + "~" + h1 + ")";
			result += "$" + Str.doubleNoDecimalsIf0(valor);
			if (fpg!=0) result += "*"+fpg;
			return result;
		}
		/**
		 * Both ends are inclusive; a profile without a window matches any time.
		 */
		public boolean matchHora(Date hrAbertura) {
			setHora(hrAbertura);
			return (this.d0 == null || (!hrAbertura.before(this.d0) && !hrAbertura.after(this.d1)));
		}
	}

	// Parses the stored text on every call, so the returned profiles are fresh objects and qtd
	// changes on them are not kept.
	public Couvert getCouverts() {
		return new Couvert(getString("trn_couvert"));
	}

	// Returns 0 when there are no profiles or no profile fits the letter.
	public double getCouvert(String perfil, Date hrAbertura) {
		Couvert cc = getCouverts();
		if (cc.isEmpty()) return 0;
		CouvertPerfil cp = cc.getPerfil(perfil, hrAbertura);
		if (cp==null) return 0;
		return cp.valor;
	}
	
	public CouvertPerfil getCouvertPerfil(String perfil, Date hrAbertura) {
		Couvert cc = getCouverts();
		if (cc.isEmpty()) return null;
		CouvertPerfil cp = cc.getPerfil(perfil, hrAbertura);
		return cp;
	}

	// Returns null when there is no couvert or perfis is null. Otherwise the letters, after
	// Venda.optimizaPerfil, are padded to n by repeating the last one, e.g. "AB" with n=4 becomes
	// "ABBB". Each letter then adds its profile with qtd 1. Letters without a profile are skipped,
	// and the same object may appear several times.
	public List<CouvertPerfil> getCouvertPerfis(String perfis, int n) {
		Couvert cc = getCouverts();
		if (cc.isEmpty() || perfis==null) return null;   // ninguém tem couvert
		// se perfil está vazio e só há um couvert sem perfil, usa esse couvert para todos
		if (perfis.isEmpty() && cc.size()==1 && (cc.get(0).perfil==null || cc.get(0).perfil.isEmpty())) {
			// The single unlettered profile stands for all n covers through qtd rather than n list
			// entries.
			cc.get(0).qtd = n;
			return cc.perfis;
		}
		// completa os perfis até n repetindo o último
		perfis = Venda.optimizaPerfil(perfis);
		if (perfis==null) {
			perfis="";
		} else if (perfis.length()<n) {
			// Appends n copies of the last letter and then cuts to n, so the padded string is
			// exactly n long.
			perfis+=Str.repl(perfis.substring(perfis.length()-1), n);
			perfis = Str.left(perfis, n);
		}
		List<CouvertPerfil> result = new ArrayList<CouvertPerfil>();
		CouvertPerfil cp=null;

		String p;
		for(int i=0; i<perfis.length(); i++) {
			p = perfis.substring(i, i+1);
			cp = cc.getPerfil(p);
			if (cp!=null) {
				cp.qtd=1;
				result.add(cp);
			}
		}
		return result;
	}

	// Sums valor times qtd and rounds to two places. Example: for "A$50 B$30" with perfil "AB" and
	// qtd 3, the letters become "ABB" and the total is 50+30+30=110.
	public double getValorCouvert(String perfil, int qtd) {
		double result = 0;
		List<CouvertPerfil> cps = getCouvertPerfis(perfil, qtd);
		if (cps==null) return 0;
		for (CouvertPerfil cp : cps) {
			result += cp.valor*cp.qtd;
		}
		return Util.round2(result);
	}
	
	// Uses the current time; setHrFim(Date) takes an explicit one.
	public Turno setHrFim() {
		return (Turno)this.set(F.FIM, new Date());
	}
	
	public Turno setHrInicio() {
		return setHrInicio(new Date());
	}

	public Turno setHrInicio(Date d) {
		return (Turno)this.set(F.INICIO, d);
	}

	public Turno setHrUltimoConsumo(Date d) {
		return (Turno)this.set(F.HR_ULTIMOCONSUMO, d);
	}

	public int getVdInicial() {
		return getInt(F.VD_INICIAL);
	}

	public Turno setHrFim(Date d) {
		return (Turno)this.set(Turno.F.FIM, d);
	}

	@Override
	public String getSqlForLookup() {
		// Lists trn and description for every Turno row, ordered by description.
		return "select trn, trn_desc from Turno order by trn_desc";
	}

}
