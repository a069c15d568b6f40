/*
 * Adds touch gestures to the zoomable base view. init wires a pinch handler, chosen by platform
 * version, to touchListener and creates a GestureDetector. onTouchEvent feeds each event to the
 * pinch handler, and to the detector only while no pinch is running. When a finger lifts, it
 * animates the scale back into the range 1 to maxZoom.
 */
package com.mivorio.dev557766.app517772;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * This is the base view that can scroll, pan and zoom
 */
public class ImageViewTouch extends ImageViewTouchBase
{

	/**
	 * init runs from the base constructor, before this class's field initializers, so these fields
	 * must stay without initializers or they would overwrite what init set.
	 */
	protected float zoomStep;
	protected int zoomDirection;
	protected int touchSlop;
	protected float baseScale;
	protected boolean dragging;

	protected GestureDetector gestureDetector;
	protected GestureListener gestureListener;
	GestureHandler gestureHandler;
	protected TouchListener touchListener;

	public ImageViewTouch(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Example with zoomStep 1 and end 4: start 1 gives 2, since 1+2 ≤ 4. Start 3 flips
	 * zoomDirection to -1 and returns 4. The next call resets the direction and returns 1.
	 */
	protected final float nextZoomScale(float start, float end)
	{
		if (zoomDirection == 1)
		{
			if (start + zoomStep * 2 <= end)
			{
				end = start + zoomStep;
			}
			else
			{
				zoomDirection = -1;
			}
		}
		else
		{
			zoomDirection = 1;
			end = 1;
		}
		return end;
	}

	@Override
	protected final void init()
	{
		super.init();
		touchSlop = ViewConfiguration.getTouchSlop();
		gestureListener = new GestureListener(this);
		touchListener = new TouchListener(this);
		Context context = this.getContext();
		GestureHandler pinchHandler;
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO)
		{
			pinchHandler = new LegacyGestureHandler(context);
		}
		else
		{
			pinchHandler = new ModernGestureHandler(context);
		}
		pinchHandler.listener = touchListener;
		gestureHandler = pinchHandler;

		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO)
		{
			gestureDetector = new GestureDetector(getContext(), gestureListener);
		}
		else
		{
			gestureDetector = new GestureDetector(getContext(), gestureListener, null, true);
		}
		baseScale = 1f;
		zoomDirection = 1;
	}

	@Override
	protected final void onZoom(float scale)
	{
		super.onZoom(scale);
		// During a pinch, baseScale keeps the scale from before the pinch.
		if (!gestureHandler.isInProgress())
		{
			baseScale = scale;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		gestureHandler.handleTouch(event);

		if (!gestureHandler.isInProgress())
		{
			gestureDetector.onTouchEvent(event);
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_DOWN:
				dragging = false;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				if (getScale() < 1f)
				{
					zoomToCenter(1f, 50);
				}
				if (getScale() > getMaxZoom())
				{
					zoomToCenter(getMaxZoom(), 500);
				}
				break;
			default:
				break;
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}
}
