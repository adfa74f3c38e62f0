/*
 * Each run flips the current-time view between visible and invisible, so posting it repeatedly
 * makes the time blink.
 */
package fr.wellanor.RamadanAnasheed;

import android.view.View;

final class BlinkRunnable2 implements Runnable {
	final Audio51543 audioActivity;

	BlinkRunnable2(Audio51543 activity) {
		this.audioActivity = activity;
	}

	@Override
	public final void run() {
		if (audioActivity.currentTimeView != null) {
			if (audioActivity.currentTimeHidden) {
				audioActivity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				audioActivity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			// The flag records the state just applied, so the next run reverses it.
			audioActivity.currentTimeHidden = !audioActivity.currentTimeHidden;
		}
	}
}
