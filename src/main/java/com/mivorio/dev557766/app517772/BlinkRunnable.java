/*
 * Flips the activity's current-time view between visible and invisible on each run, so posting it
 * again and again makes the time display blink. The activity's blinkVisible field holds the state
 * for the next run.
 */
package com.mivorio.dev557766.app517772;

import android.view.View;

final class BlinkRunnable
    implements Runnable
{

    BlinkRunnable(Radio133884 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        if(radio.currentTimeView != null)
        {
            if(radio.blinkVisible)
                radio.currentTimeView.setVisibility(View.VISIBLE);
            else
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            radio.blinkVisible = !radio.blinkVisible;
        }
    }

    final Radio133884 radio;
}
