package fr.wellanor.RamadanAnasheed;

import android.view.View;

/**
 * {@linkplain Runnable} that toggles the visibility of a view on each run,
 * producing a blinking effect.
 */
final class VisibilityBlinkRunnable implements Runnable {

	final Audio51540 audio;
	
	
	VisibilityBlinkRunnable (Audio51540 audio) {
		super ();
		this.audio = audio;
	}
	
	/**
	 * Shows or hides the view and flips the flag for the next run.
	 */
	@Override
	public final void run () {
		// With no view, the flag is left as it is. blinkVisible is the blink phase: true
		// shows the view and false hides it. INVISIBLE keeps the layout space, so nothing shifts.
		if (audio.currentTimeView != null) {
			if (audio.blinkVisible) {
				audio.currentTimeView.setVisibility (View.VISIBLE);
			} else {
				audio.currentTimeView.setVisibility (View.INVISIBLE);
			}
			audio.blinkVisible = !audio.blinkVisible;
		}
	}
}
