/*
 * Metadata callback that copies the AudioService's current item with the station's artist,
 * refreshes the notification and media session, and always ends by calling notifyItemChanged.
 */
package com.mivorio.dev557766.app517772;

final class StationChangeListener implements MetadataCallback
{
    final AudioService service;
    
    StationChangeListener(final AudioService svc) {
        super();
        this.service = svc;
    }
    
    @Override
    public final void onStationChanged(final MediaMetadata metaData) {
        // Null or the shared empty instance leaves the item unchanged; notifyItemChanged runs either
        // way.
        if (metaData != null && metaData != MediaMetadata.empty()) {
            // The builder copies the current item, so only the artist changes in the replacement.
            final AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
            builder.artist = metaData.getArtist();
            this.service.currentItem = builder.build();
            this.service.updateNotification(this.service.getNotificationText());
            this.service.updateMediaSessionMetadata();
        }
        this.service.notifyItemChanged();
    }
}
