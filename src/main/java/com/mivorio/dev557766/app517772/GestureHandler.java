package com.mivorio.dev557766.app517772;

import android.view.MotionEvent;

/**
 * Reads two-finger pinches from the touch events of an ImageViewTouch and reports them to its
 * listener.
 */
abstract class GestureHandler
{
	TouchListener listener;

	abstract void handleTouch(MotionEvent event);

	/**
	 * True while a pinch is going on.
	 */
	abstract boolean isInProgress();
}
