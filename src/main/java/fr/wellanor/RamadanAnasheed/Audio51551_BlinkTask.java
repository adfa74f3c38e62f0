/*
 * Flips player.timeCurrentView between VISIBLE and INVISIBLE on each run and keeps no state of its
 * own. The phase lives in player.blinkVisible, and because it touches a view it has to run on the
 * UI thread.
 */
package fr.wellanor.RamadanAnasheed;

import android.view.View;

/**
 * Makes the current-time view blink when run repeatedly.
 */
final class Audio51551_BlinkTask implements Runnable {
    
    private final Audio51551 player;

    Audio51551_BlinkTask(Audio51551 player) {
        this.player = player;
    }
    
    @Override
    public final void run() {
        // With no view the phase is not flipped, so blinking resumes from the same phase later.
        if (player.timeCurrentView != null) {
            // blinkVisible is the blink phase; each run flips it so visibility
            // alternates.
            if (player.blinkVisible)
                player.timeCurrentView.setVisibility(View.VISIBLE);
            else
                player.timeCurrentView.setVisibility(View.INVISIBLE);
            player.blinkVisible = !player.blinkVisible;
        }
    }
    
}
