package com.mivorio.dev557766.app517772;

import android.content.Context;
import android.media.AudioManager;

/**
 * Helper for managing AudioFocus (i.e. interruption by other apps).
 */
public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    AudioManager audioManager;
    FocusListener focusListener;

    public AudioFocusHelper(final Context context, final FocusListener listener) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        focusListener = listener;
    }

    /**
     * Requests audio focus with the given behavior.
     *
     * @param behavior The focus behavior.
     * @return Whether the audio focus request was successful.
     */
    public final boolean requestFocus(int behavior) {
        // True only when the request is granted. Focus is requested for STREAM_MUSIC.
        return audioManager.AUDIOFOCUS_REQUEST_GRANTED ==
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, behavior);
    }

    /**
     * Indicate that the client no longer needs focus.
     *
     * @return Whether the audio focus request was successful.
     */
    public final boolean abandonFocus() {
        // True only when the system reports the release as granted.
        return audioManager.AUDIOFOCUS_REQUEST_GRANTED ==
            audioManager.abandonAudioFocus(this);
    }

    /**
     * Handle focus changes from the system.
     *
     * @param focusChange The event.
     */
    @Override
    public final void onAudioFocusChange(int focusChange) {
        // With no listener, every focus change is ignored.
        if (focusListener != null) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    focusListener.onFocusGained();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                // Permanent and transient losses are reported the same way, as a loss that cannot
                // duck.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    focusListener.onFocusLost(false);
                    break;
                // Only this kind of loss lets the listener lower volume instead of pausing. Any
                // other code is ignored.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    focusListener.onFocusLost(true);
                    break;
            }
        }
    }
}
