/*
 * Turns a millisecond count into a minutes:seconds string.
 */
package fr.wellanor.RamadanAnasheed;

final class TimeFormatter {

	/**
	 * Milliseconds as m:ss, minutes unpadded: 65000 gives "1:05" and 0 gives "0:00".
	 */
	static String format (int millis) {
		// Integer division drops leftover milliseconds, so 65999 is still "1:05"; minutes are not
		// capped, so 3600000 gives "60:00".
		int seconds = millis / 1000;
		return ((seconds / 60) + (seconds % 60 < 10 ? ":0" : ":") + (seconds % 60));
	}
}
