package com.mivorio.dev557766.app517772;

import android.net.Uri;

/**
 * The feed items RssService stores, one row per item of a channel, served by FeedItemsProvider.
 * The item columns carry the field names the feed rules put.
 */
public final class FeedItemsTable
{
    public static final String AUTHORITY = "com.mivorio.dev557766.app517772.feeds";
    public static final String TABLE_NAME = "feed_items";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    public static final String ID = "_id";
    public static final String CHANNEL_ID = "channel_id";
    public static final String TITLE = "title";
    public static final String LINK = "link";
    public static final String GUID = "guid";
    public static final String DESCRIPTION = "description";
    /** The publication date as the feed writes it. */
    public static final String PUBDATE = "pubdate";
    /** The item's full content (content:encoded, Atom content). */
    public static final String ENCODED = "encoded";
    public static final String THUMB = "thumb";
    public static final String MEDIA_LINK = "media_link";
    /** The upload date of a YouTube entry. */
    public static final String UPDATED = "updated";
    public static final String CHANNEL_IMAGE = "channel_image";
    /** When a refresh last stored the item: DateHelper.getCurrentDateString(), so it sorts as text. */
    public static final String LAST_UPDATE = "last_update";
    /** The item's place in the feed when it was last stored, 0 for the first. */
    public static final String POSITION = "position";

    static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + CHANNEL_ID + " INTEGER NOT NULL, "
            + TITLE + " TEXT, "
            + LINK + " TEXT DEFAULT '', "
            + GUID + " TEXT, "
            + DESCRIPTION + " TEXT, "
            + PUBDATE + " TEXT, "
            + ENCODED + " TEXT, "
            + THUMB + " TEXT, "
            + MEDIA_LINK + " TEXT, "
            + UPDATED + " TEXT, "
            + CHANNEL_IMAGE + " TEXT, "
            + LAST_UPDATE + " TEXT, "
            + POSITION + " INTEGER)";

    private FeedItemsTable()
    {
    }
}
