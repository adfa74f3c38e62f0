package fr.wellanor.RamadanAnasheed;

import android.widget.ScrollView;

final class ScrollToEndRunnable2
    implements Runnable
{

    /**
     * Restores the saved vertical offset trackInfoScrollY.
     */
    ScrollToEndRunnable2(Audio51577 audio, ScrollView scrollview)
    {
        this.audio = audio;
        view = scrollview;
    }

    @Override
    public final void run()
    {
        view.scrollTo(0, audio.trackInfoScrollY);
    }

    final Audio51577 audio;
    final ScrollView view;
}
