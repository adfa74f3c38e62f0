/*
 * Scrolls the given view to the activity's trackInfoScrollY, read at run time, with the horizontal
 * offset kept at zero.
 */
package fr.wellanor.RamadanAnasheed;

import android.widget.ScrollView;

final class ScrollToPositionTask
    implements Runnable
{

    ScrollToPositionTask(Audio51551 audio, ScrollView view)
    {
        this.audio = audio;
        this.view = view;
    }

    @Override
    public final void run()
    {
        view.scrollTo(0, audio.trackInfoScrollY);
    }

    final Audio51551 audio;
    final ScrollView view;
}
