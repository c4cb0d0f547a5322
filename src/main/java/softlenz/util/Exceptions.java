package softlenz.util;

public class Exceptions {

	/**
	 * The exception's class and message, then at most n lines of its stack trace.
	 */
	public static String getMessageAndTrace(Throwable e, int n) {
		StringBuilder sb = new StringBuilder(e.toString());
		StackTraceElement[] trace = e.getStackTrace();
		for (int i = 0; i < trace.length && i < n; i++) {
			sb.append("\n   at ").append(trace[i]);
		}
		return sb.toString();
	}
}
