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
				int time = audioActivity.audioService.getCurrentPosition();
				// A position of -1 still goes to the bar, but the label shows 0:00.
				if (time != -1) {
					audioActivity.seekBar.setProgress(time);
					audioActivity.setCurrentTime(Audio51543.formatTime(time));
				} else {
					audioActivity.seekBar.setProgress(time);
					audioActivity.setCurrentTime("0:00");
				}
				// Reposts progressUpdater every second only while playing; updates stop with
				// playback.
				if (audioActivity.audioService.isPlaying()) {
					audioActivity.seekBar.postDelayed(audioActivity.progressUpdater, 1000);
				}
			} else {
				Audio51543.resetPlaybackDisplay();
			}
		}
	}
}
