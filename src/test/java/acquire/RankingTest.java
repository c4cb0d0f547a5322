/*
 * Checks that Ranking keeps its entries in ascending net whatever the order they are added in, and
 * that toString gives a JSON array of objects holding usuario and net.
 */
package acquire;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;

public class RankingTest {

	@Test
	public void keepsTheListOrderedByNetAndPrintsAJsonArray() {
		Ranking r = new Ranking();
		r.add("b", 6000);
		r.add("a", 9000);
		r.add("c", 3000);

		// Nets 6000, 9000 and 3000 are added as b, a, c, so ascending order puts c at index 0, b
		// at 1 and a at 2.
		assertEquals("c", r.toArray()[0].getString("usuario"));
		assertEquals("a", r.toArray()[2].getString("usuario"));
		JSONArray jj = new JSONArray(r.toString());
		assertEquals(3, jj.length());
		assertEquals("b", jj.getJSONObject(1).getString("usuario"));
		assertEquals(6000, jj.getJSONObject(1).getInt("net"));
	}
}
