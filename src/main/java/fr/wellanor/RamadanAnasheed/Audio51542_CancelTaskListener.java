/*
 * Handles cancellation of the dialog it is attached to by aborting a running track info lookup and
 * clearing the activity state that goes with it.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.DialogInterface;

final class Audio51542_CancelTaskListener implements DialogInterface.OnCancelListener {
	final Audio51542 audioActivity;

	Audio51542_CancelTaskListener(Audio51542 activity) {
		this.audioActivity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Does nothing when no lookup is running. Otherwise it interrupts the task, clears the item,
		// drops the task reference and closes the progress dialog.
		if (audioActivity.trackInfoTask != null) {
			// Passing true allows the task's running thread to be interrupted, not only stopped
			// before it starts.
			audioActivity.trackInfoTask.cancel(true);

			Audio51542.clearTrackInfoItem(audioActivity);
			Audio51542.clearTrackInfoTask(audioActivity);
			audioActivity.removeDialog(3);
		}
	}
}
