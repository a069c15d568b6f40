package com.mivorio.dev557766.app517772;

import android.graphics.Bitmap;

/**
 * The bitmap an ImageViewTouchBase shows: its own size, its rotation in degrees, and width and
 * height as shown once rotated.
 */
public final class DisplayBitmap
{
	Bitmap bitmap;
	int rotation;
	int bitmapWidth;
	int bitmapHeight;
	int width;
	int height;

	void set(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	void recalculateSize()
	{
		bitmapWidth = bitmap == null ? 0 : bitmap.getWidth();
		bitmapHeight = bitmap == null ? 0 : bitmap.getHeight();
		// A quarter turn swaps the sides.
		boolean sideways = (rotation / 90) % 2 != 0;
		width = sideways ? bitmapHeight : bitmapWidth;
		height = sideways ? bitmapWidth : bitmapHeight;
	}
}
