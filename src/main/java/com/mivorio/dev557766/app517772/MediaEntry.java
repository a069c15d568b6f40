/*
 * Node for one media item: its parent source, text fields that start empty instead of null, and a
 * mutable list of children.
 */
package com.mivorio.dev557766.app517772;

import java.util.ArrayList;
import java.util.List;

final class MediaEntry {
    String title;
    String artist;
    String album;
    String path;
    List children;
    final MediaSource parent;

    /**
     * Starts title, artist, album and path as empty strings and children as an empty list, so
     * readers need no null checks on a new entry.
     */
    private MediaEntry(MediaSource parent) {
        this.parent = parent;
        title = "";
        artist = "";
        album = "";
        path = "";
        children = new ArrayList();
    }

    MediaEntry(MediaSource parent, byte unused) {
        this(parent);
    }
}
