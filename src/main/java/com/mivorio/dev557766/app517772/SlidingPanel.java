/*
 * A LinearLayout panel that takes its animation duration from XML attributes and loads a fade
 * animation once, at construction. A listener bound to the panel and a Parcelable saved-state
 * class holding one int support its animation and the saving of its instance state.
 */
package com.mivorio.dev557766.app517772;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout
{
    private int animationDuration = 300;

    /**
     * The panel starts closed.
     */
    private boolean isOpen = false;
    private Animation fadeAnimation = null;

    public SlidingPanel(Context context, AttributeSet attrSet)
    {
        super(context, attrSet);

        // The animation duration defaults to 300 ms.
        TypedArray ta = context.obtainStyledAttributes(attrSet, R.styleable.SlidingPanel, 0, 0);

    	animationDuration = ta.getInt(R.styleable.SlidingPanel_animationDuration, 300);
    	
    	// Returns the TypedArray to the system for reuse, so it must not be read after this point.
    	ta.recycle();

        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
    }

    /**
     * A field initializer: it runs after the super constructor and before the rest of the
     * constructor body, with this panel as its target.
     */
    Animation.AnimationListener animationListener = new PanelAnimationListener(this);

    /**
     * Carries one int on top of the base view state. writeToParcel writes it after the base state,
     * and the Parcel constructor reads it back in that same order.
     */
    static class SavedState extends View.BaseSavedState 
    {
        int savedValue;

        /**
         * Constructor called from {@link #CREATOR}
         */
        private SavedState(Parcel in) {
            super(in);
            savedValue = in.readInt();
        }

        // Package-visible access to the private constructor for the creator
        SavedState(Parcel in, byte unused) {
            this(in);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(savedValue);
        }

        /**
         * Parcelable requires a static CREATOR field; SavedStateCreator supplies it.
         */
        public static final Parcelable.Creator CREATOR = 
                	new SavedStateCreator();
    }
}
