/*
 * Forms a polling loop with the activity's positionUpdater field: each run reads the service
 * position and reposts that field through the seek bar's handler.
 */
package fr.wellanor.RamadanAnasheed;

/**
 * Shows the service position on the seek bar and the time label, and runs again a second later
 * while the service plays
 */
final class Audio51545_PositionUpdater implements Runnable {
    final Audio51545 activity;
    Audio51545_PositionUpdater(Audio51545 audio) {
        this.activity = audio;
    }
    @Override
    public void run() {
        if (activity.audioService != null && activity.seekBar != null) {
            int seekPosition = activity.audioService.getPosition();
            // -1 means no position, shown as 0:00
            if (seekPosition != -1) {
                activity.seekBar.setProgress(seekPosition);
                activity.setCurrentTime(TimeFormatter.format(seekPosition));
            } else {
                // Here the bar gets 0 rather than -1, so it never holds a negative value.
                activity.seekBar.setProgress(0);
                activity.setCurrentTime("0:00");
            }
            // Once playback stops no repost happens, so a new run has to be posted to restart
            // updates.
            if (activity.audioService.isPlaying()) activity.seekBar.postDelayed(activity.positionUpdater, 1000);
        }
    }
}
