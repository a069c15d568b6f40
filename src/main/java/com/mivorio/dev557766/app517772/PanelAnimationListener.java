package com.mivorio.dev557766.app517772;

import android.view.animation.Animation;

/**
 * The animation listener of a SlidingPanel; the panel has nothing to do at the start, end or
 * repeat of its animation.
 */
final class PanelAnimationListener implements Animation.AnimationListener
{
    private final SlidingPanel panel;

    PanelAnimationListener(SlidingPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public final void onAnimationStart(Animation animation)
    {
    }

    @Override
    public final void onAnimationEnd(Animation animation)
    {
    }

    @Override
    public final void onAnimationRepeat(Animation animation)
    {
    }
}
