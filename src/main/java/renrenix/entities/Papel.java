/*
 * Maps a role row keyed by emp and pap that carries a description, and PADRAO names the fixed role
 * numbers 1 through 8.
 */
package renrenix.entities;

import softlenz.db2.Entity;
import softlenz.db2.PK;

@PK(columns={"emp","pap"})
public class Papel extends Entity<Papel> {
	public static class F {
		public static final String PAP = "pap";
		public static final String DESC = "pap_desc";
	}
	public static class PADRAO {
		public static final int ROOT = 1;
		public static final int GERENTE = 2;
		public static final int GARCOM = 3;
		public static final int PRODUTOR = 4;
		public static final int CAIXA = 5;
		public static final int ESTOQUE = 6;
		public static final int FINANCEIRO = 7;
		public static final int FUNCIONARIO = 8;
	}
	// clearChanged runs after the key fields are set, so an object built from keys alone starts
	// with no pending changes.
	public Papel(int emp, int pap){
		setEmp(emp);
		setPap(pap);
		clearChanged();
	}
	public Papel(){
	}
	public Papel setEmp(int emp) {
		set("emp", emp);
		return this;
	}
	public Papel setPap(int pap) {
		set(F.PAP, pap);
		return this;
	}
	public String getDesc() {
		return getString(F.DESC);
	}
	// The description is stored through setTrimmedString rather than plain set.
	public Papel setDesc(String s){
		setTrimmedString(F.DESC, s);
		return this;
	}
	public int getPap() {
		return getInt(F.PAP);
	}

}
