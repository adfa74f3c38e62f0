/*
 * Forwards user seek bar changes to the audio service. Start and stop tracking do nothing, so
 * every position reported during a drag is sent.
 */
package fr.wellanor.RamadanAnasheed;

import android.widget.SeekBar;

/**
 * A user drag seeks the service while it plays this playlist; the time label follows the thumb
 */
final class Audio51545_SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio51545 activity;
    Audio51545_SeekBarListener(Audio51545 audio) {
        this.activity = audio;
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code has fromUser false and seeks nothing
        if (fromUser && activity.audioService != null) {
            // Outside this playlist the service is left alone, but the label below still updates.
            if (activity.isPlayingPlaylist()) activity.audioService.seekTo(progress);
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
