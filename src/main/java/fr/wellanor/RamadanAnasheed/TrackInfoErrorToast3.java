package fr.wellanor.RamadanAnasheed;

import android.widget.Toast;

// Referenced classes of package fr.wellanor.RamadanAnasheed:
//            Audio51551, R

final class TrackInfoErrorToast3
    implements Runnable
{

    /**
     * Closes dialog 3 and reports that track info could not be fetched.
     */
    TrackInfoErrorToast3(Audio51551 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio51551 audio;
}
