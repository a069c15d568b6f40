/*
 * Base for a banner ad that a subclass supplies as a layout: show asks canShow, inflates
 * getLayoutResId, hands the view to onViewInflated and adds it to the given parent. With slide
 * animations enabled and an UP or DOWN direction, it also schedules a translate animation on the
 * banner; other directions just add it.
 */
package com.mivorio.dev557766.app517772;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public abstract class SlidingBannerBase
{
    AdProvider host;
    boolean visible;
    private boolean animating;
    
    public SlidingBannerBase() {
        super();
        this.visible = false;
        this.animating = false;
    }
    
    protected abstract boolean canShow();
    
    protected abstract int getLayoutResId();
    
    protected void onShown(final Activity owner) {
    }
    
    /**
     * AdRotator hands every ad the current screen; a banner shows on the screen show() gets.
     */
    void onActivity(final Activity owner) {
    }
    
    protected abstract boolean onViewInflated(final Activity owner, final View view);
    
	/**
	 * Returns false for a null owner or parent, or when nothing was inflated; otherwise the view
	 * is added and the result is true. slideDirection must be non-null, because a switch on a null
	 * enum throws.
	 */
	public boolean show(final Activity owner, final ViewGroup parentViewGroup, final AdListener slideDirection) {
        boolean success = false;
        if (owner != null && parentViewGroup != null) {
            success = false;
            final LayoutInflater inflater = owner.getLayoutInflater();
            final int layoutResId = this.getLayoutResId();
            View view = null;
            if (this.canShow() && inflater != null) {
                view = inflater.inflate(layoutResId, null);
                if (view != null) {
                    this.onViewInflated(owner, view);
                }
            }
            if (view != null) {
                parentViewGroup.addView(view);
                // Slide the banner out of view after 20 seconds
                switch (slideDirection) {
                	default: {
                        break;
                    }
                    case UP:
	                	if (SlideAnimations.isEnabled(owner)) {
	                        // The Handler binds to the calling thread's Looper, so show must run
	                        // on a thread that has one, normally the UI thread.
	                        final Handler handler = new Handler();
	                        // RELATIVE_TO_SELF with a Y target of -1.0 moves the banner up by its
	                        // own full height; the DOWN case uses 1.0 to move it down the same
	                        // distance.
	                        final TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
	                        animation.setDuration(500L);
	                        // Over 500 ms with factor 1.0 the motion starts slow and speeds up;
	                        // HideViewListener receives the animation's callbacks for this view.
	                        animation.setInterpolator(new AccelerateInterpolator(1.0f));
	                        animation.setAnimationListener(new HideViewListener(view));
	                        handler.postDelayed(new AnimationRunnable(view, animation), 20000L);
	                    }
                	break;
                    case DOWN:
	                	if (SlideAnimations.isEnabled(owner)) {
	                        final Handler handler = new Handler();
	                        final TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
	                        animation.setDuration(500L);
	                        animation.setInterpolator(new AccelerateInterpolator(1.0f));
	                        animation.setAnimationListener(new HideViewListener(view));
	                        handler.postDelayed(new AnimationRunnable(view, animation), 20000L);
	                        success = true;
	                    }
                	break;
                }
                success = true;
            }
        }
        return success;
    }
    
}
