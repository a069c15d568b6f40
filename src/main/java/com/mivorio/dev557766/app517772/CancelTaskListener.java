package com.mivorio.dev557766.app517772;

import android.content.DialogInterface;

/**
 * When the getting-track-info dialog is cancelled, stops the info task and drops the dialog.
 */
final class CancelTaskListener
    implements android.content.DialogInterface.OnCancelListener
{

    CancelTaskListener(Radio133884 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // With no task there is nothing to undo, and the dialog is left as it is.
        if(radio.infoLoadTask != null)
        {
            radio.infoLoadTask.cancel(true);
            Radio133884.prepareTrackInfoDialog(radio);
            Radio133884.resetTrackInfo(radio);
            radio.removeDialog(Radio133884.DIALOG_GETTING_TRACK_INFO);
        }
    }

    final Radio133884 radio;
}
