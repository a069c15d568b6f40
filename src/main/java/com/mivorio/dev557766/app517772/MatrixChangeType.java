package com.mivorio.dev557766.app517772;

/**
 * What changed the image matrix of an ImageViewTouchBase.
 */
enum MatrixChangeType
{
	Move,
	Zoom,
	Layout
}
