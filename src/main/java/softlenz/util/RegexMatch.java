package softlenz.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Looks for the first match of the regex anywhere in the text.
 */
public class RegexMatch {

	private Matcher m;
	private boolean matched;

	public RegexMatch(String text, String regex) {
		m = Pattern.compile(regex).matcher(text);
		matched = m.find();
	}

	public boolean matched() {
		return matched;
	}

	/**
	 * Group 1 as an int, 0 when there was no match.
	 */
	public int getIntToken() {
		return matched ? Str.strToInt(m.group(1)) : 0;
	}
}
