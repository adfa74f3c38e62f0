/*
 * Ends a failed track-info lookup by closing the GETTING_INFO progress dialog and showing a long
 * toast with the error text; it touches dialogs and toasts, so it must run on the main thread.
 */
package fr.wellanor.RamadanAnasheed;

import android.widget.Toast;

final class NoItemRunnable implements Runnable {
	final Audio51543 audioActivity;

	NoItemRunnable(Audio51543 activity) {
		this.audioActivity = activity;
	}

	@Override
	public final void run() {
		audioActivity.removeDialog(Audio51543.DIALOG_GETTING_INFO);

		Toast.makeText(audioActivity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
