/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled. The
 * track-info callbacks set that flag before showing dialog 2.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.DialogInterface;

final class CancelFlagListener
    implements android.content.DialogInterface.OnCancelListener
{

    CancelFlagListener(Audio51576 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        audio.showingTrackInfo = false;
    }

    final Audio51576 audio;
}
