package softlenz.json;

import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONString;

import softlenz.util.Datetime;

/**
 * A JSONObject whose getters never throw. A wrapper put into another, or into a JSONArray, is kept
 * as the same object and prints as its JSON.
 */
public class JSONWraper implements JSONString {

	public JSONObject jsonObject;

	public JSONWraper() {
		jsonObject = new JSONObject();
	}

	/**
	 * "" or blank gives an empty wrapper.
	 */
	public JSONWraper(String s) {
		jsonObject = (s == null || s.trim().isEmpty()) ? new JSONObject() : new JSONObject(s);
	}

	/**
	 * A JSONObject is wrapped as it is; a Map is copied; anything else is read as JSON text.
	 */
	@SuppressWarnings("unchecked")
	public JSONWraper(Object o) {
		if (o instanceof JSONObject) {
			jsonObject = (JSONObject) o;
		} else if (o instanceof Map) {
			jsonObject = new JSONObject((Map<String, ?>) o);
		} else {
			jsonObject = (o == null || o.toString().trim().isEmpty()) ? new JSONObject() : new JSONObject(o.toString());
		}
	}

	/**
	 * Text, numbers, booleans, a JSONArray or a JSONWraper (kept as the same object).
	 */
	public JSONWraper put(String key, Object v) {
		jsonObject.put(key, v);
		return this;
	}

	/**
	 * Kept as text "yyyy-MM-dd HH:mm:ss", read back by getDate.
	 */
	public JSONWraper put(String key, Date v) {
		jsonObject.put(key, Datetime.toStr_YYYY_MM_DD_HH_MM_SS(v));
		return this;
	}

	public JSONWraper put(String key, JSONWraper[] v) {
		JSONArray a = new JSONArray();
		for (JSONWraper j : v) {
			a.put(j);
		}
		jsonObject.put(key, a);
		return this;
	}

	public JSONWraper putAll(JSONWraper j) {
		for (String key : j.jsonObject.keySet()) {
			jsonObject.put(key, j.jsonObject.get(key));
		}
		return this;
	}

	public JSONWraper remove(String key) {
		jsonObject.remove(key);
		return this;
	}

	public boolean has(String key) {
		return jsonObject.has(key);
	}

	public boolean isEmpty() {
		return jsonObject.isEmpty();
	}

	public String getString(String key) {
		return jsonObject.optString(key, "");
	}

	public int getInt(String key) {
		return jsonObject.optInt(key, 0);
	}

	public double getDouble(String key) {
		return jsonObject.optDouble(key, 0);
	}

	public boolean getBoolean(String key) {
		return jsonObject.optBoolean(key, false);
	}

	public Date getDate(String key) {
		return jsonObject.has(key) ? Datetime.parse_YYYY_MM_DD_HH_MM_SS(getString(key)) : null;
	}

	public JSONArray getJSONArray(String key) {
		return jsonObject.optJSONArray(key);
	}

	public JSONWraper getJSONWrapper(String key) {
		Object o = jsonObject.opt(key);
		if (o instanceof JSONWraper) return (JSONWraper) o;
		if (o instanceof JSONObject) return new JSONWraper(o);
		return null;
	}

	@Override
	public String toJSONString() {
		return jsonObject.toString();
	}

	public String toString() {
		return jsonObject.toString();
	}

	public String toString(int indent) {
		return jsonObject.toString(indent);
	}
}
