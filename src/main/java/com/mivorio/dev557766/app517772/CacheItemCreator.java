/*
 * Parcelable creator for CacheItem: rebuilds an item through CacheItem's Parcel constructor and
 * allocates typed CacheItem arrays.
 */
package com.mivorio.dev557766.app517772;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(final Parcel source) {
        return new CacheItem(source, (byte) 0);
    }
    
    @Override
    public final Object[] newArray(final int size) {
        return new CacheItem[size];
    }
}
