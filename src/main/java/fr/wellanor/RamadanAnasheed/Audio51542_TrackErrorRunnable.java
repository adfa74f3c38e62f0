/*
 * Closes dialog 3 and shows a long toast saying track info could not be obtained; no activity
 * fields are changed.
 */
package fr.wellanor.RamadanAnasheed;

import android.widget.Toast;

final class Audio51542_TrackErrorRunnable implements Runnable {
	final Audio51542 audioActivity;

	Audio51542_TrackErrorRunnable(Audio51542 activity) {
		this.audioActivity = activity;
	}

	@Override
	public final void run() {
		audioActivity.removeDialog(3);

		Toast.makeText(audioActivity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
