/*
 * Turns user drags on the seek bar into seeks on the audio service and keeps the activity's time
 * label in step with the thumb; start and stop tracking are ignored.
 */
package fr.wellanor.RamadanAnasheed;

import android.widget.SeekBar;

final class Audio51542_SeekListener implements SeekBar.OnSeekBarChangeListener {
	final Audio51542 audioActivity;

	Audio51542_SeekListener(Audio51542 activity) {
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
		// Only user drags act, so setProgress calls from the progress updater do not seek.
		if (fromUser == true && audioActivity.audioService != null) {
			// The service seeks only when it plays this playlist, but the time label follows the
			// thumb either way.
			if (audioActivity.isServicePlayingPlaylist()) {
				// The bar's progress is filled from getPosition by the progress runnable, so it is
				// in the same units and goes to seekTo unchanged.
				audioActivity.audioService.seekTo(progress);
			}
			audioActivity.setCurrentTime(TimeFormatter.format(progress));
		}
	}
}
