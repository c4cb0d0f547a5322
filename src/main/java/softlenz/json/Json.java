package softlenz.json;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A result built field by field; its text is the JSON object of those fields.
 */
public class Json {

	private Map<String, Object> campos = new LinkedHashMap<>();

	public Json set(String key, Object value) {
		campos.put(key, value);
		return this;
	}

	public String toString() {
		return new JSONObject(campos).toString();
	}
}
