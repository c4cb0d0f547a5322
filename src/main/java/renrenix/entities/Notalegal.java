/*
 * Declares the column names of a nota row and a chained setter for its "usr" column. The names mix
 * "nta" with "Nta_"-prefixed columns. Unlike the other entities in this package, no @PK annotation
 * is given.
 */
package renrenix.entities;

import softlenz.db2.Entity;

/**
 * Dados de uma nota do programa Nota Legal.
 */

public class Notalegal extends Entity<Notalegal> {
	public static class F {
		public static final String NTA = "nta";
		public static final String HR_INCLUSAO = "Nta_HrInclusao";
		public static final String LAT = "Nta_Lat";
		public static final String LON = "Nta_Lon";
		public static final String DATA = "Nta_Data";
		public static final String VALOR = "Nta_Valor";
		public static final String CNPJ = "Nta_Cnpj";
		public static final String ACEITA = "Nta_Aceita";
		public static final String RECLAMADA = "Nta_Reclamada";
		public static final String PROTOCOLO = "Nta_Protocolo";
		public static final String CREDITO = "Nta_Credito";
		public static final String SITUACAO = "Nta_CreditoSituacao";
		public static final String DT_CREDITO = "Nta_DtCredito";
	}
	
	/**
	 * Writes the user number under "usr" and returns this, so calls can be chained.
	 */
	public Notalegal setUsr(int usr) {
		set("usr",usr);
		return this;
	}
}
