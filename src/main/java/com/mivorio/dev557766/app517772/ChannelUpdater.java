package com.mivorio.dev557766.app517772;

import android.content.ContentResolver;
import android.content.ContentValues;

/**
 * Stores the items of one channel as the parser hands them over. An item already stored for the
 * channel (same guid, else same link) is updated instead of added again; every item stored is
 * stamped with last_update and its place in the feed.
 */
final class ChannelUpdater extends FeedItemSink
{
    private final ContentResolver contentResolver;
    private final long channelId;
    private final boolean mediaSupport;
    private ContentValues item = null;
    private String channelImage = null;
    /** The items stored so far: the next one's place in the feed. */
    int itemCount = 0;

    /**
     * Without mediaSupport the items keep no media link. supportLikes is taken for the Pinterest
     * feeds RssService marks; the table has no likes, so nothing here depends on it.
     */
    ChannelUpdater(ContentResolver contentResolver, long channelId, boolean mediaSupport, boolean supportLikes)
    {
        this.contentResolver = contentResolver;
        this.channelId = channelId;
        this.mediaSupport = mediaSupport;
    }

    @Override
    void startItem()
    {
        super.startItem();
        item = new ContentValues();
    }

    @Override
    public void put(String key, String value)
    {
        super.put(key, value);
        if (value == null)
        {
            return;
        }
        if (FeedItemsTable.CHANNEL_IMAGE.equals(key))
        {
            // The channel's image goes on the items stored before it and after it.
            channelImage = value;
            ContentValues values = new ContentValues();
            values.put(FeedItemsTable.CHANNEL_IMAGE, value);
            contentResolver.update(FeedItemsTable.CONTENT_URI, values, FeedItemsTable.CHANNEL_ID + " = ?", new String[] { String.valueOf(channelId) });
        }
        else if (item != null && (mediaSupport || !FeedItemsTable.MEDIA_LINK.equals(key)))
        {
            item.put(key, value);
        }
    }

    @Override
    void endItem()
    {
        ContentValues values = item;
        item = null;
        if (values == null)
        {
            return;
        }
        values.put(FeedItemsTable.CHANNEL_ID, channelId);
        values.put(FeedItemsTable.LAST_UPDATE, DateHelper.getCurrentDateString());
        values.put(FeedItemsTable.POSITION, itemCount++);
        if (channelImage != null)
        {
            values.put(FeedItemsTable.CHANNEL_IMAGE, channelImage);
        }
        String keyColumn = values.containsKey(FeedItemsTable.GUID) ? FeedItemsTable.GUID : FeedItemsTable.LINK;
        String key = values.getAsString(keyColumn);
        if (key == null || contentResolver.update(FeedItemsTable.CONTENT_URI, values, FeedItemsTable.CHANNEL_ID + " = ? AND " + keyColumn + " = ?", new String[] { String.valueOf(channelId), key }) == 0)
        {
            contentResolver.insert(FeedItemsTable.CONTENT_URI, values);
        }
    }
}
