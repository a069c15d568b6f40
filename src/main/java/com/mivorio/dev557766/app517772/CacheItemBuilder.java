package com.mivorio.dev557766.app517772;

/**
 * Mutable builder for CacheItem; name defaults to empty.
 */
public final class CacheItemBuilder {
	int index;
	AudioCacheState type;
	boolean enabled;
	String name = "";

	public CacheItemBuilder() {
		super();
	}

	/**
	 * Starts from an existing item's fields; audioItem must be non-null.
	 */
	public CacheItemBuilder(final CacheItem audioItem) {
		super();
		this.index = audioItem.index;
		this.type = audioItem.type;
		this.enabled = audioItem.enabled;
		this.name = audioItem.name;
	}

	public final CacheItem build() {
		return new CacheItem(this, (byte) 0);
	}
}
