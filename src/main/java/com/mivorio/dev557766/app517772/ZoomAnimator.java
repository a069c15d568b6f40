package com.mivorio.dev557766.app517772;

/**
 * One step of an animated zoom: zooms to the scale reached by now and posts itself again until
 * the duration is over.
 */
final class ZoomAnimator implements Runnable
{
	private final ImageViewTouchBase view;
	private final float durationMs;
	private final long startTime;
	private final float oldScale;
	private final float incrementPerMs;
	private final float centerX;
	private final float centerY;

	ZoomAnimator(ImageViewTouchBase view, float durationMs, long startTime, float oldScale, float incrementPerMs,
			float centerX, float centerY)
	{
		this.view = view;
		this.durationMs = durationMs;
		this.startTime = startTime;
		this.oldScale = oldScale;
		this.incrementPerMs = incrementPerMs;
		this.centerX = centerX;
		this.centerY = centerY;
	}

	@Override
	public void run()
	{
		float currentMs = Math.min(durationMs, System.currentTimeMillis() - startTime);
		view.zoomTo(oldScale + incrementPerMs * currentMs, centerX, centerY);
		if (currentMs < durationMs)
		{
			view.handler.post(this);
		}
	}
}
