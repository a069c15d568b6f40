package com.mivorio.dev557766.app517772;

import android.app.Activity;

/**
 * Stand-in for an outside ad service's Airpush ad, which this build does not include.
 * It shows nothing; AdRotator hands it each screen.
 */
final class AirpushAd {
    void onActivity(final Activity activity) {
    }
}
