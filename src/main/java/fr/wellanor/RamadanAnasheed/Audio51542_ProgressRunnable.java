/*
 * Copies the audio service's playback position onto the activity's seek bar and time label. It
 * then reposts the activity's progressUpdater one second later while playback continues, which
 * forms a polling loop on the seek bar's handler.
 */
package fr.wellanor.RamadanAnasheed;

final class Audio51542_ProgressRunnable implements Runnable {
	final Audio51542 audioActivity;

	Audio51542_ProgressRunnable(Audio51542 activity) {
		this.audioActivity = activity;
	}

	@Override
	public final void run() {
		// Nothing happens until the audio service is bound.
		if (audioActivity.audioService != null) {
			if (audioActivity.seekBar != null) { // Using progress bar
				int time = audioActivity.audioService.getPosition();
				// A position of -1 still goes to the bar, but the label shows 0:00 instead of a
				// formatted -1.
				if (time != -1) {
					audioActivity.seekBar.setProgress(time);
					audioActivity.setCurrentTime(TimeFormatter.format(time));
				} else {
					audioActivity.seekBar.setProgress(time);
					audioActivity.setCurrentTime("0:00");
				}
				// Reposts progressUpdater one second later only while playing, so updates stop
				// once playback stops.
				if (audioActivity.audioService.isPlaying() == true) {
					// The repost uses the activity's progressUpdater field, not this instance, so
					// whatever that field holds is what runs next.
					audioActivity.seekBar.postDelayed(audioActivity.progressUpdater, 1000);
				}
			} else { // Not using progress bar
				// Without a seek bar nothing is shown and nothing is reposted; only traceState is
				// called.
				Audio51542.traceState();
			}
		}
	}
}
