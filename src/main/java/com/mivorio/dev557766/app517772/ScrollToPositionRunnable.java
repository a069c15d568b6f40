package com.mivorio.dev557766.app517772;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll of the track info view. Horizontal scroll is always reset to
 * 0.
 */
final class ScrollToPositionRunnable
    implements Runnable
{

    ScrollToPositionRunnable(Radio133884 radio133884, ScrollView scrollview)
    {
        radio = radio133884;
        view = scrollview;
    }

    @Override
    public final void run()
    {
        view.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio133884 radio;
    final ScrollView view;
}
