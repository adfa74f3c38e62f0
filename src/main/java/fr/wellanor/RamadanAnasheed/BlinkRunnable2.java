package fr.wellanor.RamadanAnasheed;

import android.view.View;

final class BlinkRunnable2 implements Runnable {
	final Audio51543 audioActivity;

	BlinkRunnable2(Audio51543 activity) {
		this.audioActivity = activity;
	}

	@Override
	public final void run() {
		if (audioActivity.timeCurrentView != null) {
			if (audioActivity.debugMode == true) {
				audioActivity.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				audioActivity.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			audioActivity.debugMode = !audioActivity.debugMode;
		}
	}
}
