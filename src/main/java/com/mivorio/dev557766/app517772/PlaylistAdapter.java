/*
 * Backs a list view with a Playlist: getCount and getItem read through whichever playlist is
 * current, and getView fills a recycled or newly inflated row from the item at that position. The
 * row's views are found once and kept in a ViewHolder on the row's tag. setPlaylist swaps the
 * source and redraws the list. A null playlist gives an empty list.
 */
package com.mivorio.dev557766.app517772;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One row per playlist item: its title, its artist when it has one, and on the current item a
 * marker of the playlist's playback state (the play image while playing, pause while paused).
 */
final class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Without this the list keeps drawing rows counted from the old playlist.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        if (row == null) {
            row = inflater.inflate(R.layout.audio_list_item, parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) row.findViewById(R.id.item_title);
            holder.artistView = (TextView) row.findViewById(R.id.item_artist);
            holder.iconView = (ImageView) row.findViewById(R.id.item_icon);
            // The holder rides on the row, so a recycled row skips the findViewById lookups.
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        // getView is only asked for positions below getCount, which is zero for a null playlist,
        // so the playlist and item are set here.
        AudioItem item = getItem(position);
        holder.titleView.setText(item.getTitle());
        String artist = item.getArtist();
        if (artist != null && artist.length() > 0) {
            holder.artistView.setText(artist);
            holder.artistView.setVisibility(View.VISIBLE);
        } else {
            // GONE takes the artist line out of the layout rather than leaving a blank gap.
            holder.artistView.setVisibility(View.GONE);
        }
        // Cleared first because a recycled row may still carry the marker of the item it last
        // showed; a current item in any state other than Playing or Paused shows no marker.
        holder.iconView.setImageDrawable(null);
        if (playlist.isCurrent(position)) {
            if (playlist.getState() == PlaybackState.Playing) {
                holder.iconView.setImageResource(R.drawable.ic_media_play);
            } else if (playlist.getState() == PlaybackState.Paused) {
                holder.iconView.setImageResource(R.drawable.ic_media_pause);
            }
        }
        return row;
    }
}
