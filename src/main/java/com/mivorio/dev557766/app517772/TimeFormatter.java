package com.mivorio.dev557766.app517772;

/**
 * Formats a playback position for the time display.
 */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    /**
     * Formats milliseconds as "m:ss", or "h:mm:ss" from one hour on. Example: 65000 gives "1:05".
     */
    public static String formatTime(final int millis) {
        final int totalSeconds = millis / 1000;
        final int hours = totalSeconds / 3600;
        final int minutes = (totalSeconds / 60) % 60;
        final int seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }
}
