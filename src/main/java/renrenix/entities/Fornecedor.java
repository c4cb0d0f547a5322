/*
 * Maps one supplier, keyed by company and supplier number, onto the Entity columns named in F, and
 * supplies the SQL for the expense and registration lists. CNPJ, CEP and municipality code are cut
 * down to digits before they are stored. Text fields pass a length limit to setEmptyIsNull. The
 * inactive flag is written as "S" or "N". The supplier's cost center number lives in column cc,
 * which PARA_CADASTRO joins to CC.
 */
package renrenix.entities;

import java.util.Date;

import softlenz.db2.Entity;
import softlenz.db2.PK;
import softlenz.util.Str;

@PK(columns = {"emp","frn"})
public class Fornecedor extends Entity<Fornecedor>{
    public static class F{    
        public static final String FRN = "frn";
        public static final String ALIAS = "frn_alias";
        public static final String RAZAO = "frn_razao";
        public static final String FANTASIA = "frn_fantasia";
        public static final String CNPJ = "frn_cnpj";
        public static final String CONTATO = "frn_contato";
        public static final String EMAIL = "frn_email";
        public static final String FONE = "frn_fone";
        public static final String INATIVO = "frn_inativo";
        public static final String ULTIMA = "frn_ultimacompra";
        public static final String PIX = "frn_pix";
        public static final String CUSTO_BOLETO = "frn_custoboleto";

        public static final String CEP = "frn_cep";
        public static final String ENDERECO = "frn_endereco";
        public static final String BAIRRO = "frn_bairro";

        public static final String CODIGO_COM_UNIDADE = "frn_codigocomunidade";
    }

    public static class SQL{
        /**
         * Lists each supplier once even when it is linked to several products. Suppliers are
         * reached only through products of the company bound to the single parameter. Those
         * products must be active and have a prd_produzido other than 'S'; a null prd_produzido
         * counts as not 'S'.
         */
        public static final String PARA_GASTO(){
            return "select distinct "
                + " f.frn, f.frn_alias, f.frn_inativo, f.frn_ultimacompra from Produto p"
                + "   join FornecedorProduto fp on fp.emp=p.emp and fp.prd=p.prd"
                + "   join Fornecedor f on fp.emp=f.emp and fp.frn=f.frn"
                + " where p.emp=?"  
                + "   and ifnull(p.prd_produzido,'N')<>'S'"
                + "   and p.prd_ativo='S'";
        }

        /**
         * The left join keeps suppliers whose cost center is missing or has no match, with the CC
         * columns null.
         */
        public static final String PARA_CADASTRO(){
            return "select distinct f.*, c.* from Fornecedor f"
                + "    left join CC c on c.emp=f.emp and c.cc=f.cc"
                + " where f.emp=? ";

        }
    }    
    
    // Column names joined by pipes, one list each for digit-only, non-null and boolean columns.
    public static class X{
        public static final String COLUNAS_ONLY_DIGIT = "|frn_cnpj";
        public static final String COLUNAS_NAO_NULL = "|frn_alias|";
        public static final String COLUNAS_BOOLEAN = "|frn_inativo|";
    }

    public Fornecedor() {
    }

    public Fornecedor(int emp) {
        this.setEmp(emp).clearChanged();
    }

    public Fornecedor(int emp, int frn) {
        this.setEmp(emp).setFrn(frn).clearChanged();
    }

    public Fornecedor setEmp(int emp){    set("emp", emp);    return this;    }

    // The description shown for a supplier is its alias, the same value getAlias returns.
    public String getDesc() { return getString(F.ALIAS);    }

    public Fornecedor setFrn(int frn) {    set(F.FRN, frn);    return this;    }

    public Fornecedor setAlias(String s) {    setEmptyIsNull(F.ALIAS, s,200);    return this;    }

    public Fornecedor setRazao(String s) {    setEmptyIsNull(F.RAZAO, s,200);    return this;    }

    public Fornecedor setFantasia(String s) {    setEmptyIsNull(F.FANTASIA, s,200);    return this;    }

    // Non-digits are dropped before the limit of 45 is passed, so "12.345/6-7" is stored as
    // "1234567".
    public Fornecedor setCNPJ(String s) {    setEmptyIsNull(F.CNPJ, Str.onlyDigits(s), 45);    return this;    }
    
    
    public Fornecedor setEndereco(String s) {    return setEmptyIsNull(F.ENDERECO, s,100);    }

    public Fornecedor setBairro(String s) {    return setEmptyIsNull(F.BAIRRO, s,44);    }

    // The CEP and, on the next lines, the municipality code are likewise kept as digits only, with
    // limits of 8 and 7.
    public Fornecedor setCEP(String s) {    return setEmptyIsNull(F.CEP, Str.onlyDigits(s), 8);    }

    public Fornecedor setMun(String s) {    return setEmptyIsNull("mun", Str.onlyDigits(s), 7);    }

    public Fornecedor setUF(int uf) {return set0IsNull("uf", uf);    }
    
    
    public Fornecedor setFone(String s) {    set(F.FONE, s);    return this;    }    
    
    public Fornecedor setEMAIL(String s) {    set(F.EMAIL, s);    return this;    }

    // Stored as the text "S" or "N", the same 'S' convention the queries test with ifnull.
    public Fornecedor setInativo(boolean b) {    set(F.INATIVO, b?"S":"N");    return this;    }

    public int getFrn() {    return getInt(F.FRN);    }    
    
    public String getRazao() {    return getString(F.RAZAO);    }

    public int getEmp() {    return getInt("emp");    }    

    public String getCnpj() {    return getString(F.CNPJ);    }
    
    public Fornecedor setUltimaCompra(Date d) {    return set(F.ULTIMA, d);    }
    
    public Date getUltimaCompra() {    return getDate(F.ULTIMA);    }
    
    public String getAlias() {    return getString(F.ALIAS);    }
    
    public String getFone() {    return getString(F.FONE);    }

    public String getFantasia() {    return getString(F.FANTASIA);    }

    public String getContato() {    return getString(F.CONTATO);    }
    
    public String getCEP(){    return getString(F.CEP);    }

    public String getEndereco(){    return getString(F.ENDERECO);    }
    
    public String getBairro(){    return getString(F.BAIRRO);    }

    public boolean isCodigoComUnidade() {    return getBoolean(F.CODIGO_COM_UNIDADE);    }

    public int getCC() {    return getInt("cc");    }    

    public Fornecedor  setCC(int cc) {    return set0IsNull("cc", cc);    }    


}
