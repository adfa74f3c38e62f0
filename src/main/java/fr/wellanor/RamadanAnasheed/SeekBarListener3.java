/*
 * Turns user drags of the seek bar into seeks on the audio service and updates the current-time
 * text.
 */
package fr.wellanor.RamadanAnasheed;

import android.widget.SeekBar;

final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener {

    private final Audio51550 player;
    
    SeekBarListener3(Audio51550 player) {
        this.player = player;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        /* Do nothing */
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        /* Do nothing */
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Changes made by code, such as setProgress calls from the periodic updater, are ignored.
        // The time text changes even when no seek happens because the playlist isn't playing.
        if (fromUser && player.audioService != null) {
            if (player.isPlayingPlaylist())
                player.audioService.seekTo(progress);
            Audio51550.showCurrentTime(player, Audio51550.formatTime(progress));
        }
    }

}
