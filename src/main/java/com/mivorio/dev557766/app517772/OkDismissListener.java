package com.mivorio.dev557766.app517772;

import android.content.DialogInterface;

/**
 * When OK is pressed, clears the flag that the info callbacks set.
 */
final class OkDismissListener
    implements android.content.DialogInterface.OnClickListener
{

    OkDismissListener(Radio133884 radio133884)
    {
        radio = radio133884;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }

    final Radio133884 radio;
}
