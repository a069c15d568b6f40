/*
 * Holds one fixed cache entry and carries it across a Parcel. An entry is built either from a
 * builder's fields or from a parcel, and the parcel is read in the order writeToParcel writes it:
 * progress, state by name, downloaded as an int, then title.
 */
package com.mivorio.dev557766.app517772;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the audio cache: its progress, state, downloaded flag and title. Changed through a
 * CacheItemBuilder.
 */
public final class CacheItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new CacheItemCreator();
    /**
     * One shared entry with zero progress, state NONE, not downloaded and an empty title; empty()
     * returns this same instance each time.
     */
    private static final CacheItem EMPTY = new CacheItem(0, AudioCacheState.NONE, false, "");
    final int progress;
    final AudioCacheState state;
    final boolean downloaded;
    final String title;

    private CacheItem(final int progress, final AudioCacheState state, final boolean downloaded, final String title) {
        this.progress = progress;
        this.state = state;
        this.downloaded = downloaded;
        this.title = title;
    }

    /**
     * The byte argument is never read.
     */
    CacheItem(final CacheItemBuilder builder, final byte unused) {
        this(builder.progress, builder.state, builder.downloaded, builder.title);
    }

    CacheItem(final Parcel source, final byte unused) {
        // Java evaluates these arguments left to right, so the reads match the write order below;
        // valueOf throws IllegalArgumentException for a name that is not an AudioCacheState
        // constant.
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
        dest.writeInt(this.progress);
        dest.writeString(this.state.name());
        // Written as 1 or 0; the reading constructor takes any nonzero value as true.
        dest.writeInt(this.downloaded ? 1 : 0);
        dest.writeString(this.title);
    }
}
