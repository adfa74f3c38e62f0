/*
 * Clears activity.showingTrackInfo when the dialog is cancelled, whatever the dialog argument is;
 * no other state changes.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog closes it, so it is no longer restored
 */
final class Audio51545_TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio51545 activity;
    Audio51545_TrackInfoCancelListener(Audio51545 audio) {
        this.activity = audio;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
