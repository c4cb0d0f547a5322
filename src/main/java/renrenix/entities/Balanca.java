/*
 * Holds one scale row keyed by emp and bal, with setters that return the same object for chaining.
 * The description is stored through setTrimmedString and the minimum weight through set0IsNull.
 * setHrUltima stamps the clock time of the call.
 */
package renrenix.entities;

import java.util.Date;

import softlenz.db2.Entity;
import softlenz.db2.PK;

@PK(columns = {"emp","bal"})
public class Balanca extends Entity<Balanca> {
	
	public static class F {
		public static final String BAL = "bal";
		public static final String DESC = "bal_desc";
		public static final String HR_ULTIMA = "bal_hrultima";
		public static final String MINIMO_KG = "bal_minimokg";
		public static final String ID_DISPOSITIVO = "bal_iddispositivo";
	}
	
	public Balanca() {
	}
	
	public Balanca(int emp) {
		this.setEmp(emp);
		this.clearChanged();
	}
	
	// Both key columns are set before clearChanged runs.
	public Balanca(int emp, int bal) {
		this.setEmp(emp).setBal(bal);
		this.clearChanged();
	}
	
	public Balanca setEmp(int i) {
		this.set("emp", i);
		return this;
	}
	
	public Balanca setBal(int i) {
		this.set(F.BAL, i);
		return this;
	}

	public String getDesc() {
		return this.getString(F.DESC);
	}
	
	public Balanca setDesc(String s) {
		this.setTrimmedString(F.DESC, s);
		return this;
	}
	
	public int getBal() {
		return this.getInt(F.BAL);
	}
	
	public double getMinimoKg() {
		return this.getDouble(F.MINIMO_KG);
	}
	
	public Balanca setHrUltima() {
		return set(F.HR_ULTIMA, new Date());
	}
	
	public Balanca setMinimoKg(double d) {
		return set0IsNull(F.MINIMO_KG, d);
	}

	// Reads the agt column, for which this class has no setter.
	public int getAgt() {
		return this.getInt("agt");
	}

	public String getIdDispositivo() {
		return this.getString(F.ID_DISPOSITIVO);
	}

}
