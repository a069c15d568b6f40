package com.mivorio.dev557766.app517772;

import android.app.Activity;
import android.support.v4.app.NavUtils;

/**
 * Finds the screen an activity goes up to: the parent activity its manifest entry names.
 */
public final class ActivityLookup {
    private ActivityLookup() {
    }

    /**
     * Returns the parent activity's class name, or null when the activity has none.
     */
    public static String find(Activity activity) {
        return NavUtils.getParentActivityName(activity);
    }
}
