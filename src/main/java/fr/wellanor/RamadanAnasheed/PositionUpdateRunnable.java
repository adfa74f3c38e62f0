/*
 * Keeps Audio51577's seek bar and time label in step with the audio service's position, read each
 * time it runs. Each run posts audio.positionUpdater again after one second only while the service
 * is playing, so once playback stops the chain ends and must be posted again to resume.
 */
package fr.wellanor.RamadanAnasheed;

final class PositionUpdateRunnable
    implements Runnable
{

    PositionUpdateRunnable(Audio51577 audio)
    {
        this.audio = audio;
    }

    /**
     * Updates the seek bar and the time label from the service position. It does nothing without a
     * service or a seek bar.
     */
    @Override
    public final void run()
    {
        if (audio.audioService != null && audio.seekBar != null)
        {
            int position = audio.audioService.getPosition();
            // -1 means the service has no position, so the label shows "0:00".
            if (position != -1)
            {
                // Progress is set straight from the service position, so the bar counts in the
                // same units as seekTo.
                audio.seekBar.setProgress(position);
                audio.setCurrentTime(TimeFormatter.format(position));
            } else
            {
                audio.seekBar.setProgress(0);
                audio.setCurrentTime("0:00");
            }
            // Reposts itself every 1000 ms only while playing.
            if (audio.audioService.isPlaying())
            {
                audio.seekBar.postDelayed(audio.positionUpdater, 1000L);
            }
        }
    }

    final Audio51577 audio;
}
