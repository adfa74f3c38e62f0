/*
 * Click listener for the info dialog's button on Audio51577; any click marks the track info as no
 * longer showing.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.DialogInterface;

final class TrackInfoOkListener2
    implements android.content.DialogInterface.OnClickListener
{

    TrackInfoOkListener2(Audio51577 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        audio.showingTrackInfo = false;
    }

    final Audio51577 audio;
}
