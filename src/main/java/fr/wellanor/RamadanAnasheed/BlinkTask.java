package fr.wellanor.RamadanAnasheed;

import android.view.View;

/**
 * Each run flips reserved, so repeated runs alternate the time view between visible and invisible.
 */
final class BlinkTask implements Runnable {

    private final Audio51550 player;
    
    BlinkTask(Audio51550 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player.currentTimeView != null) {
            if (player.reserved)
                player.currentTimeView.setVisibility(View.VISIBLE);
            else
                player.currentTimeView.setVisibility(View.INVISIBLE);
            player.reserved = !player.reserved;
        }
    }
    
}
