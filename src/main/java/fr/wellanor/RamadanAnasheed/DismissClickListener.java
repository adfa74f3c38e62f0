/*
 * On a click of any button of the attached dialog, showingTrackInfo is set back to false. The
 * which argument is ignored.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.DialogInterface;

final class DismissClickListener
    implements android.content.DialogInterface.OnClickListener
{

    DismissClickListener(Audio51551 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        audio.showingTrackInfo = false;
    }

    final Audio51551 audio;
}
