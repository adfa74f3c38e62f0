/*
 * Handles cancelling the GETTING_INFO progress dialog of Audio51543 by stopping the track-info
 * lookup and clearing the state that belongs to it.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
	final Audio51543 audioActivity;

	ProgressCancelListener(Audio51543 activity) {
		this.audioActivity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Does nothing when no lookup is running. Otherwise it interrupts the task, resets state,
		// drops the task reference and closes the progress dialog.
		if (audioActivity.infoLoadTask != null) {
			// true allows a running lookup to be interrupted, not just prevented from starting.
			audioActivity.infoLoadTask.cancel(true);

			Audio51543.clearTrackInfoItem(audioActivity);
			Audio51543.clearTrackInfoTask(audioActivity);
			audioActivity.removeDialog(Audio51543.DIALOG_GETTING_INFO);
		}
	}
}
