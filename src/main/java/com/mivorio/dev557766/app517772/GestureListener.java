package com.mivorio.dev557766.app517772;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * One-finger gestures on an ImageViewTouch: a double tap zooms a step toward the maximum (and
 * from there back to 1), a drag pans the image and a fling glides it; both stop at its edges.
 */
final class GestureListener extends GestureDetector.SimpleOnGestureListener
{
	private final ImageViewTouch view;

	GestureListener(ImageViewTouch view)
	{
		this.view = view;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		// Each step is a third of the maximum.
		view.zoomStep = view.getMaxZoom() / 3f;
		float scale = view.nextZoomScale(view.getScale(), view.getMaxZoom());
		view.zoomToAnimated(scale, e.getX(), e.getY(), 200f);
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		if (e2.getPointerCount() > 1 || view.gestureHandler.isInProgress())
		{
			return false;
		}
		// distanceX and distanceY run against the finger; the image follows it.
		view.scrollBy(-distanceX, -distanceY);
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		if (e2.getPointerCount() > 1 || view.gestureHandler.isInProgress())
		{
			return false;
		}
		view.fling(velocityX, velocityY);
		return true;
	}
}
