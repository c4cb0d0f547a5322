/*
 * Maps a user row keyed by usr onto Entity's named-column store, with chained setters that trim
 * text and cut names to their column sizes. Extra values, such as the routine list and the eus_
 * fields, are read and written by key through the same store.
 */
package renrenix.entities;

import java.util.Date;

import softlenz.db2.Entity;
import softlenz.db2.PK;
import softlenz.util.Str;

@PK(columns="usr")
public class Usuario  extends Entity<Usuario> {
	public static class F {
		public static final String USR = "usr";
		public static final String NOME = "usr_nome";
		public static final String FONE = "usr_fone";
		public static final String VOZ = "usr_voz";
		public static final String PASSWORD = "usr_password";
		public static final String EMAIL = "usr_email";
		public static final String NOME_COMPLETO = "usr_nomecompleto";
		public static final String ULTIMO = "usr_hrultimoacesso";
		public static final String FACEBOOK = "usr_facebook";
		public static final String FOTO = "usr_foto";
		public static final String TOKEN = "usr_token";
		public static final String TOKEN_EXPIRE = "usr_tokenexpire";
		public static final String CLUBE_DA_NOTA = "usr_clubedanota";
	}
	
	public static class SQL {
		/**
		 * Takes three parameters in order: emp for the EmpresaUsuario join, emp for the
		 * Funcionario join, then the e-mail. The left joins still return the user when it has no
		 * company or employee row.
		 */
		public static final String PARA_INCLUSAO_DE_FUNCIONARIO = 
				"select u.usr, u.usr_nome, u.usr_nomecompleto, u.usr_email, eu.*, f.fun_nome, f.fun_nomecompleto from Usuario u " + 
				"  left join EmpresaUsuario eu on eu.emp=? and u.usr=eu.usr " +
				"  left join Funcionario f on f.emp=? and u.usr=f.usr " +
				"where u.usr_email=?";		
	}

	public static class X {
		/**
		 * Stored in the entity's values under this key and read back with a cast to String[], so
		 * any other type stored there fails on read.
		 */
		public static final String ROTINAS = "_rtn";
		public static final String PASSWORD_FACEBOOK = "FACEBOOK";
	}

	public Usuario(int usr) {
		this.setUsr(usr);
		clearChanged();
	}

	public Usuario() {
		
	}

	public int getUsr() {
		return getInteger(F.USR);
	}
	
	public String getNome() {
		return getTrimmedString(F.NOME);
	}

	public String getNomeCompleto() {
		return getTrimmedString(F.NOME_COMPLETO);
	}
	
	public String[] getRotinas() {
		return (String[]) get(X.ROTINAS);
	}
	
	public Usuario setRotinas(String[] r){
		this.set(X.ROTINAS, r);
		return this;
	}

	public Usuario setUsr(int i) {
		this.set0IsNull(F.USR, i);
		return this;
	}

	public String getToken() {
		return getString(F.TOKEN);
	}
	
	public Date getTokenExpire() {
		return getDate(F.TOKEN_EXPIRE);
	}

	public String getFacebook() {
		return getTrimmedString(F.FACEBOOK);
	}

	public Usuario setEmail(String s) {
		this.setTrimmedString(F.EMAIL, s);
		return this;
	}

	public Usuario setNome(String s) {
		// The cut happens before trimming, so leading spaces count toward the 20 characters.
		s = Str.left(s,20);  // limita ao tamanho da coluna
		this.setTrimmedString(F.NOME, s);
		return this;
	}

	public Usuario setNomeCompleto(String s) {
		// Same order as setNome: cut to 100 first, then trim.
		s = Str.left(s,100);  // limita ao tamanho da coluna
		this.setTrimmedString(F.NOME_COMPLETO, s);
		return this;
	}

	public Usuario setToken(String s) {
		this.setTrimmedString(F.TOKEN, s);
		return this;
	}

	public Usuario setFacebook(String s) {
		this.setTrimmedString(F.FACEBOOK, s);
		return this;
	}

	public Usuario setFoto(String s) {
		this.setTrimmedString(F.FOTO, s);
		return this;
	}

	public Usuario setPassword(String s) {
		this.setTrimmedString(F.PASSWORD, s);
		return this;
	}

	public Usuario setUltimoAcesso(Date d) {
		this.set(F.ULTIMO, d);
		return this;
	}

	public Usuario setTokenExpire(Date d) {
		this.set(F.TOKEN_EXPIRE, d);
		return this;
	}

	public Usuario hidePassword(){
		this.hide(F.PASSWORD);
		return this;
	}
	public Date getUltimoAcesso(){
		return getDate(F.ULTIMO);
	}
	
	public String getPassword(){
		return getString(F.PASSWORD);
	}
	
	public String getEMail(){
		return getString(F.EMAIL);
	}
	
	/**
	 * Checks the raw stored value, so only a null password counts as missing.
	 */
	public boolean isSemPassword(){
		if (get(F.PASSWORD)==null)
			return true;
		return false;
	}
	
	public boolean isInativo() {
		// Read by literal column name rather than an F constant, like eus_letra below.
		return getBoolean("eus_inativo");
	}

	public String getLetra() {
		return getString("eus_letra");
	}

	public Usuario setLetra(String s) {
		return (Usuario)this.set("eus_letra",s);
	}

	public Usuario setClubeDaNota() {
		// Marks the user with the current time.
		return (Usuario)this.set(F.CLUBE_DA_NOTA, new Date());
	}

	
}
