package fr.wellanor.RamadanAnasheed;

import android.view.View;

/**
 * Each run flips blinkVisible, so repeated runs alternate the time view between visible and invisible.
 */
final class BlinkTask implements Runnable {

    private final Audio51550 player;
    
    BlinkTask(Audio51550 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player.currentTimeView != null) {
            if (player.blinkVisible)
                player.currentTimeView.setVisibility(View.VISIBLE);
            else
                player.currentTimeView.setVisibility(View.INVISIBLE);
            player.blinkVisible = !player.blinkVisible;
        }
    }
    
}
