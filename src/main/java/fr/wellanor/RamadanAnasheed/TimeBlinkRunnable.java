/*
 * Toggles the visibility of the current-time view on Audio51577 each time it runs, so posting it
 * repeatedly makes the time blink.
 */
package fr.wellanor.RamadanAnasheed;

import android.view.View;

final class TimeBlinkRunnable
    implements Runnable
{

    TimeBlinkRunnable(Audio51577 audio)
    {
        this.audio = audio;
    }

    /**
     * Shows the current phase, then flips it so the next run shows the opposite. This run does not
     * repost itself.
     */
    @Override
    public final void run()
    {
        // With no view, nothing changes and the phase does not flip.
        if (audio.currentTimeView != null)
        {
            // INVISIBLE keeps the layout space, so nothing shifts while blinking.
            audio.currentTimeView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            visible = !visible;
        }
    }

    final Audio51577 audio;
    /**
     * Starts false, so the first run hides the view and the second shows it.
     */
    private boolean visible;
}
