/*
 * Clears the activity's showingTrackInfo flag when the dialog it is set on is cancelled, as
 * OkDismissListener does for a button click.
 */
package com.mivorio.dev557766.app517772;

import android.content.DialogInterface;

final class CancelDismissListener
    implements android.content.DialogInterface.OnCancelListener
{

    CancelDismissListener(Radio133884 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        radio.showingTrackInfo = false;
    }

    final Radio133884 radio;
}
