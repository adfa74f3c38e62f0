/*
 * When the attached dialog is cancelled, clears showingTrackInfo, the flag the track-info runnable
 * sets to true just before showing dialog 2.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.DialogInterface;

final class CancelClearFlagListener
    implements android.content.DialogInterface.OnCancelListener
{

    CancelClearFlagListener(Audio51551 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        audio.showingTrackInfo = false;
    }

    final Audio51551 audio;
}
