package com.mivorio.dev557766.app517772;

import android.app.Activity;

/**
 * Starts the outside services a screen uses once it is created: analytics.
 */
final class ActivityInitializer {
    private ActivityInitializer() {
    }

    static void initialize(Activity activity) {
        AnalyticsHelper.initialize();
    }
}
