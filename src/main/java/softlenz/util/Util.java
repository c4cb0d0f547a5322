package softlenz.util;

public class Util {

	/**
	 * Rounds half up: 2.5 gives 3 and -2.5 gives -2.
	 */
	public static int round0(double d) {
		return (int) Math.floor(d + 0.5);
	}
}
