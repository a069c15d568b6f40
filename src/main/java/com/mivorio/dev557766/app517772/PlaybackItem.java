package com.mivorio.dev557766.app517772;

/**
 * A live stream's station status, as a Shoutcast server's status page gives it: current
 * listeners, stream status, peak listeners, max listeners, unique listeners, bitrate and the
 * current title.
 */
public final class PlaybackItem {
    private static final PlaybackItem EMPTY = new PlaybackItem(0, 0, 0, 0, 0, 0, "");

    private final int listeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String description;

    PlaybackItem(final int listeners, final int status, final int peakListeners, final int maxListeners,
            final int uniqueListeners, final int bitrate, final String description) {
        this.listeners = listeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.description = description != null ? description : "";
    }

    /**
     * The shared instance for a station that gave no status; callers compare against it by
     * identity.
     */
    public static PlaybackItem getEmpty() {
        return EMPTY;
    }

    public final int getListeners() {
        return listeners;
    }

    public final int getStatus() {
        return status;
    }

    /**
     * A station reports 1 while its source is connected and 0 while it is down.
     */
    public final boolean isOnline() {
        return status != 0;
    }

    public final int getPeakListeners() {
        return peakListeners;
    }

    public final int getMaxListeners() {
        return maxListeners;
    }

    public final int getUniqueListeners() {
        return uniqueListeners;
    }

    public final int getBitrate() {
        return bitrate;
    }

    /**
     * The title the station is playing now; "" when it gives none.
     */
    public final String getDescription() {
        return description;
    }
}
