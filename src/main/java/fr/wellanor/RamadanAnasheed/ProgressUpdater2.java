/*
 * Updates the seek bar and the current-time text from the service's playback position.
 */
package fr.wellanor.RamadanAnasheed;

final class ProgressUpdater2 implements Runnable {

    private final Audio51550 player;
    
    ProgressUpdater2(Audio51550 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player.audioService != null) {
            if (player.seekBar != null) {
                int position = player.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, but the time shows "0:00"
                // instead of a formatted value.
                if (position != -1) {
                    player.seekBar.setProgress(position);
                    Audio51550.showCurrentTime(player, Audio51550.formatTime(position));
                } else {
                    player.seekBar.setProgress(position);
                    Audio51550.showCurrentTime(player, "0:00");
                }
                // Reposts player.seekTicker after 1000 ms only while the service is playing, so
                // updates stop once playback stops.
                if (player.audioService.isPlaying())
                    player.seekBar.postDelayed(player.seekTicker, 1000L);
            } else {
                Audio51550.traceState();
            }
        }
    }
    
}
