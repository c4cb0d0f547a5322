/*
 * Keeps a list of user/score JSON records sorted in ascending order of their "net" value. The list
 * is re-sorted after every insertion, and can be returned as an array or as JSON-style text.
 */
package acquire;

import java.util.ArrayList;
import java.util.Comparator;

import softlenz.json.JSONWraper;

public class Ranking implements Comparator<JSONWraper> {

	public ArrayList<JSONWraper> list = new ArrayList<>();
	
	public void add(String usuario, int net) {
		JSONWraper j = new JSONWraper();
		j.put("usuario", usuario);
		j.put("net", net);
		list.add(j);
		list.sort(this);
	}

	/**
	 * Orders records by "net" in ascending order, so a record with net 3 sorts before one with net
	 * 10.
	 */
	@Override
	public int compare(JSONWraper j1, JSONWraper j2) {
		return j1.getInt("net") - j2.getInt("net");
	}
	
	public JSONWraper[] toArray() {
		return list.toArray(new JSONWraper[list.size()]);
	}
	
	public String toString() {
		String result = "[";
		String delim = "";
		for(JSONWraper j : list) {
			result += delim+j.toString();
			delim = ",";
		}
		result += "]";
		return result;
	}
}
