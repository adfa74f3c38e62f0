/*
 * Scrolls Audio51543's track-info ScrollView to x 0 and the saved trackInfoScrollY, which it reads
 * when it runs.
 */
package fr.wellanor.RamadanAnasheed;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
	final Audio51543 audioActivity;
	final ScrollView scrollView;

	ScrollToPositionRunnable2(Audio51543 activity, ScrollView infoScrollView) {
		this.audioActivity = activity;
		this.scrollView = infoScrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, audioActivity.trackInfoScrollY);
	}
}
