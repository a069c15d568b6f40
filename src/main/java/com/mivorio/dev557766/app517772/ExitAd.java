package com.mivorio.dev557766.app517772;

import android.app.Activity;

/**
 * Stand-in for an outside ad service's ad shown on leaving the app, which this build does not include.
 * It shows nothing; AdRotator hands it each screen.
 */
final class ExitAd {
    void onActivity(final Activity activity) {
    }
}
