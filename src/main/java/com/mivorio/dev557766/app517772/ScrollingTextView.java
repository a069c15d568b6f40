/*
 * A TextView that reports focus at all times so that its marquee keeps running. It passes focus
 * gains to TextView but drops every loss of view or window focus, so TextView is never told that
 * focus went away.
 */
package com.mivorio.dev557766.app517772;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView 
{
	public ScrollingTextView(Context context, AttributeSet attrSet, int defStyle) 
	{
        super(context, attrSet, defStyle);
	}

	public ScrollingTextView(Context context, AttributeSet attrSet) 
	{
        super(context, attrSet);
	}
	
    public ScrollingTextView(Context context) 
    {
        super(context);
    }
	
    // Always report focus so the marquee keeps scrolling
    @Override
    public boolean isFocused() 
    {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) 
    {
    	// Only a gain of focus reaches TextView; a loss is ignored.
    	if (focused)
    	{
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
    	}
    }

    @Override
    public void onWindowFocusChanged(boolean focused) 
    {
    	if (focused)
    	{
            super.onWindowFocusChanged(focused);
    	}
    }
}
