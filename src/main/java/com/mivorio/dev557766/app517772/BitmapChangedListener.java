package com.mivorio.dev557766.app517772;

/**
 * Listener an ImageViewTouchBase is given for changes of its bitmap.
 */
public interface BitmapChangedListener
{
}
