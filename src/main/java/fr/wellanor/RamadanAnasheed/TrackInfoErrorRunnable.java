/*
 * Holds only the activity, which is both the Context for the long toast and the owner of dialog 3.
 */
package fr.wellanor.RamadanAnasheed;

import android.widget.Toast;

final class TrackInfoErrorRunnable
    implements Runnable
{

    /**
     * Closes dialog 3 and shows the failure message.
     */
    TrackInfoErrorRunnable(Audio51576 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio51576 audio;
}
