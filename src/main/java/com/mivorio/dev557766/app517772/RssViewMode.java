package com.mivorio.dev557766.app517772;

/**
 * How a feed screen shows an entry it opens.
 */
public enum RssViewMode {
	/** The entry's own content from the feed, in RSSClassicContentActivity. */
	SHOW_RSS_CONTENT
}
