package com.mivorio.dev557766.app517772;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network. Its callers hand it no Context, so it asks
 * the ConnectivityManager of the running application, which ActivityThread.currentApplication()
 * gives.
 */
final class ConnectivityChecker {

    private ConnectivityChecker() {
    }

    static boolean isAvailable() {
        final Context context;
        try {
            context = (Context)Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        }
        catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        final NetworkInfo info = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
