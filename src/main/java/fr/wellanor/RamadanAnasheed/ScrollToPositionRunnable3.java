/*
 * Scrolls Audio51577's track-info ScrollView to the activity's saved offset. It is a Runnable so
 * it can be posted to run later, and it reads the offset at that time.
 */
package fr.wellanor.RamadanAnasheed;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3
    implements Runnable
{

    /**
     * Restores the saved vertical offset trackInfoScrollY.
     */
    ScrollToPositionRunnable3(Audio51577 audio, ScrollView view)
    {
        this.audio = audio;
        this.view = view;
    }

    @Override
    public final void run()
    {
        view.scrollTo(0, audio.trackInfoScrollY);
    }

    final Audio51577 audio;
    final ScrollView view;
}
