/*
 * Starts an activity from another, first calling ActivityTracker.onActivityStarting so the tracker
 * is told before startActivity runs.
 */
package com.mivorio.dev557766.app517772;

import android.app.Activity;
import android.content.Intent;

public final class ActivityLauncher {
    public static void launchActivity(Activity activity, Intent intent) {
        ActivityTracker.onActivityStarting();
        activity.startActivity(intent);
    }
}
