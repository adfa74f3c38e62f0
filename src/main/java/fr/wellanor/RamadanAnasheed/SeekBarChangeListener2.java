/*
 * Seeks Audio51576's audio service when the user drags the seek bar and keeps the time label in
 * step with the thumb. Starting and stopping a drag do nothing.
 */
package fr.wellanor.RamadanAnasheed;

import android.widget.SeekBar;

final class SeekBarChangeListener2
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    SeekBarChangeListener2(Audio51576 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Only user drags seek. Programmatic progress updates pass fromUser false and do not call
        // seekTo.
        if (fromUser && audio.audioService != null)
        {
            if (audio.isPlayingPlaylist())
            {
                // Seeking only happens while a playlist is playing. The label below still follows
                // the thumb.
                audio.audioService.seekTo(progress);
            }
            // progress is also the value passed to seekTo, so the label shows the position being
            // sought.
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

    final Audio51576 audio;
}
