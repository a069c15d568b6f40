/*
 * Clears the activity's showingTrackInfo flag on a click in the dialog it is set on, whichever
 * button was pressed.
 */
package com.mivorio.dev557766.app517772;

import android.content.DialogInterface;

final class OkDismissListener
    implements android.content.DialogInterface.OnClickListener
{

    OkDismissListener(Radio133884 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        radio.showingTrackInfo = false;
    }

    final Radio133884 radio;
}
