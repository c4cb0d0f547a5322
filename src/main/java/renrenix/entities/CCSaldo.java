/*
 * Holds one monthly balance row keyed by emp, cc and the month text sld_mes, with opening, credit,
 * debit and closing amounts. The three constructors set a growing prefix of that key and then call
 * clearChanged. getBalanco derives its figure from the stored credits and debits instead of
 * reading a column.
 */
package renrenix.entities;

import softlenz.db2.Entity;
import softlenz.db2.PK;

@PK(columns = {"emp","cc","sld_mes"})
public class CCSaldo extends Entity<CCSaldo>{
	
	public static class F {
		public static final String MES = "sld_mes";
		public static final String INICIAL = "sld_inicial";
		public static final String CREDITOS = "sld_creditos";
		public static final String DEBITOS = "sld_debitos";
		public static final String FINAL = "sld_final";
		public static final String BALANCO = "_balanco";
	}
	
	public CCSaldo() {}
	
	public CCSaldo(int emp){
		this.setEmp(emp);
		this.clearChanged();

		}
	
	public CCSaldo(int emp, int cc){
		this.setEmp(emp).setCC(cc);
		this.clearChanged();
		}

	// The month is kept as a String, so its format is whatever the caller passes.
	public CCSaldo(int emp, int cc, String mes){
		this.setEmp(emp).setCC(cc).setMes(mes);
		this.clearChanged();
		}

	public CCSaldo setMes(String s){
		this.set(F.MES, s);
		return this;
		}
	
	public CCSaldo setEmp(int i){
		this.set("emp", i);
		return this;
		}
	
	public CCSaldo setCC(int i){
		this.set("cc", i);
		return this;
		}

	public int getCC() {
		return this.getInt("cc");
	}
	
	public double getInicial() {
		return this.getDouble(F.INICIAL);
	}
	
	public double getCreditos() {
		return this.getDouble(F.CREDITOS);
	}
	
	public double getDebitos() {
		return this.getDouble(F.DEBITOS);
	}
	
	public double getFinal() {
		return this.getDouble(F.FINAL);
	}
	
	public String getCodigo() {
		return this.getString("cc_codigo");
	}
	
	public CCSaldo setInicial(double d) {
		return set(F.INICIAL, d);
	}
	
	public CCSaldo setFinal(double fim) {
		return set(F.FINAL, fim);
	}
	
	public CCSaldo setDebitos(double d) {
		return set(F.DEBITOS, d);
	}
	
	public CCSaldo setCreditos(double d) {
		return set(F.CREDITOS, d);
	}

	// Computed rather than read from sld_final: credits 150.0 and debits 40.0 give 110.0, whatever
	// the opening balance is.
	public double getBalanco() {
		return this.getCreditos()-this.getDebitos();
	}
}
