/*
 * Scrolls Audio51576's track-info ScrollView to the activity's saved vertical offset. It can be
 * posted as a Runnable, and it keeps only references to the activity and the view, not the offset
 * itself.
 */
package fr.wellanor.RamadanAnasheed;

import android.widget.ScrollView;

final class ScrollToPositionTask2
    implements Runnable
{

    /**
     * Restores the saved vertical offset trackInfoScrollY. The x offset is always 0.
     */
    ScrollToPositionTask2(Audio51576 audio, ScrollView scrollView)
    {
        this.audio = audio;
        view = scrollView;
    }

    @Override
    public final void run()
    {
        // The offset is read at run time, so it reflects the latest saved value.
        view.scrollTo(0, audio.trackInfoScrollY);
    }

    final Audio51576 audio;
    final ScrollView view;
}
