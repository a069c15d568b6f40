package com.mivorio.dev557766.app517772;

/**
 * Each run flips the current time view once. Something else has to post it again to keep it
 * blinking.
 */
final class BlinkRunnable
    implements Runnable
{

    BlinkRunnable(Radio133884 radio133884)
    {
        radio = radio133884;
    }

    @Override
    public final void run()
    {
        // With no view, nothing changes, including blinkVisible.
        if(radio.currentTimeView != null)
        {
            if(radio.blinkVisible)
                radio.currentTimeView.setVisibility(0);
            else
                radio.currentTimeView.setVisibility(4);
            boolean flag;
            if(!radio.blinkVisible)
                flag = true;
            else
                flag = false;
            radio.blinkVisible = flag;
        }
    }

    final Radio133884 radio;
}
