/*
 * Metadata consumer that fills the track info dialog for one AudioItem once its tags are read. It
 * removes the getting-track-info dialog and resets the activity's track info. It takes title and
 * path from the item and artist, album and year from the metadata, then shows the track info
 * dialog.
 */
package com.mivorio.dev557766.app517772;

final class TrackInfoCallback
    implements MetadataConsumer
{

    TrackInfoCallback(Radio133884 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(MediaMetadata metadata)
    {
        radio.removeDialog(Radio133884.DIALOG_GETTING_TRACK_INFO);
        Radio133884.resetTrackInfo(radio);
        radio.trackInfoTitle = item.getTitle();
        // A null metadata result still opens the dialog, with artist, album and year as empty
        // strings.
        if(metadata != null)
        {
            radio.trackInfoArtist = metadata.getArtist();
            radio.trackInfoAlbum = metadata.getAlbum();
            radio.trackInfoYear = metadata.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoPath = item.getPath();
        Radio133884.refreshTrackInfo(radio);
        radio.showingTrackInfo = true;
        Radio133884.prepareTrackInfoDialog(radio);
        radio.showDialog(Radio133884.DIALOG_TRACK_INFO);
    }

    final Radio133884 radio;
    final AudioItem item;
}
