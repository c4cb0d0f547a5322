/*
 * Holds one analysis row keyed by emp and als. The constructors set whichever key columns they
 * receive and then call clearChanged, and each setter returns the same object for chaining.
 * Description, order and content are reached through the column names in F.
 */
package renrenix.entities;

import renrenix.Constantes;

import softlenz.db2.Entity;
import softlenz.db2.PK;
import softlenz.util.Logger;

@PK(columns={"emp","als"})
public class Analise extends Entity<Analise>{
	private static final Logger LOGGER = Constantes.LOGGER;

	public static class F {
		public static final String ALS = "als";
		public static final String DESC = "als_desc";
		public static final String CONTEUDO = "als_conteudo";
		public static final String ORDER = "als_order";
		}

	public Analise(){
		}

	public Analise(int emp){
		this.setEmp(emp);
		this.clearChanged();
		}

	public Analise(int emp, int als){
		this.setEmp(emp).setAls(als);
		this.clearChanged();
		}

	public Analise setAls(int i){
		this.set(F.ALS,i);
		return this;
		}

	public Analise setEmp(int i){
		this.set("emp",i);
		return this;
		}

	public Analise setDesc(String s){
		this.set(F.DESC,s);
		return this;
		}

	public String getDesc(){
		return this.getString(F.DESC);
		}

	public Analise setOrder(int i){
		this.set(F.ORDER,i);
		return this;
		}


	public int getEmp() {
		return this.getInt("emp");
	}

	public String getConteudo() {
		return this.getString(F.CONTEUDO);
	}

}
