package com.mivorio.dev557766.app517772;

/**
 * Applies the pinches a GestureHandler reads to its ImageViewTouch: the scale the pinch started
 * from times the factor the fingers have spread by, about their midpoint.
 */
final class TouchListener
{
	private final ImageViewTouch view;

	TouchListener(ImageViewTouch view)
	{
		this.view = view;
	}

	void onScale(float factor, float focusX, float focusY)
	{
		view.zoomTo(view.baseScale * factor, focusX, focusY);
		view.invalidate();
	}

	void onScaleEnd()
	{
		// The next pinch starts from the scale this one ended at.
		view.baseScale = view.getScale();
	}
}
