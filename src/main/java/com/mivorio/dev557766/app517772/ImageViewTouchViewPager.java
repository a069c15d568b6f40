package com.mivorio.dev557766.app517772;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * A modified version of ImageViewTouch for use with ViewPager. To prevent conflicts between the two,
 * horizontal pan/scroll is disabled if we are at an edge.
 */
public class ImageViewTouchViewPager extends ImageViewTouch
{

	public ImageViewTouchViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Returns false when the image is not zoomed in, is narrower than the view, or is scrolled to a horizontal
	 * edge in the given direction, so the view pager can handle the scroll. The edge is found with the same
	 * logic scrollAndSnap uses.
	 */
	@Override
	public boolean canScrollHorizontally(int direction)
	{
		boolean scrollable = true;
		// baseScale above 1 means zoomed past the fitted size. Otherwise the pager always takes
		// horizontal scrolls.
		if (baseScale > 1.0)
		{
			int viewWidth = getWidth();
			RectF bitmapRect = getBitmapRect();
			if (bitmapRect.width() < viewWidth)
			{
				scrollable = false;
			}
			else
			{
				// The direction is used as a one-pixel probe: scrolling that way moves the image
				// the other way. If clampTranslate zeroes it, the image has no room left that way.
				RectF translate = new RectF(-direction, 0, 0, 0);
				EdgeDirection edge = EdgeDirection.NONE;

				if (direction < 0)
				{
					edge = EdgeDirection.RIGHT;
				}
				else if (direction > 0)
				{
					edge = EdgeDirection.LEFT;
				}
				clampTranslate(bitmapRect, translate);
				if (translate.left == 0 && edge != EdgeDirection.NONE)
				{

					if (edge == EdgeDirection.RIGHT)
					{
						scrollable = false;
					}
					else
					{
						scrollable = false;
					}
				}
			}
		}
		else
		{
			scrollable = false;
		}

		return scrollable;
	}
}
