package com.mivorio.dev557766.app517772;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A web view that tells WebViewPager whether it can still scroll sideways, so a wide page keeps a
 * swipe until its edge.
 */
public class ExtendedWebView extends WebView {

	public ExtendedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Whether the page can scroll horizontally in the direction of dx: negative towards its left
	 * edge, positive towards its right edge.
	 */
	public final boolean canScrollBy(int dx) {
		return canScrollHorizontally(dx);
	}
}
