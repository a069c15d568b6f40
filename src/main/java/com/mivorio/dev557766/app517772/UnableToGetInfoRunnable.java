/*
 * Ends a failed track info request. removeDialog also discards the activity's managed dialog
 * instance, so a later request builds it again.
 */
package com.mivorio.dev557766.app517772;

import android.widget.Toast;

/**
 * Drops the getting-track-info dialog and shows a toast instead.
 */
final class UnableToGetInfoRunnable
    implements Runnable
{

    UnableToGetInfoRunnable(Radio133884 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(Radio133884.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio133884 radio;
}
