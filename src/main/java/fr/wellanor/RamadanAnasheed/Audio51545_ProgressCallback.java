/*
 * Drives the blinking of activity.timeCurrent that progressIndicator runs while the service is
 * paused; the null check lets it run before the view exists.
 */
package fr.wellanor.RamadanAnasheed;

import android.view.View;

/**
 * One blink of the current time: shows or hides it and flips the phase. ProgressIndicator repeats
 * it; it does not repost itself
 */
final class Audio51545_ProgressCallback implements Runnable {
    final Audio51545 activity;
    Audio51545_ProgressCallback(Audio51545 audio) {
        this.activity = audio;
    }
    @Override
    public void run() {
        // blinkVisible holds the blink phase. INVISIBLE keeps the layout space
        if (activity.timeCurrent != null) {
            activity.timeCurrent.setVisibility(activity.blinkVisible ? View.VISIBLE : View.INVISIBLE);
            // With no view the phase is never flipped, so it stays where it was until the view
            // appears.
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
