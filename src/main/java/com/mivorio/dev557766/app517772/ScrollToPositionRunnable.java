/*
 * Scrolls the given ScrollView to the activity's stored vertical offset, trackInfoScrollY, with
 * the horizontal offset fixed at zero.
 */
package com.mivorio.dev557766.app517772;

import android.widget.ScrollView;

final class ScrollToPositionRunnable
    implements Runnable
{

    ScrollToPositionRunnable(Radio133884 radio, ScrollView view)
    {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run()
    {
        view.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio133884 radio;
    final ScrollView view;
}
