/*
 * Parcelable.Creator for AudioItem that passes the Parcel to AudioItem's (Parcel, byte)
 * constructor and allocates typed arrays.
 */
package com.mivorio.dev557766.app517772;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator<AudioItem> {
    @Override
    public final AudioItem createFromParcel(Parcel source) {
        return new AudioItem(source, (byte) 0);
    }

    @Override
    public final AudioItem[] newArray(int size) {
        return new AudioItem[size];
    }
}
