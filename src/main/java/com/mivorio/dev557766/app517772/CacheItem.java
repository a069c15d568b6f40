package com.mivorio.dev557766.app517772;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the audio cache: its progress (index), state (type), downloaded flag (enabled)
 * and title (name). Changed through a CacheItemBuilder.
 */
public final class CacheItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new CacheItemCreator();
    private static final CacheItem EMPTY = new CacheItem(0, AudioCacheState.NONE, false, "");
    final int index;
    final AudioCacheState type;
    final boolean enabled;
    final String name;

    private CacheItem(final int index, final AudioCacheState type, final boolean enabled, final String name) {
        this.index = index;
        this.type = type;
        this.enabled = enabled;
        this.name = name;
    }

    CacheItem(final CacheItemBuilder builder, final byte unused) {
        this(builder.index, builder.type, builder.enabled, builder.name);
    }

    CacheItem(final Parcel source, final byte unused) {
        this(source.readInt(), AudioCacheState.valueOf(source.readString()), source.readInt() != 0, source.readString());
    }

    public static CacheItem empty() {
        return EMPTY;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.index);
        dest.writeString(this.type.name());
        dest.writeInt(this.enabled ? 1 : 0);
        dest.writeString(this.name);
    }
}
