/*
 * Clears Audio51543's trackInfoShowing flag when the track-info dialog is cancelled, as by the
 * back key, rather than closed with a button.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.DialogInterface;

final class InfoCancelListener implements DialogInterface.OnCancelListener {
	final Audio51543 audioActivity;

	InfoCancelListener(Audio51543 activity) {
		this.audioActivity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		audioActivity.trackInfoShowing = false;
	}
}
