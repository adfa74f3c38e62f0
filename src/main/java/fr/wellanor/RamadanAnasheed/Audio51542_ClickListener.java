/*
 * Any click on the attached dialog clears showingTrackInfo; which is ignored, so every button acts
 * the same.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.DialogInterface;

final class Audio51542_ClickListener implements DialogInterface.OnClickListener {
	final Audio51542 audioActivity;

	Audio51542_ClickListener(Audio51542 activity) {
		this.audioActivity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		audioActivity.showingTrackInfo = false;
	}
}
