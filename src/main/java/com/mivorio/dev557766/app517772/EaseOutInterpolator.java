/*
 * Cubic ease-out from 0 to endValue over time; e.g. halfway gives 87.5% of endValue.
 */
package com.mivorio.dev557766.app517772;

public final class EaseOutInterpolator
{
    
    public static float easeOut(final float currentTime, final float endValue, final float time) {
        final float t = currentTime / time - 1.0f;
        return endValue * (t * (t * t) + 1.0f) + 0.0f;
    }
}
