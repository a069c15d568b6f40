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
            final String title = source.getDescription();
            if (title != null && !"".equals(title)) {
                long delay = AudioService.OFFLINE_DELAY;
                // If the title already equals the artist, the item is not rebuilt and no change is
                // announced.
                if (this.service.currentItem != null && title.equals(this.service.currentItem.getArtist())) {
                } else {
                    final AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
                    builder.artist = title;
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
        // Reached when the source is empty or its title is blank: any pending request is removed.
        if (this.service.pendingRequest != null) {
            this.service.remove(this.service.pendingRequest.getId());
        }
    }
}
