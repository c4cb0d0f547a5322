/*
 * Maps a ProdutoRequisicao row, a request for a quantity of a product keyed by emp, prd and prq.
 * It also holds the notes, urgency flag, time, preference and rejection text, and the cancellation
 * time and user. Setters return the entity for chaining. getUnid and getUsuarioNome read prd_unid
 * and usr_nome, which are not among F's names, so they depend on the loading query having selected
 * those columns.
 */
package renrenix.entities;

import java.util.Date;

import softlenz.db2.Entity;
import softlenz.db2.PK;
import softlenz.util.Str;

@PK(columns = {"emp","prd","prq"})
public class ProdutoRequisicao extends Entity<ProdutoRequisicao> {

    public static class F {
        public static final String PRQ = "prq";
        public static final String QTD = "prq_qtd";          // TIPO: Double
        public static final String OBS = "prq_obs";          // TIPO: String
        public static final String URGENTE = "prq_urgente";  // TIPO: boolean
        public static final String MARCA = "prq_marca";
        public static final String HORA = "prq_hora";        // TIPO: Date
        public static final String PREFERENCIAS = "prq_preferencias";        // TIPO: String
        public static final String REJEICOES = "prq_rejeicoes"; // TIPO: String
        public static final String HR_CANCELAMENTO = "prq_hrcancelamento";        // TIPO: Date
        public static final String USR_CANCELOU = "usr_cancelou"; // TIPO: int

    }

    // Same pipe-delimited form as in the other entities: prq_qtd is handled as a double and
    // prq_urgente as a boolean.
    public static class X {
        public static final String COLUNAS_DOUBLE = "|prq_qtd|";
        public static final String COLUNAS_BOOLEAN = "|prq_urgente|";

    }

    public ProdutoRequisicao () {
    }

    // The key columns are filled first and clearChanged follows, so a key-only entity starts with
    // a reset change state.
    public ProdutoRequisicao (int emp) {
        setEmp(emp);
        clearChanged();
    }
    public ProdutoRequisicao (int emp, int prd) {
        setEmp(emp).setPrd(prd);
        clearChanged();
    }
    public ProdutoRequisicao (int emp, int prd, int requisicao) {
        setEmp(emp).setPrd(prd).setPrq(requisicao);
        clearChanged();
    }

    // Unlike ProdutoItem.setEmp, emp here also goes through set0IsNull, just like prd and prq.
    public ProdutoRequisicao setEmp (int emp) {
        set0IsNull("emp", emp);
        return this;
    }

    public ProdutoRequisicao setPrd (int prd) {
        set0IsNull("prd", prd);
        return this;
    }

    public ProdutoRequisicao setPrq (int requisicao) {
        set0IsNull(F.PRQ, requisicao);
        return this;
    }

    public ProdutoRequisicao setQtd (Double qtd){
        set(F.QTD, qtd);
        return this;
    }

    public int getPrd(){
        return getInt("prd");
    }

    public double getQtd(){
        return getDouble(F.QTD);
    }

    public ProdutoRequisicao setObs (String obs) {
       return set(F.OBS, obs);
    }

    public ProdutoRequisicao setUrgente (boolean urgente) {
        return set(F.URGENTE, urgente);
    }

    public ProdutoRequisicao setUsr (int usr) {
        return set0IsNull("usr", usr);
    }

    public ProdutoRequisicao setHora (Date hora) {
        return set(F.HORA, hora);
    }

    // A null or empty string stores null. Anything else is cut by Str.firstChars to 45 characters
    // before it is stored, so a 60-character preference text keeps only its first 45.
    public ProdutoRequisicao setPreferencias(String preferencias) {
        if (preferencias==null || preferencias.isEmpty())
            return set(F.PREFERENCIAS,null);
        else
            return set(F.PREFERENCIAS, Str.firstChars(preferencias, 45));
    }

    public ProdutoRequisicao setRejeicoes(String rejeicoes) {
        return set(F.REJEICOES, rejeicoes);
    }

    public Date getHora(){
        return getDate(F.HORA);
    }

    public int getPrq(){
        return getInt(F.PRQ);
    }

    public String getUnid(){
        return getString("prd_unid");
    }

    public String getUsuarioNome() {
        return getString("usr_nome");
    }

    public ProdutoRequisicao setCmp(int cmp) { return set0IsNull("cmp", cmp); }

    public ProdutoRequisicao setCit(int cit) { return set0IsNull("cit", cit); }

    public Date getHrCancelamento() {
        return getDate(F.HR_CANCELAMENTO);
    }

    public ProdutoRequisicao setHrCancelamento(Date hrCancelamento) {
        return (ProdutoRequisicao) set(F.HR_CANCELAMENTO, hrCancelamento);
    }

    public ProdutoRequisicao setUsrCancelou (int usr) {
        return set0IsNull(F.USR_CANCELOU, usr);
    }
}
