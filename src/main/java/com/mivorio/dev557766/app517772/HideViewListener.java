package com.mivorio.dev557766.app517772;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides a view once the animation that slides it out of sight has ended.
 */
final class HideViewListener implements Animation.AnimationListener {
    private final View view;

    HideViewListener(final View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        view.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }
}
