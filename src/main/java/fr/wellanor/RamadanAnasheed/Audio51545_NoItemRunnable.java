/*
 * Removes DIALOG_GET_TRACK_INFO and shows a long toast; unlike the error runnable, it leaves the
 * pending item, the task and the track info fields as they are.
 */
package fr.wellanor.RamadanAnasheed;

import android.widget.Toast;

/**
 * Used when there is no item to get info for: closes the loading dialog and says so
 */
final class Audio51545_NoItemRunnable implements Runnable {
    final Audio51545 activity;
    Audio51545_NoItemRunnable(Audio51545 audio) {
        this.activity = audio;
    }
    @Override
    public void run() {
        activity.removeDialog(Audio51545.DIALOG_GET_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
