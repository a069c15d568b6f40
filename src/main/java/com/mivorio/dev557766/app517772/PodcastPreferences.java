package com.mivorio.dev557766.app517772;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's playback settings, kept in the default shared preferences.
 */
final class PodcastPreferences {
    private static final String PLAYBACK_MODE_KEY = "playback_mode";

    private PodcastPreferences() {
    }

    /**
     * The stored mode's name, or STREAM when none is stored.
     */
    static PlaybackMode getPlaybackMode(Context context) {
        String name = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PLAYBACK_MODE_KEY, PlaybackMode.STREAM.name());
        return PlaybackMode.valueOf(name);
    }
}
