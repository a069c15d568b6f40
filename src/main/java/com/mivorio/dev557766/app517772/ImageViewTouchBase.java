/*
 * Shows a bitmap through two matrices. baseMatrix, rebuilt in onLayout, fits and centers the
 * possibly rotated bitmap; suppMatrix holds the user's zoom and pan on top of it.
 * getImageViewMatrix combines them for setImageMatrix. getScale reads only suppMatrix, so 1 means
 * the fitted size. Zoom and fling animations run as runnables posted to handler, and centerImage
 * pans the bitmap back so it stays centered or flush with the view edges.
 */
package com.mivorio.dev557766.app517772;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewTouchBase extends ImageView
{

	/**
	 * Run once by the next onLayout, before the bitmap is fitted, and then cleared.
	 */
	protected Runnable layoutRunnable;
	protected float maxZoom;
	protected final float doubleTapScale;

	protected Matrix baseMatrix = new Matrix();
	protected Matrix suppMatrix = new Matrix();
	/**
	 * Shared buffer: getImageViewMatrix returns this same instance and overwrites it on each call.
	 */
	protected final Matrix displayMatrix = new Matrix();
	protected final float[] matrixValues = new float[9];

	protected Handler handler;
	protected final DisplayBitmap displayBitmap;
	protected int layoutWidth;
	protected int layoutHeight;

	private BitmapChangedListener bitmapChangedListener;

	protected static void noop()
	{
		// empty
	}

	public ImageViewTouchBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		handler = new Handler();
		layoutRunnable = null;
		doubleTapScale = 2f;
		// No zoom until a layout fits a bitmap and sets it.
		maxZoom = 1f;
		layoutWidth = -1;
		layoutHeight = -1;

		displayBitmap = new DisplayBitmap();
		init();
	}

	protected void init()
	{
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * Post-translating suppMatrix moves the image by screen pixels, whatever the current zoom.
	 */
	private void panBy(float dx, float dy)
	{
		suppMatrix.postTranslate(dx, dy);
		MatrixChangeType changeType = MatrixChangeType.Move;
		setImageMatrixInternal(getImageViewMatrix());
	}

	protected void onZoom(float scale)
	{
	}

	/**
	 * Only the upper bound is clamped. The target is turned into a factor relative to the current
	 * scale, so going from 2 to 3 gives postScale 1.5 about the given point.
	 */
	protected final void zoomTo(float scale, float centerX, float centerY)
	{
		float oldScale = getScale();
		if (scale > maxZoom)
		{
			scale = maxZoom;
		}
		scale /= oldScale;
		suppMatrix.postScale(scale, scale, centerX, centerY);
		MatrixChangeType changeType = MatrixChangeType.Zoom;
		setImageMatrixInternal(getImageViewMatrix());
		onZoom(getScale());
		centerImage();
	}

	protected final void zoomToAnimated(float targetZoom, float centerX, float centerY, float durationMs)
	{
		long startTime = System.currentTimeMillis();
		float oldScale = getScale();
		// The rate is linear: zooming from 1 to 2 over 500 ms gives 0.002 per ms.
		float incrementPerMs = (targetZoom - oldScale) / durationMs;
		handler.post(new ZoomAnimator(this, durationMs, startTime, oldScale, incrementPerMs, centerX, centerY));
	}

	/**
	 * Edits the pending pan in translate.left and translate.top in place, truncating to whole
	 * pixels, so the bitmap edges stop at the view edges. Example: a bitmap from -100 to 900 in a
	 * 600-wide view with a pan of 150 gives -100+150 ≥ 0. The pan becomes 100 and the left edge
	 * lands at 0.
	 */
	protected final void clampTranslate(RectF bitmapRect, RectF translate)
	{
		if (bitmapRect != null && translate != null)
		{
			float viewWidth = getWidth();
			float viewHeight = getHeight();
			if (bitmapRect.top >= 0 && bitmapRect.bottom <= viewHeight)
			{
				translate.top = 0;
			}
			if (bitmapRect.left >= 0 && bitmapRect.right <= viewWidth)
			{
				translate.left = 0;
			}
			if (bitmapRect.top + translate.top >= 0 && bitmapRect.bottom > viewHeight)
			{
				translate.top = (int) (0 - bitmapRect.top);
			}
			if (bitmapRect.bottom + translate.top <= (viewHeight - 0) && bitmapRect.top < 0)
			{
				translate.top = (int) ((viewHeight - 0) - bitmapRect.bottom);
			}
			// horizontal
			if (bitmapRect.left + translate.left >= 0)
			{
				translate.left = (int) (0 - bitmapRect.left);
			}
			if (bitmapRect.right + translate.left <= (viewWidth - 0))
			{
				translate.left = (int) ((viewWidth - 0) - bitmapRect.right);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		layoutWidth = right - left;
		layoutHeight = bottom - top;
		// Cleared before it runs, so a runnable that sets a new layoutRunnable is not lost.
		Runnable r = layoutRunnable;
		if (r != null)
		{
			layoutRunnable = null;
			r.run();
		}
		if (displayBitmap.bitmap != null)
		{
			float viewWidth = getWidth();
			float viewHeight = getHeight();
			float width = displayBitmap.width;
			float height = displayBitmap.height;
			// Example: a 540x960 bitmap in a 1080x1920 view gives scale 2 and maxZoom 2; a
			// 2160x3840 bitmap gives 0.5 and maxZoom 8.
			baseMatrix.reset();
			// fit the bitmap into the view, enlarging it by at most 2x
			float scale = Math.min(Math.min(viewWidth / width, 2f), Math.min(viewHeight / height, 2f));
			// zooming in stops at 4 screen pixels a bitmap pixel
			maxZoom = 4f / scale;
			Matrix rotationMatrix = new Matrix();
			// Moves the bitmap center (bitmapWidth/2, bitmapHeight/2) to the origin, rotates, then
			// moves it to (width/2, height/2).
			if (displayBitmap.rotation != 0)
			{
				rotationMatrix.preTranslate(-(displayBitmap.bitmapWidth / 2), -(displayBitmap.bitmapHeight / 2));
				rotationMatrix.postRotate(displayBitmap.rotation);
				rotationMatrix.postTranslate(displayBitmap.width / 2, displayBitmap.height / 2);
			}
			baseMatrix.postConcat(rotationMatrix);
			baseMatrix.postScale(scale, scale);
			// Centers the scaled bitmap. suppMatrix is left as it is, so the user's zoom and pan
			// survive a relayout.
			baseMatrix.postTranslate((viewWidth - width * scale) / 2f, (viewHeight - height * scale) / 2f);
			MatrixChangeType changeType = MatrixChangeType.Layout;
			setImageMatrixInternal(getImageViewMatrix());
		}
	}

	public final void zoomToCenter(float scale, float duration)
	{
		zoomToAnimated(scale, getWidth() / 2f, getHeight() / 2f, duration);
	}

	public final void scrollBy(float distanceX, float distanceY)
	{
		scrollAndSnap(distanceX, distanceY);
	}

	protected final void scrollAndSnap(float distanceX, float distanceY)
	{
		RectF rect = getBitmapRect();
		// The distances go into left and top as the pan amounts that clampTranslate limits.
		RectF translate = new RectF(distanceX, distanceY, 0, 0);
		EdgeDirection edge = EdgeDirection.NONE;

		if (distanceX < 0)
		{
			edge = EdgeDirection.RIGHT;
		}
		else if (distanceX > 0)
		{
			edge = EdgeDirection.LEFT;
		}
		clampTranslate(rect, translate);
		panBy(translate.left, translate.top);
		centerImage();

		if (translate.left == 0 && edge != EdgeDirection.NONE)
		{

			if (edge == EdgeDirection.RIGHT)
			{
				float edgeOffset = translate.left;
			}
			else
			{
				float edgeOffset = translate.left;
			}
		}
	}

	protected final void fling(float velocityX, float velocityY)
	{
		long startTime = System.currentTimeMillis();
		handler.post(new FlingRunner(this, startTime, velocityX, velocityY));
	}

	private void centerImage()
	{
		if (displayBitmap.bitmap != null)
		{
			RectF rect = getCenter();
			if (rect.left != 0 || rect.top != 0)
			{
				panBy(rect.left, rect.top);
			}
		}
	}

	protected RectF getBitmapRect()
	{
		if (displayBitmap.bitmap == null)
		{
			return null;
		}
		Matrix matrix = getImageViewMatrix();
		RectF bitmapRect = new RectF(0, 0, displayBitmap.bitmap.getWidth(), displayBitmap.bitmap.getHeight());
		// Maps the bitmap's own pixel bounds through the full display matrix, giving view
		// coordinates.
		matrix.mapRect(bitmapRect);
		return bitmapRect;
	}

	/**
	 * Returns the needed pan in left and top. Example: view height 1000 and a bitmap 600 tall with
	 * its top at 100 give deltaY = 200 - 100 = 100, which centers it. A taller bitmap with its top
	 * at 50 gets -50, which sets it flush with the top.
	 */
	protected final RectF getCenter()
	{
		if (displayBitmap.bitmap == null)
		{
			return new RectF(0, 0, 0, 0);
		}

		float deltaX = 0;
		float deltaY = 0;
		RectF rect = getBitmapRect();
		float height = rect.height();
		float width = rect.width();
		int thisHeight = getHeight();
		if (height < thisHeight)
		{
			deltaY = (thisHeight - height) / 2 - rect.top;
		}
		else if (rect.top > 0)
		{
			deltaY = -rect.top;
		}
		else if (rect.bottom < thisHeight)
		{
			deltaY = getHeight() - rect.bottom;
		}
		int thisWidth = getWidth();
		if (width < thisWidth)
		{
			deltaX = (thisWidth - width) / 2 - rect.left;
		}
		else if (rect.left > 0)
		{
			deltaX = -rect.left;
		}
		else if (rect.right < thisWidth)
		{
			deltaX = thisWidth - rect.right;
		}
		return new RectF(deltaX, deltaY, 0, 0);
	}

	public DisplayBitmap getDisplayBitmap()
	{
		return displayBitmap;
	}

	protected Matrix getImageViewMatrix()
	{
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	public float getMaxZoom()
	{
		return maxZoom;
	}

	/**
	 * MSCALE_X of suppMatrix alone, so 1 is the fitted size whatever baseMatrix's scale.
	 */
	public float getScale()
	{
		suppMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	@Override
	public void setImageBitmap(Bitmap bitmap)
	{
		super.setImageBitmap(bitmap);
		Drawable d = getDrawable();
		if (d != null)
		{
			d.setDither(true);
		}

		// Rotation is reset for each new bitmap; baseMatrix is rebuilt only in onLayout.
		displayBitmap.set(bitmap);
		displayBitmap.rotation = 0;
		displayBitmap.recalculateSize();
	}

	private void setImageMatrixInternal(Matrix m)
	{
		setImageMatrix(m);
	}

	public void setOnBitmapChangedListener(BitmapChangedListener listener)
	{
		bitmapChangedListener = listener;
	}
}
