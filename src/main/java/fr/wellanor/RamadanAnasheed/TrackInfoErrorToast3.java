/*
 * For a failed track-info lookup, run removes the activity's dialog 3 and shows a long toast with
 * the unable_to_get_track_info message.
 */
package fr.wellanor.RamadanAnasheed;

import android.widget.Toast;

final class TrackInfoErrorToast3
    implements Runnable
{

    TrackInfoErrorToast3(Audio51551 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio51551 audio;
}
