package fr.wellanor.RamadanAnasheed;

import android.widget.Toast;

// Referenced classes of package fr.wellanor.RamadanAnasheed:
//            Audio51576, R

final class TrackInfoErrorRunnable
    implements Runnable
{

    /**
     * Closes dialog 3 and shows the failure message. Duration 1 is Toast.LENGTH_LONG.
     */
    TrackInfoErrorRunnable(Audio51576 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio51576 audio;
}
