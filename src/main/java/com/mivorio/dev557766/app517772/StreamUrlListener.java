/*
 * Handles a stream metadata update for the AudioService: a usable title becomes the current item's
 * artist and resets retries, while a missing one falls back to the second value and counts a
 * retry. It then calls cancelMetadataUpdate, schedules a new update while retries remain and an
 * item exists, and always ends with sendNowPlayingText.
 */
package com.mivorio.dev557766.app517772;

final class StreamUrlListener implements StreamTitleCallback
{
    final AudioService service;
    
    StreamUrlListener(final AudioService svc) {
        super();
        this.service = svc;
    }
    
    @Override
    public final void onStreamUrlChanged(final String title, final String streamUrl) {
        long delay = 10000L;
        final boolean networkAvailable = NetworkUtils.isNetworkAvailable(this.service);
        if (networkAvailable) {
            delay = AudioService.metadataIntervalConnected;
        }
        else {
            delay = AudioService.metadataIntervalDisconnected;
        }
        // The normal interval never drops below 10 s; e.g. a configured 5000 ms becomes 10000 ms.
        if (delay < 10000L) {
            delay = 10000L;
        }
        handleTitle: {
            // Null, empty and "unspecified" in any letter case all count as no title.
            if (title == null || "".equals(title) || "unspecified".equalsIgnoreCase(title)) {
                // No usable title: fall back to the second value and retry sooner
                if (streamUrl != null && !"".equals(streamUrl) && !"unspecified".equalsIgnoreCase(streamUrl) && (this.service.currentItem == null || !streamUrl.equals(this.service.currentItem.getArtist()))) {
                    final AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
                    builder.artist = streamUrl;
                    this.service.currentItem = builder.build();
                    this.service.updateNotification(this.service.getNotificationText());
                    this.service.updateMediaSessionMetadata();
                }
                ++this.service.metadataRetryCount;
                if (networkAvailable) {
                    delay = AudioService.metadataRetryIntervalConnected;
                }
                else {
                    delay = AudioService.metadataRetryIntervalDisconnected;
                }
                // The retry interval is only capped at 60 s and is not raised to the 10 s floor;
                // e.g. 90000 ms becomes 60000 ms.
                if (delay > 60000L) {
                    delay = 60000L;
                }
                break handleTitle;
            }
            // Comparing with the current artist skips the notification and session updates when
            // the title has not changed.
            if (this.service.currentItem == null || !title.equals(this.service.currentItem.getArtist())) {
                final AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
                builder.artist = title;
                this.service.currentItem = builder.build();
                this.service.updateNotification(this.service.getNotificationText());
                this.service.updateMediaSessionMetadata();
            }
            this.service.resetMetadataRetries();
        }
        this.service.cancelMetadataUpdate();
        int maxRetries;
        if (networkAvailable) {
            maxRetries = AudioService.maxMetadataRetriesConnected;
        }
        else {
            maxRetries = AudioService.maxMetadataRetriesDisconnected;
        }
        // Polling stops once metadataRetryCount reaches the limit for the current network state,
        // or when no item is loaded to poll for.
        if (this.service.metadataRetryCount < maxRetries && this.service.currentItem != null) {
            // Schedules against the current item's stream URL with the delay chosen above.
            this.service.scheduleMetadataUpdate(this.service.currentItem.getStreamUrl(), delay);
        }
        this.service.sendNowPlayingText();
    }
    
}
