package fr.wellanor.RamadanAnasheed;

import android.widget.ScrollView;

final class LegacyScrollRunnable implements Runnable {
	final Audio51542 audioActivity;
	final ScrollView scrollView;

	LegacyScrollRunnable(Audio51542 activity, ScrollView tracksScrollView) {
		this.audioActivity = activity;
		this.scrollView = tracksScrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, audioActivity.trackInfoScrollY);
	}
}
