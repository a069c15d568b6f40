package com.mivorio.dev557766.app517772;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows an error message as a toast; posted to the main thread.
 */
final class ErrorMessageRunnable implements Runnable
{
    private final Context context;
    private final String message;

    ErrorMessageRunnable(Context context, String message)
    {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run()
    {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
