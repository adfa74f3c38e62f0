/*
 * Each run reads player.audioService and player.seekBar afresh. Without a service nothing happens
 * at all, and without a seek bar only traceState runs and nothing is reposted.
 */
package fr.wellanor.RamadanAnasheed;

/**
 * Mirrors the seek bar and time text to the service position, rescheduling itself each second
 * while playing.
 */
final class Audio51551_ProgressUpdater implements Runnable {

    private final Audio51551 player;
    
    Audio51551_ProgressUpdater(Audio51551 player) {
        this.player = player;
    }
    
    @Override
    public final void run() {
        if (player.audioService != null) {
            if (player.seekBar != null) {
                int position = player.audioService.getPosition();
                // -1 is never formatted; the text falls back to "0:00".
                if (position != -1) {
                    player.seekBar.setProgress(position);
                    player.setCurrentTime(TimeFormatter.format(position));
                } else {
                    // Unlike the text, the bar still receives -1 here.
                    player.seekBar.setProgress(position);
                    player.setCurrentTime("0:00");
                }
                // Once playback is not running, no repost happens and updates stop.
                if (player.audioService.isPlaying())
                    player.seekBar.postDelayed(player.progressUpdater, 1000L);
            } else {
                Audio51551.traceState();
            }
        }
    }
    
}
