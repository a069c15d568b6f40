/*
 * Placeholder banner that never shows anything: it refuses to show, reports it cannot show, has
 * layout id 0 and reports inflation as failed.
 */
package com.mivorio.dev557766.app517772;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoAdBanner extends SlidingBannerBase {
    @Override
    public final boolean show(Activity activity, ViewGroup parent,
                              AdListener slideDirection) {
        // Returns false without touching the parent, so no view is added.
        return false;
    }

    @Override
    protected final boolean canShow() {
        return false;
    }

    @Override
    protected final int getLayoutResId() {
        return 0;
    }

    @Override
    protected final boolean onViewInflated(Activity activity, View view) {
        return false;
    }
}
