package softlenz.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * String helpers. A null text is taken as "".
 */
public class Str {

	public static String left(String s, int n) {
		if (s == null) return "";
		return s.length() <= n ? s : s.substring(0, n);
	}

	/**
	 * The text before the first sep, or the whole text when sep is absent.
	 */
	public static String leftOf(String s, String sep) {
		if (s == null) return "";
		int i = s.indexOf(sep);
		return i < 0 ? s : s.substring(0, i);
	}

	/**
	 * The text after the first sep, or "" when sep is absent.
	 */
	public static String rightOf(String s, String sep) {
		if (s == null) return "";
		int i = s.indexOf(sep);
		return i < 0 ? "" : s.substring(i + sep.length());
	}

	/**
	 * The text after the last sep, or "" when sep is absent.
	 */
	public static String rightOfLast(String s, String sep) {
		if (s == null) return "";
		int i = s.lastIndexOf(sep);
		return i < 0 ? "" : s.substring(i + sep.length());
	}

	public static String between(String s, String a, String b) {
		return leftOf(rightOf(s, a), b);
	}

	/**
	 * Keeps the characters of s that are listed in allowed.
	 */
	public static String only(String s, String allowed) {
		if (s == null) return "";
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (allowed.indexOf(c) >= 0) sb.append(c);
		}
		return sb.toString();
	}

	public static String onlyDigits(String s) {
		return only(s, "0123456789");
	}

	public static String onlyLettersAndNumbers(String s) {
		if (s == null) return "";
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (Character.isLetterOrDigit(c)) sb.append(c);
		}
		return sb.toString();
	}

	public static boolean isEmptyOrNull(String s) {
		return s == null || s.trim().isEmpty();
	}

	/**
	 * The trimmed text as an int, 0 when it is not one.
	 */
	public static int strToInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Ignores "R$", "$" and spaces. With a comma, dots group thousands and the comma is the
	 * decimal point: "1.234,56" gives 1234.56, "99.99" gives 99.99. 0 when unreadable.
	 */
	public static double strToDouble(String s) {
		if (s == null) return 0;
		s = s.replace("R$", "").replace("$", "").replace(" ", "").replace("\u00a0", "");
		if (s.contains(",")) {
			s = s.replace(".", "").replace(',', '.');
		}
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * money("R$", 1234.5) gives "R$ 1.234,50".
	 */
	public static String money(String simbolo, double valor) {
		DecimalFormat f = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(new Locale("pt", "BR")));
		return simbolo + " " + f.format(valor);
	}
}
