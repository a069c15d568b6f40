package com.mivorio.dev557766.app517772;

/**
 * Glides the image after a fling: an ease-out over 300 ms that starts at the fling's speed, so it
 * covers velocity x 0.1 s in all. Each step pans by the part reached since the last one and
 * posts itself again until the time is over.
 */
final class FlingRunner implements Runnable
{
	private static final float DURATION_MS = 300f;

	private final ImageViewTouchBase view;
	private final long startTime;
	private final float distanceX;
	private final float distanceY;
	private float doneX;
	private float doneY;

	/**
	 * Velocities are in pixels per second.
	 */
	FlingRunner(ImageViewTouchBase view, long startTime, float velocityX, float velocityY)
	{
		this.view = view;
		this.startTime = startTime;
		// A cubic ease-out starts at three times its mean speed.
		distanceX = velocityX * DURATION_MS / 3000f;
		distanceY = velocityY * DURATION_MS / 3000f;
	}

	@Override
	public void run()
	{
		float currentMs = Math.min(DURATION_MS, System.currentTimeMillis() - startTime);
		float x = EaseOutInterpolator.easeOut(currentMs, distanceX, DURATION_MS);
		float y = EaseOutInterpolator.easeOut(currentMs, distanceY, DURATION_MS);
		view.scrollBy(x - doneX, y - doneY);
		doneX = x;
		doneY = y;
		if (currentMs < DURATION_MS)
		{
			view.handler.post(this);
		}
	}
}
