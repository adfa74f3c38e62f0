/*
 * Cancel listener for the info dialog of Audio51577; cancelling the dialog marks the track info as
 * no longer showing.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.DialogInterface;

final class TrackInfoCancelListener2
    implements android.content.DialogInterface.OnCancelListener
{

    TrackInfoCancelListener2(Audio51577 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        audio.showingTrackInfo = false;
    }

    final Audio51577 audio;
}
