package com.mivorio.dev557766.app517772;

/**
 * Mutable builder for CacheItem; title defaults to empty.
 */
public final class CacheItemBuilder {
	int progress;
	AudioCacheState state;
	boolean downloaded;
	String title = "";

	public CacheItemBuilder() {
		super();
	}

	/**
	 * Starts from an existing item's fields; item must be non-null.
	 */
	public CacheItemBuilder(final CacheItem item) {
		super();
		this.progress = item.progress;
		this.state = item.state;
		this.downloaded = item.downloaded;
		this.title = item.title;
	}

	public final CacheItem build() {
		return new CacheItem(this, (byte) 0);
	}
}
