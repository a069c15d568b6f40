package com.mivorio.dev557766.app517772;

/**
 * Fills the track info from file tags and shows dialog 2 after dialog 3 is removed.
 */
final class TrackInfoCallback
    implements MetadataConsumer
{

    TrackInfoCallback(Radio133884 radio133884, AudioItem audioitem)
    {
        radio = radio133884;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(MediaMetadata mediametadata)
    {
        radio.removeDialog(3);
        Radio133884.resetTrackInfo(radio);
        radio.trackInfoTitle = item.getTitle();
        // With null metadata, artist, album and year are blanked rather than kept from an earlier
        // track.
        if(mediametadata != null)
        {
            radio.trackInfoArtist = mediametadata.getArtist();
            radio.trackInfoAlbum = mediametadata.getAlbum();
            radio.trackInfoYear = mediametadata.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // File tags have no stream status, so the stream text is cleared.
        radio.trackInfoShoutcast = "";
        radio.trackInfoPath = item.getPath();
        Radio133884.refreshTrackInfo(radio);
        radio.showingTrackInfo = true;
        Radio133884.prepareTrackInfoDialog(radio);
        radio.showDialog(2);
    }

    final Radio133884 radio;
    final AudioItem item;
}
