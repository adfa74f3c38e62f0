/*
 * Toggles the activity's current-time view between visible and invisible on each run, so repeated
 * runs make it blink, with the phase kept in the activity's blinkVisible field.
 */
package fr.wellanor.RamadanAnasheed;

import android.view.View;

final class Audio51542_BlinkRunnable implements Runnable {
	final Audio51542 audioActivity;

	Audio51542_BlinkRunnable(Audio51542 activity) {
		this.audioActivity = activity;
	}

	@Override
	public final void run() {

		if (audioActivity.timeCurrentView != null) {
			if (audioActivity.blinkVisible == true) {
				audioActivity.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				audioActivity.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			audioActivity.blinkVisible = !audioActivity.blinkVisible;
		}
	}
}
