/*
 * Removes the metadata loading dialog, then shows a long toast saying that track info could not be
 * obtained.
 */
package fr.wellanor.RamadanAnasheed;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {

	final Audio51540 audio;


	TrackInfoErrorToast (Audio51540 audio) {
		super ();
		this.audio = audio;
	}
	
	@Override
	public final void run () {
		audio.removeDialog (Audio51540.METADATA_LOADING_DIALOG);
		Toast.makeText (audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show ();
	}

}
