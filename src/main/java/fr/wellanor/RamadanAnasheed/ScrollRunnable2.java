/*
 * Scrolls the given ScrollView to the vertical offset in player.scrollY, read when it runs, with
 * the horizontal position at 0.
 */
package fr.wellanor.RamadanAnasheed;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {

    private final Audio51550 player;
    private final ScrollView scrollView;
    
    ScrollRunnable2(Audio51550 player, ScrollView scrollView) {
        this.player = player;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, player.scrollY);
    }
    
}
