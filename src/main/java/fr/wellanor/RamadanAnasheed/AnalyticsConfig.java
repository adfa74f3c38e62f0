/*
 * A single switch that keeps analytics off; isEnabled always returns false.
 */
package fr.wellanor.RamadanAnasheed;

/** Analytics settings. This app sends no analytics. */
final class AnalyticsConfig {
	static boolean isEnabled() {
		return false;
	}
}
