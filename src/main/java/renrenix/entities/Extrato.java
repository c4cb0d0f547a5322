/*
 * Maps one uploaded statement record, keyed by company and statement number, onto the Entity
 * column store using the column names held in F. Each setter returns the entity, so calls can be
 * chained. Through them the caller records the upload time, the raw data, the digest, the byte
 * count, a description and the class name of the parser used.
 */
package renrenix.entities;

import java.util.Date;

import softlenz.db2.Entity;
import softlenz.db2.PK;

@PK(columns = {"emp","ext"})
public class Extrato extends Entity<Extrato>{
    public static class F{
        public static final String EXT = "ext";
        public static final String HR_UPLOAD = "ext_hrupload";
        public static final String DADOS = "ext_dados";
        public static final String DIGEST = "ext_digest";
        public static final String PARSER = "ext_parser";
        public static final String DESC = "ext_desc";
        public static final String BYTES = "ext_bytes";
        public static final String ERRO = "ext_erro";
    }

    public static class TIPO{
        public static final String RECEBIVEIS = "R";
        public static final String LANCAMENTOS = "L";
        public static final String FOLHA = "F";
    }

    public static class SQL{}

    // clearChanged runs after the key setter, so only setter calls made after construction count
    // as changes on the new instance.
    public Extrato(int ext) {
        this.setExt(ext).clearChanged();
    }

    public Extrato() {
    }

    public Extrato setExt(int ext) {
        return set0IsNull(F.EXT, ext);
    }

    public Extrato setEmp(int emp) {
        return set0IsNull("emp", emp);
    }

    public Extrato setUsr(int usr) {
        return set0IsNull("usr", usr);
    }

    public Extrato setDados(String dados) { return setEmptyIsNull(F.DADOS, dados);    }

    public Extrato setDigest(String digest) { return setEmptyIsNull(F.DIGEST, digest);    }

    // Takes no argument: the upload time is always the moment of the call, taken from new Date().
    public Extrato setHrUpload() { return set(F.HR_UPLOAD, new Date());    }

    public int getExt() {    return getInt(F.EXT);    }

    public String getParser() {
        return getString(F.PARSER);
    }

    // Stores the fully qualified class name of the given parser object rather than the object
    // itself, so a parser of class a.b.P is saved as "a.b.P"; null stores null.
    public Extrato setParser(Object o) {
        if(o == null)
            return set(F.PARSER, null);
        else
            return set(F.PARSER, o.getClass().getName());
    }

    public Extrato setBytes(int b) {
        return set(F.BYTES, b);
    }

    public Extrato setDesc(String s) {
        return setEmptyIsNull(F.DESC, s, 100);
    }

    public String getDados() {
        return getString(F.DADOS);
    }

    public String getDesc() {
        return getString(F.DESC);
    }
}
