/*
 * Updates the seek bar and current-time text from the service's playback position, then
 * reschedules itself.
 */
package fr.wellanor.RamadanAnasheed;

final class ProgressRunnable implements Runnable {
	final Audio51543 audioActivity;

	ProgressRunnable(Audio51543 activity) {
		this.audioActivity = activity;
	}

	@Override
	public final void run() {
		if (audioActivity.audioService != null) {
			if (audioActivity.seekBar != null) {
				int time = audioActivity.audioService.getPosition();
				// A position of -1 means none is available. The bar still receives -1, but the
				// text shows "0:00" instead of a formatted time.
				if (time != -1) {
					audioActivity.seekBar.setProgress(time);
					audioActivity.setCurrentTime(TimeFormatter.format(time));
				} else {
					audioActivity.seekBar.setProgress(time);
					audioActivity.setCurrentTime("0:00");
				}
				// Reposts progressRunnable every second only while playing; updates stop with
				// playback.
				if (audioActivity.audioService.isPlaying()) {
					audioActivity.seekBar.postDelayed(audioActivity.progressRunnable, 1000);
				}
			} else {
				Audio51543.traceState();
			}
		}
	}
}
