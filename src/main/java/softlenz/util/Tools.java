package softlenz.util;

import java.util.regex.Pattern;

public class Tools {

	private static final Pattern EMAIL = Pattern.compile("[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}");

	/**
	 * Interruption is swallowed: the sleep just ends early.
	 */
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	public static void sleepSeconds(int s) {
		sleep(s * 1000L);
	}

	public static void sleepMinutes(int m) {
		sleep(m * 60 * 1000L);
	}

	/**
	 * Runs r once, delayMs later, on a background daemon thread.
	 */
	public static void runOnce(final Runnable r, final long delayMs, Object x) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				sleep(delayMs);
				r.run();
			}
		});
		t.setDaemon(true);
		t.start();
	}

	public static boolean isEMail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}
}
