/*
 * Each playlist screen calls these from its matching lifecycle method, so the ad networks follow
 * that activity's lifecycle.
 */
package fr.wellanor.RamadanAnasheed;

import android.app.Activity;

/**
 * The activities' ad lifecycle calls. Pause, resume and destroy go on to the networks AdManager
 * has created; the other calls have nothing to pass on.
 */
final class AdHelper {

	static void onCreate (Activity activity) {
	}
	
	static void onStart (Activity activity) {
	}
	
	static void onResume (Activity activity) {
		AdManager.dispatchResume (activity);
	}
	
	/**
	 * Idles AdManager first; onPause then sends the pause on to the networks.
	 */
	static void beforePause () {
		AdManager.idle ();
	}
	
	static void onPause (Activity activity) {
		AdManager.dispatchPause (activity);
	}
	
	static void onStop () {
	}
	
	static void onRestart () {
	}
	
	static void onDestroy (Activity activity) {
		AdManager.dispatchDestroy (activity);
	}
	
	static void onBackPressed (Activity activity) {
	}
}
