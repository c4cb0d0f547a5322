/*
 * Holds a user's per-shift access row, keyed by emp, trn and usr, and decides whether that user
 * may work the shift.
 */
package renrenix.entities;

import softlenz.db2.Entity;
import softlenz.db2.PK;

@PK(columns = {"emp","trn","usr"})
public class TurnoUsuario extends Entity<TurnoUsuario> {
	public static class F {
		public static final String ACESSO = "tus_acesso";
		public static final String PAPEIS = "tus_papeis";
	}
	
	public static class PAPEL {
		public static final char VENDA = 'V';
		public static final char ENTREGA = 'E';
		public static final char PRODUCAO = 'P';
		public static final char PAGAMENTOS = 'G';
		public static final char CAIXA = 'C';
	}

	
	public TurnoUsuario(int emp, int trn, int usr){
		this.setEmp(emp).setTrn(trn).setUsr(usr);
		clearChanged();
	}
	public TurnoUsuario() {

	}

	public TurnoUsuario setEmp(int emp) {
		this.set("emp", emp);
		return this;
	}
	
	public TurnoUsuario setTrn(int trn) {
		this.set("trn", trn);
		return this;
	}

	public TurnoUsuario setUsr(int usr) {
		this.set("usr", usr);
		return this;
	}

	public TurnoUsuario setAcesso(boolean b) {
		this.set("tus_acesso", b);
		return this;
	}
	
	/**
	 * Acesso explicito primeiro, depois o default de turno
	 */
	public boolean temAcesso() {
		// An explicit tus_acesso wins. When it is null, access is granted unless
		// eus_turnoespecifico is true, so a shift-specific user needs an explicit grant.
		if (this.isNull(F.ACESSO)) return !getBoolean("eus_turnoespecifico");
		else return getBoolean("tus_acesso");
	}

}
