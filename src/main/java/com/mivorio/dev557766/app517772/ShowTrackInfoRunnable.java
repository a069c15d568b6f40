package com.mivorio.dev557766.app517772;

/**
 * Shows track info with only the title and path. Tag fields and stream fields are blanked.
 */
final class ShowTrackInfoRunnable
    implements Runnable
{

    ShowTrackInfoRunnable(Radio133884 radio133884, AudioItem audioitem)
    {
        radio = radio133884;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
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
        radio.showDialog(2);
    }

    final Radio133884 radio;
    final AudioItem item;
}
