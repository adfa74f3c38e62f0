/*
 * Seeks Audio51543's audio service when the user drags the player seek bar; starting and stopping
 * a drag do nothing.
 */
package fr.wellanor.RamadanAnasheed;

import android.widget.SeekBar;

final class PlayerSeekListener implements SeekBar.OnSeekBarChangeListener {
	final Audio51543 audioActivity;

	PlayerSeekListener(Audio51543 activity) {
		this.audioActivity = activity;
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags act, so setProgress calls from the progress runnable do not seek.
		if (fromUser == true && audioActivity.audioService != null) {
			// The service seeks only when it plays this playlist, but the time label follows the
			// thumb either way.
			if (audioActivity.isPlaying()) {
				// progress is passed straight to seekTo, so the bar must count in the same units
				// as the service's positions.
				audioActivity.audioService.seekTo(progress);
			}
			// The label is updated even while not playing, so it matches the thumb after a drag.
			audioActivity.setCurrentTime(TimeFormatter.format(progress));
		}
	}
}
