package com.mivorio.dev557766.app517772;

/**
 * The horizontal edge a pan of an ImageViewTouchBase moves toward.
 */
enum EdgeDirection
{
	NONE,
	LEFT,
	RIGHT
}
