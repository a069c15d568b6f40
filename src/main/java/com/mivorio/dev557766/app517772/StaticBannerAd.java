package com.mivorio.dev557766.app517772;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for a static image banner from an outside ad service, which this build does not
 * include. It never shows; it keeps the screen AdRotator last handed it.
 */
class StaticBannerAd extends SlidingBannerBase {
    Activity activity;

    @Override
    void onActivity(final Activity activity) {
        this.activity = activity;
    }

    @Override
    protected boolean canShow() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    protected boolean onViewInflated(final Activity activity, final View view) {
        return false;
    }
}
