/*
 * Removes the getting-track-info dialog, then shows the track info dialog for an item with only
 * its title and path; artist, album, year and the status block are set to empty strings. Unlike
 * TrackInfoCallback, it calls prepareTrackInfoDialog before assigning the fields, not after
 * refreshTrackInfo.
 */
package com.mivorio.dev557766.app517772;

final class ShowTrackInfoRunnable
    implements Runnable
{

    ShowTrackInfoRunnable(Radio133884 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(Radio133884.DIALOG_GETTING_TRACK_INFO);
        Radio133884.resetTrackInfo(radio);
        Radio133884.prepareTrackInfoDialog(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoPath = item.getPath();
        Radio133884.refreshTrackInfo(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(Radio133884.DIALOG_TRACK_INFO);
    }

    final Radio133884 radio;
    final AudioItem item;
}
