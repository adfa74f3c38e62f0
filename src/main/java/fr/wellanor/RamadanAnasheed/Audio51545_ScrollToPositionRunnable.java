/*
 * Keeps the ScrollView given at construction and scrolls it to x 0 and the activity's
 * trackInfoScrollY when it runs.
 */
package fr.wellanor.RamadanAnasheed;

import android.widget.ScrollView;

/**
 * Restores the track info dialog's saved vertical scroll offset, read when it runs
 */
final class Audio51545_ScrollToPositionRunnable implements Runnable {
    final Audio51545 activity;
    final ScrollView view;
    Audio51545_ScrollToPositionRunnable(Audio51545 audio, ScrollView scrollView) {
        this.activity = audio;
        this.view = scrollView;
    }
    @Override
    public void run() {
        // trackInfoScrollY is read at run time, so a value saved after construction is the one
        // used.
        view.scrollTo(0, activity.trackInfoScrollY);
    }
}
