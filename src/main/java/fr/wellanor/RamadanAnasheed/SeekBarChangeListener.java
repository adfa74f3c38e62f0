package fr.wellanor.RamadanAnasheed;

import android.widget.SeekBar;

final class SeekBarChangeListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    SeekBarChangeListener(Audio51551 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Only touches by the user count. Programmatic setProgress calls report fromUser false, so
        // they never feed back into seekTo.
        if (fromUser && audio.audioService != null)
        {
            if (audio.isPlayingPlaylist())
            {
                audio.audioService.seekTo(progress);
            }
            // The time label follows the thumb even when no playlist is playing, so dragging still
            // previews the time.
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    /**
     * Empty, but required by OnSeekBarChangeListener.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    final Audio51551 audio;
}
