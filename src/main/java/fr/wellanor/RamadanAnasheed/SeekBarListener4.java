/*
 * Seeks Audio51577's audio service when the user drags the seek bar and keeps the time label
 * following the thumb; starting and stopping a drag do nothing.
 */
package fr.wellanor.RamadanAnasheed;

import android.widget.SeekBar;

final class SeekBarListener4
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    SeekBarListener4(Audio51577 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
        // Only user drags seek, and only while the service plays this playlist.
        if (fromUser && audio.audioService != null)
        {
            if (audio.isPlayingPlaylist())
            {
                audio.audioService.seekTo(progress);
            }
            // The label changes even when nothing is playing, so it matches where the thumb was
            // dropped.
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    final Audio51577 audio;
}
