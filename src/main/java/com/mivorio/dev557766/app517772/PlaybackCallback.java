package com.mivorio.dev557766.app517772;

final class PlaybackCallback implements PlaybackListener {
    final AudioService service;

    PlaybackCallback(final AudioService service) {
        this.service = service;
    }

    @Override
    public final void onStreamMetadata(final PlaybackItem source) {
        // Called first, for every outcome, including a null source.
        this.service.onResolveFinished();
        // The shared empty item is treated the same as null.
        if (source != null && source != PlaybackItem.getEmpty()) {
            final String url = source.getDescription();
            if (url != null && !"".equals(url)) {
                long delay = AudioService.OFFLINE_DELAY;
                // If the title already equals the artist, the item is not rebuilt and no change is
                // announced.
                if (this.service.currentItem != null && url.equals(this.service.currentItem.getArtist())) {
                } else {
                    final AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
                    builder.artist = url;
                    this.service.currentItem = builder.build();
                    this.service.updateNotification(this.service.getNotificationText());
                    this.service.notifyItemChanged();
                }
                // The online delay replaces the offline one only when a network is available.
                if (NetworkUtils.isNetworkAvailable(this.service)) {
                    delay = AudioService.ONLINE_DELAY;
                }
                this.service.schedule(this.service.currentItem.getTitle(), delay);
                return;
            }
        }
        // Reached when the source is empty or its URL is blank: any pending request is removed.
        if (this.service.pendingRequest != null) {
            this.service.remove(this.service.pendingRequest.getId());
        }
    }
}
