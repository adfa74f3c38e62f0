package fr.wellanor.RamadanAnasheed;

import android.widget.SeekBar;

// Referenced classes of package fr.wellanor.RamadanAnasheed:
//            Audio51576, AudioService

final class VolumeSeekListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    VolumeSeekListener(Audio51576 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromuser)
    {
        // Only user drags seek. Programmatic progress updates pass fromuser false and do not call
        // seekTo.
        if (fromuser && audio.audioService != null)
        {
            if (audio.isPlayingPlaylist())
            {
                // Seeking only happens while a playlist is playing. The label below still follows
                // the thumb.
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    /**
     * Empty, but required by OnSeekBarChangeListener.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    final Audio51576 audio;
}
