/*
 * Scrolls the given ScrollView to x 0 and to the activity's trackInfoScrollY, which is read when
 * the runnable runs, not when it is built.
 */
package fr.wellanor.RamadanAnasheed;

import android.widget.ScrollView;

final class Audio51542_ScrollRunnable implements Runnable {
	final Audio51542 audioActivity;
	final ScrollView scrollView;

	Audio51542_ScrollRunnable(Audio51542 activity, ScrollView tracksScrollView) {
		this.audioActivity = activity;
		this.scrollView = tracksScrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, audioActivity.trackInfoScrollY);
	}
}
