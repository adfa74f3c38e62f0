/*
 * When the dialog is cancelled while a track info task exists, interrupts that task, clears the
 * pending item and task, and removes the loading dialog so that a later showDialog builds it
 * again.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.DialogInterface;

final class MetadataCancelListener implements DialogInterface.OnCancelListener {

	final Audio51540 audio;


	MetadataCancelListener (Audio51540 audio) {
		super ();
		this.audio = audio;
	}
	
	@Override
	public final void onCancel (DialogInterface dialog) {
		if (audio.trackInfoLoader != null) {
			audio.trackInfoLoader.cancel (true);
			audio.clearTrackInfoItem ();
			audio.clearTrackInfoTask ();
			audio.removeDialog (Audio51540.METADATA_LOADING_DIALOG);
		}
	}

}
