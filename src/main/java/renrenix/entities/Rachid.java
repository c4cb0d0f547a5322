/*
 * Maps a Rachid row keyed by rch, holding its owner usr, description, start and end dates,
 * currency and all participants in a single text column. RachidItem and RachidLancamento rows
 * share this rch as the first part of their own keys.
 */
package renrenix.entities;

import java.util.Date;

import softlenz.db2.Entity;
import softlenz.db2.PK;

@PK(columns = "rch")
public class Rachid extends Entity<Rachid> {

    public static class F {
        public static final String RCH = "rch";
        public static final String DESC = "rch_desc";
        public static final String PARTICIPANTES = "rch_participantes";
        public static final String DT_INICIO = "rch_dtinicio";
        public static final String DT_FIM = "rch_dtfim";
        public static final String MOEDA = "rch_moeda";
    }

    public Rachid (int rch) {
        setRch(rch);
        clearChanged();
    }

    public Rachid() {
    }

    public Rachid setRch(int rch) {
        return set0IsNull(F.RCH, rch);
    }

    public int getRch() {
        return getInt(F.RCH);
    }

    public Rachid setUsr(int usr) {
        return set0IsNull("usr", usr);
    }

    /**
     * Each text setter passes a length limit to setEmptyIsNull: 100 for the description, 500 for
     * the participants and 10 for the currency.
     */
    public Rachid setDesc (String desc) {
        return setEmptyIsNull(F.DESC, desc, 100);
    }

    public Rachid setParticipantes (String participantes) {
        return setEmptyIsNull(F.PARTICIPANTES, participantes, 500);
    }

    public Rachid setMoeda (String moeda) {
        return setEmptyIsNull(F.MOEDA, moeda, 10);
    }

    public Rachid setDtInicio (Date dtInicio) {
        return set(F.DT_INICIO, dtInicio);
    }

    public String getParticipantes () {
        return getString(F.PARTICIPANTES);
    }
}
