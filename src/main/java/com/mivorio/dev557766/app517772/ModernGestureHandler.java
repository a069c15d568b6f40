package com.mivorio.dev557766.app517772;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Pinch handling through the platform's ScaleGestureDetector (API level 8 and up).
 */
final class ModernGestureHandler extends GestureHandler implements ScaleGestureDetector.OnScaleGestureListener
{
	private final ScaleGestureDetector detector;
	private float startSpan;

	ModernGestureHandler(Context context)
	{
		detector = new ScaleGestureDetector(context, this);
		// A double tap zooms by steps, so it does not also start a one-finger scale.
		detector.setQuickScaleEnabled(false);
	}

	@Override
	void handleTouch(MotionEvent event)
	{
		detector.onTouchEvent(event);
	}

	@Override
	boolean isInProgress()
	{
		return detector.isInProgress();
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		startSpan = detector.getCurrentSpan();
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector)
	{
		listener.onScale(detector.getCurrentSpan() / startSpan, detector.getFocusX(), detector.getFocusY());
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector)
	{
		listener.onScaleEnd();
	}
}
