/*
 * Reacts only to changes made by the user: the service seeks only while the activity is playing
 * its playlist, but the time label follows the drag in every case.
 */
package fr.wellanor.RamadanAnasheed;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final Audio51540 audio;
	
	
	SeekBarListener (Audio51540 audio) {
		super ();
		this.audio = audio;
	}

	@Override
	public final void onProgressChanged (SeekBar seek, int progress, boolean fromUser) {
		if ((fromUser == true) && (audio.audioService != null)) {
			if (audio.isPlayingPlaylist ()) {
				audio.audioService.seekTo (progress);
			}
			audio.setCurrentTime (audio.formatTime (progress));
		}
	}
	
	@Override
	public final void onStartTrackingTouch (SeekBar seek) {}
	
	@Override
	public final void onStopTrackingTouch (SeekBar seek) {}

}
