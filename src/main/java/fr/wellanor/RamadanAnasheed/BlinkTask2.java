package fr.wellanor.RamadanAnasheed;

final class BlinkTask2
    implements Runnable
{

    BlinkTask2(Audio51576 audio)
    {
        this.audio = audio;
    }

    /**
     * Shows the current phase, then flips blinkVisible so the next run shows the opposite. This
     * run does not repost itself.
     */
    @Override
    public final void run()
    {
        if (audio.timeCurrentView != null)
        {
            if (audio.blinkVisible)
            {
                // 0 is View.VISIBLE and 4 is View.INVISIBLE. INVISIBLE keeps the layout space, so
                // nothing shifts while blinking.
                audio.timeCurrentView.setVisibility(0);
            } else
            {
                audio.timeCurrentView.setVisibility(4);
            }
            boolean flag;
            if (!audio.blinkVisible)
            {
                flag = true;
            } else
            {
                flag = false;
            }
            audio.blinkVisible = flag;
        }
    }

    final Audio51576 audio;
}
