/*
 * A start-up hook with an empty body, so calling it changes no state.
 */
package fr.wellanor.RamadanAnasheed;

import android.app.Activity;

/**
 * Called from each playlist screen's onCreate, after AdHelper.onCreate. The app has no other
 * start-up work.
 */
final class ActivityHelper {

	static void onCreate (Activity activity) {
	}
}
