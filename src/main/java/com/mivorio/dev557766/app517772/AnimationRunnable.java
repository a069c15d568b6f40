/*
 * Wraps a view and an animation so the animation can be started later, for example when posted to
 * a handler, without keeping the view alive.
 */
package com.mivorio.dev557766.app517772;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Runnable task for scheduling an Animation on a view.
 */
final class AnimationRunnable implements Runnable {
    /**
     * A weak reference lets the view be garbage-collected while the task is waiting to run, in
     * which case get() returns null.
     */
    private final WeakReference view;
    private final Animation animation;

    public AnimationRunnable(final View view, final Animation animation) {
        this.view = new WeakReference<>(view);
        this.animation = animation;
    }

    @Override
    public final void run() {
        final View swipeView = (View) this.view.get();
        final Animation swipeAnimation = this.animation;
        // Does nothing if the view was collected, no animation was given, or the view is GONE.
        if (swipeView != null && swipeAnimation != null && swipeView.getVisibility() != View.GONE) {
            swipeView.startAnimation(animation);
        }
    }
}
