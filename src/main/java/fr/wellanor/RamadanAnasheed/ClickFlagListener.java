/*
 * Clears the activity's showingTrackInfo flag when any button of the attached dialog is clicked,
 * whichever value which has.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.DialogInterface;

final class ClickFlagListener
    implements android.content.DialogInterface.OnClickListener
{

    ClickFlagListener(Audio51576 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        audio.showingTrackInfo = false;
    }

    final Audio51576 audio;
}
