/*
 * A ViewPager that asks ExtendedWebView children whether they can scroll before it takes a swipe,
 * so the page changes only when the web view cannot scroll that way. Other views get the ViewPager
 * default.
 */
package com.mivorio.dev557766.app517772;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class WebViewPager extends ViewPager {

	public WebViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected final boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
	
		final boolean result;
		
		if (v instanceof ExtendedWebView) {
			// Negated to match ViewPager's own check, which passes -dx to canScrollHorizontally.
			// checkV and the coordinates are not used for web views.
			result = ((ExtendedWebView)v).canScrollBy(-dx);
		} else {
			result = super.canScroll(v, checkV, dx, x, y);
		}
		
		return result;
	}

}
