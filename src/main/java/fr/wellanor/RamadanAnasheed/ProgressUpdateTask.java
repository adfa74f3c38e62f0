/*
 * Copies the playback service's position into the seek bar and the current-time label. While the
 * service is playing, it reposts audio.progressUpdater on the seek bar 1000 ms later, so the
 * updates stop on their own once playback stops.
 */
package fr.wellanor.RamadanAnasheed;

final class ProgressUpdateTask
    implements Runnable
{

    ProgressUpdateTask(Audio51576 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        if (audio.audioService != null)
        {
            if (audio.seekBar != null)
            {
                int position = audio.audioService.getPosition();
                // A position of -1 still goes to the seek bar but is shown as 0:00 rather than
                // formatted.
                if (position != -1)
                {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(TimeFormatter.format(position));
                } else
                {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }
                if (audio.audioService.isPlaying())
                {
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
                }
            } else
            {
                // Without a seek bar there is nothing to update.
                Audio51576.traceState();
            }
        }
    }

    final Audio51576 audio;
}
