/*
 * Holds a stored SQL query keyed by qry, with its text and description. The nested Parametro
 * describes each placeholder in that SQL. Parametro.get derives a type, label and default from the
 * placeholder name and from the current date, company or user. getValor then turns the string a
 * user enters back into a Date, Integer, Double or String according to that type. The built list
 * can be attached to the query under _parametros through setParametros.
 */
package renrenix.entities;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import softlenz.db2.Entity;
import softlenz.db2.PK;
import softlenz.json.Json;
import softlenz.util.Datetime;
import softlenz.util.Str;

@PK(columns = "qry")
public class Query extends Entity<Query> {

    public static class F {
        public static final String QRY = "qry";
        public static final String SQL = "qry_sql";
        public static final String DESC = "qry_desc";
        public static final String PARAMETROS = "_parametros";
    }

    public Query (int qry) {
        setQry(qry);
        clearChanged();
    }

    public Query() {
    }

    public Query setQry(int qry) {
        set(F.QRY, qry);
        return this;
    }

    public Query setDesc(String desc) {
        set(F.DESC, desc);
        return this;
    }

    public Query setSql(String sql) {
        set(F.SQL, sql);
        return this;
    }

    public Query setParametros(List<Parametro> parametros) {
        set(F.PARAMETROS, parametros);
        return this;
    }

    public String getDesc (){
        return getString(F.DESC);
    }

    public String getSql (){
        return getString(F.SQL);
    }

    /**
     * A JSON-backed description of one placeholder: its position i, its name, a display label, a
     * type from TIPO and a default value.
     */
    public static class Parametro extends Json<Parametro> {

        public static class F {
            public static final String I = "i";
            public static final String LABEL = "label";
            public static final String DEFAULT = "default";
            public static final String TIPO = "tipo";
            public static final String NOME = "nome";
        }

        public static class TIPO {
            public static final String DATE = "date";
            public static final String TEXT = "text";
            public static final String INT = "int";
            public static final String DOUBLE = "double";
            public static final String COMBO = "combo";
        }

        public Parametro (int i) {
            set(F.I, i);
        }

        /**
         * nome must not be null, since a switch on a null String throws NullPointerException. Date
         * defaults are computed from the current date at call time, so the same placeholder gets a
         * different default on different days or months.
         */
        public static Parametro get (String nome, Empresa empresa, Usuario usuario, int i) {
            Parametro result = new Parametro(i);
            result.setNome(nome);
            switch (nome) {
                case "?d0":
                    result.setTipo(TIPO.DATE);
                    Date d = Datetime.firstDayOfMonth(new Date());
                    return result.setLabel("Data Inicial").setDefault(d);

                // Both ?d1 and ?d default to midnight at the start of tomorrow: one day is added
                // to now and trunc removes the time part.
                case "?d1":
                    result.setTipo(TIPO.DATE);
                    d = Datetime.trunc(Datetime.sumDays(new Date(), 1));
                    return result.setLabel("Data Final").setDefault(d);

                case "?d00":
                    result.setTipo(TIPO.DATE);
                    d = Datetime.firstDayOfYear(new Date());
                    return result.setLabel("Data Inicial").setDefault(d);

                case "?d9":
                    result.setTipo(TIPO.DATE);
                    d = Datetime.lastDayOfMonth(new Date());
                    return result.setLabel("Data Final").setDefault(d);

                case "?d":
                    result.setTipo(TIPO.DATE);
                    d = Datetime.trunc(Datetime.sumDays(new Date(), 1));
                    return result.setLabel("Data Final").setDefault(d);

                // ?emp and ?usr only receive a default taken from empresa or usuario; these two
                // branches set no label or type. Each of them needs its matching argument to be
                // non-null.
                case "?emp":
                    return result.setDefault(empresa.getEmp());

                case "?usr":
                    return result.setDefault(usuario.getUsr());

                case "?limit":
                    result.setTipo(TIPO.INT);
                    return result.setLabel("Linhas Resultantes").setDefault(1000);

                // Any other name becomes a text parameter with an empty default, labelled with the
                // name minus its first character, so "?cliente" is labelled "cliente". nome
                // therefore needs at least one character.
                default:
                    return result.setLabel(nome.substring(1)).setDefault("").setTipo(TIPO.TEXT);
            }
        }

        private Parametro setNome (String nome) {
            return set(F.NOME, nome);
        }

        private Parametro setDefault (Object valorDefault) {
            set(F.DEFAULT, valorDefault);
            return this;
        }

        private Parametro setLabel (String label) {
            set(F.LABEL, label);
            return this;
        }

        private Parametro setTipo (String tipo) {
            set(F.TIPO, tipo);
            return this;
        }

        public int getI() {
            return getInt(F.I);
        }

        public String getLabel() {
            return getString(F.LABEL);
        }

        public String getTipo() {
            return getString(F.TIPO);
        }

        public Object getDefault() {
            return get(F.DEFAULT);
        }

        /**
         * The type must be set, because a switch on a null String throws NullPointerException.
         * Dates are parsed in year-month-day form and may raise ParseException. COMBO values are
         * converted to integers, just like INT, and any other type returns the string unchanged.
         */
        public Object getValor(String valor) throws ParseException {
            switch (getTipo()) {
                case TIPO.DATE:
                    return Datetime.toDate_YYYY_MM_DD(valor);
                case TIPO.INT:
                case TIPO.COMBO:
                    return Str.strToInt(valor);
                case TIPO.DOUBLE:
                    return Str.strToDouble(valor);
                default:
                    return valor;
            }
        }

        public String getNome() {
            return getString(F.NOME);
        }
    }

    public int getQry () {
        return getInt(F.QRY);
    }

}
