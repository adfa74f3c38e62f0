/*
 * Restores the track info scroll view to the saved vertical offset trackInfoScrollY, always at
 * horizontal position 0.
 */
package fr.wellanor.RamadanAnasheed;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {

	final Audio51540 audio;
	final ScrollView scrollView;


	ScrollRunnable (Audio51540 audio, ScrollView scrollView) {
		super ();
		this.audio = audio;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run () {
		scrollView.scrollTo (0, audio.trackInfoScrollY);
	}

}
