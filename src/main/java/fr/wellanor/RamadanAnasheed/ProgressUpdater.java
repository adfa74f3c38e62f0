/*
 * Sets the seek bar and the elapsed time from the service position, reposting seekUpdater every
 * second only while playing. A position of -1 shows as 0:00; with no seek bar, the whole display
 * is resynced instead.
 */
package fr.wellanor.RamadanAnasheed;

final class ProgressUpdater implements Runnable {

	final Audio51540 audio;


	ProgressUpdater (Audio51540 audio) {
		super ();
		this.audio = audio;
	}
	
	@Override
	public final void run () {
		int millis;

		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				millis = audio.audioService.getPosition ();
				if (millis != -1) {
					audio.seekBar.setProgress (millis);
					audio.setCurrentTime (audio.formatTime (millis));
				} else {
					audio.seekBar.setProgress (millis);
					audio.setCurrentTime ("0:00"); //$NON-NLS-1$
				}
				if (audio.audioService.isPlaying ()) {
					audio.seekBar.postDelayed (audio.seekUpdater, 1000L);
				}
			} else {
				audio.syncDisplay ();
			}
		}
	}
}
