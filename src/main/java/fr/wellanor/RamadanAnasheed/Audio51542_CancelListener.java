/*
 * Cancelling the dialog this listener is attached to clears the activity's showingTrackInfo flag,
 * the same effect as Audio51542_ClickListener.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.DialogInterface;

final class Audio51542_CancelListener implements DialogInterface.OnCancelListener {
	final Audio51542 audioActivity;

	Audio51542_CancelListener(Audio51542 activity) {
		this.audioActivity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		audioActivity.showingTrackInfo = false;
	}
}
