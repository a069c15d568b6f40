/*
 * Playback listener that turns stream metadata for one AudioItem into the track info dialog. It
 * removes the getting-track-info dialog and resets the activity's track info. It then fills the
 * title and a multi-line status block from the metadata, clears artist, album and year, and shows
 * the track info dialog.
 */
package com.mivorio.dev557766.app517772;

final class RadioMetadataCallback
    implements PlaybackListener
{

    RadioMetadataCallback(Radio133884 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStreamMetadata(PlaybackItem playbackitem)
    {
        radio.removeDialog(Radio133884.DIALOG_GETTING_TRACK_INFO);
        Radio133884.resetTrackInfo(radio);
        // A null item or the shared empty PlaybackItem means there is no metadata; then only the
        // title is shown and the status block stays empty.
        boolean hasStatus = playbackitem != null && playbackitem != PlaybackItem.getEmpty();
        if(hasStatus)
        {
            String lineSeparator = System.getProperty("line.separator");
            // Example: title "Jazz" with description "Live" gives "Jazz", two line separators,
            // then "Live". An empty description leaves just "Jazz".
            if(playbackitem.getDescription().length() > 0)
                radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(lineSeparator).append(lineSeparator).append(playbackitem.getDescription()).toString();
            else
                radio.trackInfoTitle = item.getTitle();
            String statusText;
            if(playbackitem.getStatus() != 0)
                statusText = radio.getString(R.string.metadata_status_online);
            else
                statusText = radio.getString(R.string.metadata_status_offline);
            // Five lines joined by the platform line separator, with none at the end: online or
            // offline status, current listeners with unique listeners, peak listeners, maximum
            // listeners and bitrate. Each line is formatted through a string resource.
            radio.trackInfoShoutcast = (new StringBuilder()).append(statusText).append(lineSeparator).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(playbackitem.getListeners()), Integer.valueOf(playbackitem.getUniqueListeners())
            })).append(lineSeparator).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(playbackitem.getPeakListeners())
            })).append(lineSeparator).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(playbackitem.getMaxListeners())
            })).append(lineSeparator).append(radio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(playbackitem.getBitrate())
            })).toString();
        } else
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoPath = item.getPath();
        // Every trackInfo field is assigned before refreshTrackInfo runs, and showingTrackInfo is
        // set before showDialog. OkDismissListener and CancelDismissListener clear that flag
        // again.
        Radio133884.refreshTrackInfo(radio);
        radio.showingTrackInfo = true;
        Radio133884.prepareTrackInfoDialog(radio);
        radio.showDialog(Radio133884.DIALOG_TRACK_INFO);
    }

    final Radio133884 radio;
    final AudioItem item;
}
