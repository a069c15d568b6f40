package com.mivorio.dev557766.app517772;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for a banner from an outside ad service that links to a web page, which this build
 * does not include. It never shows; it keeps its link and the screen AdRotator last handed it.
 */
final class UrlBanner extends SlidingBannerBase {
    final String url;
    Activity activity;

    UrlBanner(final String url) {
        this.url = url;
    }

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
