/*
 * Clears activity.showingTrackInfo on any click; which is ignored, so every button of the dialog
 * behaves the same.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.DialogInterface;

/**
 * The track info dialog's OK button closes it, so it is no longer restored
 */
final class Audio51545_TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Audio51545 activity;
    Audio51545_TrackInfoOkListener(Audio51545 audio) {
        this.activity = audio;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
