/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog it listens to is
 * pressed.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {

	final Audio51540 audio;

	
	DialogClickListener (Audio51540 audio) {
		super ();
		this.audio = audio;
	}
	
	@Override
	public final void onClick (DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}

}
