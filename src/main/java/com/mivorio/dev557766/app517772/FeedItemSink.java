package com.mivorio.dev557766.app517772;

/**
 * What the feed rules hand the parsed values to: the parse's user object. Between startItem and
 * endItem the values belong to one item.
 */
abstract class FeedItemSink
{
    /**
     * The current item's thumbnail, "" until one is put.
     */
    String thumbUrl = "";

    /**
     * Starts an item: the values put from here on are its own.
     */
    void startItem()
    {
        thumbUrl = "";
    }

    /**
     * The item is complete.
     */
    abstract void endItem();

    /**
     * Takes the value of a field (a FeedItemsTable column name); a null value is no value.
     */
    public void put(String key, String value)
    {
        if (value != null && FeedItemsTable.THUMB.equals(key))
        {
            thumbUrl = value;
        }
    }
}
