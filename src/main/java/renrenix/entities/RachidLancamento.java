/*
 * Maps a RachidLancamento row, keyed by rch, rit and rln, which records the value attached to one
 * participant for a given item. Its rch and rit match the key of the owning RachidItem.
 */
package renrenix.entities;

import softlenz.db2.Entity;
import softlenz.db2.PK;

@PK(columns = {"rch", "rit", "rln"})
public class RachidLancamento extends Entity<RachidLancamento> {

    public static class F {
        public static final String RLN = "rln";
        public static final String PARTICIPANTE = "rln_participante";
        public static final String VALOR = "rln_valor";
    }

    public RachidLancamento setRch(int rch) {
        return set0IsNull("rch", rch);
    }

    public RachidLancamento setRit(int rit) {
        return set0IsNull("rit", rit);
    }

    public int getRch() {
        return getInt("rch");
    }

    public int getRit() {
        return getInt("rit");
    }

    public String getParticipante () {
        return getString(F.PARTICIPANTE);
    }

    public RachidLancamento setValor (double valor) {
        return set(F.VALOR, valor);
    }

    public RachidLancamento setParticipante (String participante) {
        // A single participant name goes through setEmptyIsNull with a limit of 100, whereas
        // Rachid keeps its whole participant list in one column limited to 500.
        return setEmptyIsNull(F.PARTICIPANTE, participante, 100);
    }

    public double getValor () {
        return getDouble(F.VALOR);
    }

}
