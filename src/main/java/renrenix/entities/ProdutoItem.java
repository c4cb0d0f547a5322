/*
 * Maps one ProdutoItem row, a component line under a product keyed by emp, prd and pit, onto typed
 * getters and chainable setters over the Entity column store. The SQL builders return queries that
 * load these rows joined with the component's Produto row (p1.*). The pricing and description
 * accessors then read those joined columns, such as prd_precovenda, prd_precodelivery and
 * prd_desc, from the same entity. The pit_opcao text carries several things at once: an asterisk
 * marks the option as required, the text before a colon names its group, and a number in
 * parentheses gives the quantity.
 */
package renrenix.entities;

import softlenz.db2.Entity;
import softlenz.db2.PK;
import softlenz.util.RegexMatch;
import softlenz.util.Str;

@PK(columns = {"emp","prd","pit"})
public class ProdutoItem extends Entity<ProdutoItem> {

    public static class F {
        public static final String PIT = "pit";
        public static final String COMPONENTE = "prd_componente";                            // TIPO: int
        public static final String QTD = "pit_qtd";                                          // TIPO: Double
        public static final String PRECO_ADICIONAL= "pit_precoadicional";                    // TIPO: Double
        public static final String PRECO_ADICIONAL_DELIVERY="pit_precoadicionaldelivery";    // TIPO: Double
        public static final String GASTO_AUTOMATICO = "pit_gastoautomatico";                 // TIPO: boolean
        public static final String LANCA_AUTOMATICO = "pit_lancaautomatico";                 // TIPO: String
        public static final String TRANSFORMACAO = "pit_transformacao";                      // TIPO: boolean
        public static final String OPCAO = "pit_opcao";                                      // TIPO: String
        public static final String PRODUCAO = "pit_producao";
        public static final String OPCAO_TEXTO = "_pit_opcao_texto";                         // TIPO: String

        public static final String SUB_INSUMO = "_sub_insumo";                                // TIPO: boolean
        public static final String VALOR = "_valor";
        public static final String ABC = "pit_abc";                                          // TIPO: double
     }

    // Pipe-delimited lists of the columns handled as double and as boolean; each name has a pipe
    // on both sides, as in |pit_qtd|.
    public static class X {
        public static final String COLUNAS_DOUBLE = "|pit_qtd|";
        public static final String COLUNAS_BOOLEAN = "|pit_gastoautomatico|pit_transformacao|";

    }

    public static class SQL {
        /**
         * Takes one parameter, emp, and returns every item with a non-empty pit_opcao under a
         * product that is for sale, active and priced. A pit_precoadicional or
         * pit_precoadicionaldelivery of -99 is resolved in SQL the same way getPrecoAdicional does
         * it in Java. _indisponivel is 'S' only when the component checks stock and its shift
         * availability is at or below what was sold this shift. _disponibilidade is that
         * difference, or 999 when stock is not checked. Sorting on _indisponivel puts available
         * items ('N') first within each product.
         */
        public static final String PARA_VENDA () {
            return "select p0.emp" +
                    "   , if(pi.pit_precoadicional=-99,pi.pit_qtd*p1.prd_precovenda,pi.pit_precoadicional) as pit_precoadicional" +
				    "   , if(pi.pit_precoadicionaldelivery=-99,pi.pit_qtd*ifnull(p1.prd_precodelivery,p1.prd_precovenda),pi.pit_precoadicionaldelivery) as pit_precoadicionaldelivery" +
                    "   , pi.*, p1.*" +
                    "   ,if( ifnull(p1.prd_validaestoquevenda,'N')='S' and (ifnull(p1.prd_disponibilidadeturno,0)<=ifnull(p1.prd_vendaturno,0))" +
                    "       , 'S', 'N'" +
                    "      ) as _indisponivel" +
                    "   ,if(p1.prd_validaestoquevenda='S'" +
                    "           ,ifnull(p1.prd_disponibilidadeturno,0)-ifnull(p1.prd_vendaturno,0)" +
                    "           ,999" +
                    "       ) as _disponibilidade "+
                    "from Produto p0" +
                    "   join ProdutoItem pi on pi.emp=p0.emp and pi.prd=p0.prd" +
                    "   join Produto p1 on p1.emp=pi.emp and p1.prd=pi.prd_componente"+
                    " where p0.emp=?" +
                    "   and p0.prd_venda='S'" +
                    "   and p0.prd_ativo='S'" +
                    "   and p0.prd_precovenda is not null" +
                    "   and ifnull(pi.pit_opcao,'')<>'' order by pi.prd, _indisponivel, pi.pit_opcao,p1.prd_desc, pi.pit";
        }
        /**
         * Takes two parameters, emp then prd, and returns that product's option items joined with
         * their component's Produto columns, without the price resolution or availability columns
         * of PARA_VENDA.
         */
        public static final String OPCOES_DO_PRODUTO () {
            return "select pi.*, p1.* from ProdutoItem pi"+
                    "   join Produto p1 on p1.emp=pi.emp and p1.prd=pi.prd_componente"+
                    " where pi.emp=? and pi.prd=?"+
                    "   and ifnull(pi.pit_opcao,'')<>'' order by pi.prd, pi.pit_opcao, p1.prd_desc, pi.prd_componente";
        }
    }

    public ProdutoItem () {
    }
    // Each constructor fills the key columns it is given and then calls clearChanged, so an entity
    // built only to carry keys starts with a reset change state.
    public ProdutoItem (int emp) {
        setEmp(emp);
        clearChanged();
    }
    public ProdutoItem (int emp, int prd) {
        setEmp(emp).setPrd(prd);
        clearChanged();
    }
    public ProdutoItem (int emp, int prd, int pit) {
        setEmp(emp).setPrd(prd).setPit(pit);
        clearChanged();
    }

    public ProdutoItem setEmp (int emp) {
        set("emp", emp);
        return this;
    }

    public ProdutoItem setPrd (int prd) {
        set0IsNull("prd", prd);
        return this;
    }

    public ProdutoItem setPit (int pit) {
        set0IsNull(F.PIT, pit);
        return this;
    }

    public ProdutoItem setPrdComponente (int prd){
        set(F.COMPONENTE, prd);
        return this;
    }

    public ProdutoItem setQtd (Double qtd){
        set(F.QTD, qtd);
        return this;
    }

    public ProdutoItem setPrecoAdicional (double precoAdicional){
        set(F.PRECO_ADICIONAL, precoAdicional);
        return this;
    }

    public ProdutoItem setPrecoAdicionalDelivery(double precoAdicionalDelivery){
        set(F.PRECO_ADICIONAL_DELIVERY, precoAdicionalDelivery);
        return this;
    }

    public int getPrd(){
        return getInt("prd");
    }

    public int getPit(){
        return getInt(F.PIT);
    }

    public boolean isGastoAutomatico(){
        return getBoolean(F.GASTO_AUTOMATICO);
    }

    public boolean isTransformacao(){
        return getBoolean(F.TRANSFORMACAO);
    }

    // Only an empty value or a value found inside "nN" (that is "n", "N" or "nN") gives false; any
    // other text, such as "S", gives true.
    public boolean isLancaAutomatico() {
        String lanca = getString(F.LANCA_AUTOMATICO);
        return !lanca.isEmpty() && !"nN".contains(lanca);
    }

    public int getPrdComponente(){
        return getInt(F.COMPONENTE);
    }

    public double getQtd(){
        return getDouble(F.QTD);
    }

    public ProdutoItem setGastoAutomatico(boolean gasto){
        return set(F.GASTO_AUTOMATICO, gasto);
    }

    public ProdutoItem setTransformacao(boolean transformacao){
        return set(F.TRANSFORMACAO, transformacao);
    }

    public ProdutoItem setLancaAutomatico(boolean lanca){
        return set(F.LANCA_AUTOMATICO, lanca);
    }

    public ProdutoItem setOpcao(String opcao) {
        return setEmptyIsNull(F.OPCAO, opcao);
    }

    // Every option parser below starts from this trimmed value, so leading and trailing blanks
    // never reach the group, text, quantity or required checks.
    public String getOpcao() {
        return getString(F.OPCAO).trim();
    }

    // Strips every asterisk and returns the trimmed text before the first colon. For example
    // "*Molho: Barbecue" gives "Molho". Without a colon the result is the empty string.
    public String getOpcaoGrupo() {
        String opcao = getOpcao();
        if (opcao.contains("*"))
            opcao = opcao.replaceAll("\\*","");
        if (!opcao.contains(":") )
            return "";
        return opcao.substring(0, opcao.indexOf(':')).trim();
    }

    // This is the counterpart of getOpcaoGrupo: "*Molho: Barbecue" gives "Barbecue". Without a
    // colon, the whole option comes back with its asterisks removed.
    public String getOpcaoTexto() {
        String opcao = getOpcao();
        if (opcao.contains("*"))
            opcao = opcao.replaceAll("\\*","");
        if (!opcao.contains(":") )
            return opcao;
        return opcao.substring(opcao.indexOf(':') + 1).trim();
    }

    public ProdutoItem setOpcaoTexto(String texto) {
        return set(F.OPCAO_TEXTO, texto);
    }


    public int getEmp(){
        return getInt("emp");
    }


    public String getPrdDesc(){
        return getString("prd_desc");
    }

    public String getPrdUnid(){
        return getString("prd_unid");
    }

    public double getPrdCusto(){ return getDouble("prd_precocusto"); }

    public ProdutoItem setABC(double abc){ return set0IsNull(F.ABC, abc); }


    public double getABC(){ return getDouble(F.ABC); }

    public boolean isSubInsumo () {return getBoolean(F.SUB_INSUMO); }
    public ProdutoItem setSubInsumo(boolean subInsumo) { return set(F.SUB_INSUMO, subInsumo); }
    public String getLancaAutomatico() { return getString(F.LANCA_AUTOMATICO).toUpperCase(); }
    // Returns null when there is no option text. When the group has the form of one character, an
    // underscore and more text, it is passed through Str.rightOf with "_". When a positive number
    // in parentheses is found, the group is then cut with Str.leftOf at "(". If the result is
    // empty, for example because the option has no colon, the full option from getOpcao is
    // returned, with any asterisks still in it.
    public String getOpcaoGrupoLabel () {
        if (getOpcao().isEmpty())
            return null;
        String op = getOpcaoGrupo();
        if (op.matches(".\\_.+"))
            op = Str.rightOf(op,"_");
        int q = RegexMatch.getInt(op, ".*?\\((\\d+)\\)");
        if (q>0) {
            op=Str.leftOf(op, "(");
        }
        if (op.isEmpty())
            op=getOpcao();
        return op;
    }

    // Gives 0 for an empty option. Otherwise it gives the number in parentheses when
    // RegexMatch.getInt yields a positive value, and 1 in every other case. So "Sabores (2):
    // Calabresa" should give 2, while "Molho: Barbecue" gives 1.
    public int getOpcaoQtd () {
        String op = getOpcao();
        if (op.isEmpty())
            return 0;
        int q = RegexMatch.getInt(op, ".*?\\((\\d+)\\)");
        return q>0 ? q : 1;
    }

    // The delivery price is used only when delivery is requested and pit_precoadicionaldelivery is
    // not null; otherwise pit_precoadicional is used. The -99 check runs on whichever of the two
    // was chosen. For example, qtd 2 with prd_precovenda 5.5 and no delivery price gives 2 × 5.5 =
    // 11.0.
    public double getPrecoAdicional(boolean delivery) {
        double result;
        if (delivery && getDoubleObject(F.PRECO_ADICIONAL_DELIVERY) != null)
            result = getDouble(F.PRECO_ADICIONAL_DELIVERY);
        else
            result = getDouble(F.PRECO_ADICIONAL);
        // -99 means quantity times the component's own sale price, as in PARA_VENDA
        if  (result==-99) {
            // The component's delivery price applies only when it is present; otherwise the sale
            // price is used, which matches the ifnull fallback in PARA_VENDA.
            if (delivery && getDoubleObject("prd_precodelivery")!=null)
                result=getQtd()*getDouble("prd_precodelivery");
            else
                result=getQtd()*getDouble("prd_precovenda");
        }
        return result;

    }

    // An asterisk anywhere in the option makes it required; getOpcaoGrupo and getOpcaoTexto strip
    // this same marker before parsing.
    public boolean isObrigatorio() {
        return getOpcao().contains("*");
    }

}
