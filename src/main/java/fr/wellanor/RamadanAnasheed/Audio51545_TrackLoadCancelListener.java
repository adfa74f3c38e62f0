/*
 * Stops an in-flight track info task, clearing the task before the item, then removes
 * DIALOG_GET_TRACK_INFO; with no task, nothing happens and the dialog is not removed either.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog cancels the running load and forgets its item
 */
final class Audio51545_TrackLoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio51545 activity;
    Audio51545_TrackLoadCancelListener(Audio51545 audio) {
        this.activity = audio;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            // true allows the task's running thread to be interrupted.
            activity.trackInfoTask.cancel(true);
            activity.clearTrackInfoTask();
            activity.clearTrackInfoItem();
            activity.removeDialog(Audio51545.DIALOG_GET_TRACK_INFO);
        }
    }
}
