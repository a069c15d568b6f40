/*
 * Parcelable.Creator that rebuilds AudioCacheMap objects from a Parcel, calling AudioCacheMap's
 * (Parcel, byte) constructor, and allocates typed arrays.
 */
package com.mivorio.dev557766.app517772;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator<AudioCacheMap> {

    @Override
    public final AudioCacheMap createFromParcel(Parcel in) {
        return new AudioCacheMap(in, (byte) 0);
    }

    @Override
    public final AudioCacheMap[] newArray(int size) {
        return new AudioCacheMap[size];
    }
}
