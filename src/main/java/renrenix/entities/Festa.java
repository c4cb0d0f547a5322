/*
 * Maps one event record, keyed by company and event number, onto the Entity columns named in F.
 * The constructors set the key fields and then call clearChanged. Configuration is kept as JSON
 * text in fes_config and is converted to and from JSONWraper by setConfig and getConfig.
 */
package renrenix.entities;

import java.util.Date;

import softlenz.db2.Entity;
import softlenz.db2.PK;
import softlenz.json.JSONWraper;

@PK(columns = {"emp","fes"})
public class Festa extends Entity<Festa>{
    public static class F{    

        public static final String FES = "fes";
        public static final String DESC = "fes_desc";
        public static final String PAGINA = "fes_pagina";
        public static final String FOTO = "fes_foto";
        public static final String DATA = "fes_data";
        public static final String INATIVA = "fes_inativa";
        public static final String CONFIG = "fes_config";
    }

    public Festa() {
    }

    public Festa(int emp) {
        this.setEmp(emp).clearChanged();
    }

    public Festa(int emp, int fes) {
        this.setEmp(emp).setFes(fes).clearChanged();
    }

    public Festa setEmp(int emp){    return set0IsNull("emp", emp);    }

    public Festa setFes(int cup) {    return set0IsNull(F.FES, cup);    }

    public Festa setData(Date d) {    return set(F.DATA, d);    }

    public Festa setDesc(String s) {    return setEmptyIsNull(F.DESC, s, 100);    }

    public Festa setInativa(boolean b) {    return set(F.INATIVA, b);    }

    public String getDesc() {    return getString(F.DESC);    }

    public String getFoto() {    return getString(F.FOTO);    }

    public int getFes() {    return getInt(F.FES);    }
    
    public boolean isInativo() {    return getBoolean(F.INATIVA);    }

    // Reads the same fes_data column as getData, so both methods return the same date.
    public Date getHrInicio() {    return getDate(F.DATA);     }

    public Date getData() { return getDate(F.DATA); }

    public int getEmp() {    return getInt("emp");    }

    // A null wrapper clears the column through setNull; any other wrapper is stored as its string
    // form.
    public Festa setConfig(JSONWraper j){
        if(j == null)
            return setNull(F.CONFIG);
        return set(F.CONFIG, j.toString());
    }

    // Builds a new wrapper from the stored text on every call, so edits to the returned object
    // reach the column only when it is passed back to setConfig.
    public JSONWraper getConfig(){
        return new JSONWraper(getString(F.CONFIG));
    }


}
