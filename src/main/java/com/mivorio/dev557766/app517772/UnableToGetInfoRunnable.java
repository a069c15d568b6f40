package com.mivorio.dev557766.app517772;

import android.widget.Toast;

/**
 * Drops dialog 3 and shows a toast instead.
 */
final class UnableToGetInfoRunnable
    implements Runnable
{

    UnableToGetInfoRunnable(Radio133884 radio133884)
    {
        radio = radio133884;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
    }

    final Radio133884 radio;
}
