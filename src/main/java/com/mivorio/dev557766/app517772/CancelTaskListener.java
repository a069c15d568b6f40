package com.mivorio.dev557766.app517772;

import android.content.DialogInterface;

/**
 * When dialog 3 is cancelled, stops the info task and drops the dialog.
 */
final class CancelTaskListener
    implements android.content.DialogInterface.OnCancelListener
{

    CancelTaskListener(Radio133884 radio133884)
    {
        radio = radio133884;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        // With no task there is nothing to undo, and the dialog is left as it is.
        if(radio.infoLoadTask != null)
        {
            radio.infoLoadTask.cancel(true);
            Radio133884.prepareTrackInfoDialog(radio);
            Radio133884.resetTrackInfo(radio);
            radio.removeDialog(3);
        }
    }

    final Radio133884 radio;
}
