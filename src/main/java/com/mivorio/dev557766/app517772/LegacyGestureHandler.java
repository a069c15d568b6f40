package com.mivorio.dev557766.app517772;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Pinch handling below API level 8, which has no ScaleGestureDetector: the span and midpoint of
 * the first two pointers, read from the events themselves.
 */
final class LegacyGestureHandler extends GestureHandler
{
	private boolean inProgress;
	private float startSpan;

	LegacyGestureHandler(Context context)
	{
	}

	@Override
	void handleTouch(MotionEvent event)
	{
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_POINTER_DOWN:
				if (!inProgress && event.getPointerCount() >= 2)
				{
					startSpan = span(event);
					inProgress = startSpan > 0;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (inProgress)
				{
					listener.onScale(span(event) / startSpan, (event.getX(0) + event.getX(1)) / 2f,
							(event.getY(0) + event.getY(1)) / 2f);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (inProgress)
				{
					inProgress = false;
					listener.onScaleEnd();
				}
				break;
			default:
				break;
		}
	}

	@Override
	boolean isInProgress()
	{
		return inProgress;
	}

	private static float span(MotionEvent event)
	{
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
