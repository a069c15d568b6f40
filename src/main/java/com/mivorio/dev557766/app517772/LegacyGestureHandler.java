package com.mivorio.dev557766.app517772;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Pinch handling below API level 8, under the manifest's minSdkVersion, so nothing runs it: it
 * reads no pinch.
 */
final class LegacyGestureHandler extends GestureHandler
{
	LegacyGestureHandler(Context context)
	{
	}

	@Override
	void handleTouch(MotionEvent event)
	{
	}

	@Override
	boolean isInProgress()
	{
		return false;
	}
}
