package com.mivorio.dev557766.app517772;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout
{
    private int animationDuration = 300;

    private boolean isOpen = false;
    private Animation fadeAnimation = null;

    public SlidingPanel(Context context, AttributeSet attrSet)
    {
        super(context, attrSet);

        // Index 0 of the SlidingPanel styleable is the animation duration, defaulting to 300 ms.
        TypedArray ta = context.obtainStyledAttributes(attrSet, R.styleable.SlidingPanel, 0, 0);

    	animationDuration = ta.getInt(0, 300);
    	
    	// Recycled only after all attributes have been read.
    	ta.recycle();

        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
        
        String strMessage = "SlidingPanel construct isOpen: " + isOpen;
    }

    /**
     * The listener holds a reference to this panel.
     */
    Animation.AnimationListener animationListener = new PanelAnimationListener(this);
}
