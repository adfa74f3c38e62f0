/*
 * Flips the visibility of the activity's current-time view on each run, so repeated runs make it
 * blink. blinkVisible holds the state to apply next, and nothing happens while the view is null.
 */
package fr.wellanor.RamadanAnasheed;

import android.view.View;

final class BlinkTask2
    implements Runnable
{

    BlinkTask2(Audio51576 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        if (audio.timeCurrentView != null)
        {
            if (audio.blinkVisible)
            {
                // INVISIBLE keeps the layout space, so nothing shifts while blinking.
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else
            {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            boolean flag;
            if (!audio.blinkVisible)
            {
                flag = true;
            } else
            {
                flag = false;
            }
            // Storing the inverse makes the next run take the other branch.
            audio.blinkVisible = flag;
        }
    }

    final Audio51576 audio;
}
