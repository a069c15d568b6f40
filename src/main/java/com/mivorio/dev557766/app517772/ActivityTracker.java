package com.mivorio.dev557766.app517772;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Lifecycle hooks of the app's screens: each new or resumed screen is handed to the ads, and a
 * new screen shows the banner AdRotator picks in its content layout.
 */
public final class ActivityTracker {
    private ActivityTracker() {
    }

    public static void onActivityStarting() {
    }

    /**
     * contentLayout may be null; the banner is then not shown.
     */
    public static void onActivityCreated(final Activity activity, final LinearLayout contentLayout) {
        AdRotator.onActivity(activity);
        final SlidingBannerBase banner = new AdRotator().pickBanner();
        if (banner != null) {
            banner.show(activity, contentLayout, AdListener.DOWN);
        }
    }

    public static void onActivityStarted(final Activity activity) {
    }

    public static void onActivityResumed(final Activity activity) {
        AdRotator.onActivity(activity);
    }

    public static void onActivityPaused(final Activity activity) {
    }

    public static void onActivityStopped(final Activity activity) {
    }

    public static void onActivityDestroyed(final Activity activity) {
        AdRotator.onDestroy();
    }

    public static void onActivityBackPressed(final Activity activity) {
    }

    public static void onActivityRestarted() {
    }
}
