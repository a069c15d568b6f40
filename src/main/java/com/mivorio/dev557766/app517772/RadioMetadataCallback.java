package com.mivorio.dev557766.app517772;

/**
 * Fills the track info fields from stream metadata and shows dialog 2 after dialog 3 is removed.
 */
final class RadioMetadataCallback
    implements PlaybackListener
{

    RadioMetadataCallback(Radio133884 radio133884, AudioItem audioitem)
    {
        radio = radio133884;
        item = audioitem;
    }

    @Override
    public final void onStreamMetadata(PlaybackItem playbackitem)
    {
        radio.removeDialog(3);
        Radio133884.resetTrackInfo(radio);
        // This is true only when the item is non-null and is not the shared empty instance. The
        // check is by identity, so a separate item with empty content still counts as real.
        boolean flag1 = false;
        if(playbackitem != null)
        {
            PlaybackItem playbackitem1 = PlaybackItem.getEmpty();
            flag1 = false;
            if(playbackitem != playbackitem1)
                flag1 = true;
        }
        if(flag1)
        {
            String s = System.getProperty("line.separator");
            // With a description, the title and description are split by a blank line. Example on
            // a "\n" platform: "Station" and "Live" give "Station\n\nLive".
            if(playbackitem.getDescription().length() > 0)
                radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(playbackitem.getDescription()).toString();
            else
                radio.trackInfoTitle = item.getTitle();
            Radio133884 radio1 = radio;
            StringBuilder stringbuilder = new StringBuilder();
            String s1;
            // Any non-zero status counts as online.
            if(playbackitem.getStatus() != 0)
                s1 = radio.getString(R.string.metadata_status_online);
            else
                s1 = radio.getString(R.string.metadata_status_offline);
            // One line each for status, current and unique listeners, peak listeners, max
            // listeners and bitrate.
            radio1.trackInfoShoutcast = stringbuilder.append(s1).append(s).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(playbackitem.getListeners()), Integer.valueOf(playbackitem.getUniqueListeners())
            })).append(s).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(playbackitem.getPeakListeners())
            })).append(s).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(playbackitem.getMaxListeners())
            })).append(s).append(radio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(playbackitem.getBitrate())
            })).toString();
        } else
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Stream metadata carries no artist, album or year, so these are blanked in both branches.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoPath = item.getPath();
        Radio133884.refreshTrackInfo(radio);
        // Set before the dialog is shown. Both dismiss listeners clear it.
        radio.showingTrackInfo = true;
        Radio133884.prepareTrackInfoDialog(radio);
        radio.showDialog(2);
    }

    final Radio133884 radio;
    final AudioItem item;
}
