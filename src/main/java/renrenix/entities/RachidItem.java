/*
 * Maps one item under a Rachid, keyed by rch and rit, with a description, a date and a value. Its
 * rch and rit together form the leading part of the RachidLancamento key.
 */
package renrenix.entities;

import java.util.Date;

import softlenz.db2.Entity;
import softlenz.db2.PK;

@PK(columns = {"rch", "rit"})
public class RachidItem extends Entity<RachidItem> {

    public static class F {
        public static final String RIT = "rit";
        public static final String DESC = "rit_desc";
        public static final String VALOR = "rit_valor";
        public static final String DATA = "rit_data";
    }

    // Both key parts are set and then clearChanged is called, so a key-only item starts with a
    // reset change state.
    public RachidItem (int rch, int rit) {
        setRch(rch).setRit(rit);
        clearChanged();
    }

    public RachidItem() {
    }

    public RachidItem setRch(int rch) {
        return set0IsNull("rch", rch);
    }

    public RachidItem setRit(int rit) {
        return set0IsNull(F.RIT, rit);
    }

    public int getRch() {
        return getInt("rch");
    }

    public int getRit() {
        return getInt(F.RIT);
    }

    public RachidItem setDesc (String desc) {
        return setEmptyIsNull(F.DESC, desc, 100);
    }

    public RachidItem setData (Date data) {
        return set(F.DATA, data);
    }

    public RachidItem setValor (double valor) {
        return set(F.VALOR, valor);
    }
}
