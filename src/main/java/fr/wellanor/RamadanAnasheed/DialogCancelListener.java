/*
 * Clears the activity's showingTrackInfo flag when the dialog it listens to is cancelled, for
 * example with the back key.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

	final Audio51540 audio;


	DialogCancelListener (Audio51540 audio) {
		super ();
		this.audio = audio;
	}
	
	@Override
	public final void onCancel (DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}

}
