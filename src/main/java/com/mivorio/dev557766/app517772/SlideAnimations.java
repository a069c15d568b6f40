package com.mivorio.dev557766.app517772;

import android.app.Activity;
import android.provider.Settings;

/**
 * Whether banners slide: not when the device's animations are switched off (animator duration
 * scale 0).
 */
final class SlideAnimations {
    private SlideAnimations() {
    }

    static boolean isEnabled(final Activity activity) {
        return Settings.Global.getFloat(activity.getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f) != 0.0f;
    }
}
