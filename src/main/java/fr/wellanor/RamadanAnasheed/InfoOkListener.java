/*
 * Clears Audio51543's trackInfoShowing flag when the track-info dialog's button is pressed, so
 * both ways of closing it reset the flag.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.DialogInterface;

final class InfoOkListener implements DialogInterface.OnClickListener {
	final Audio51543 audioActivity;

	InfoOkListener(Audio51543 activity) {
		this.audioActivity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		audioActivity.trackInfoShowing = false;
	}
}
