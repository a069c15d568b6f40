/*
 * A Parcelable creator that rebuilds a Playlist from a Parcel and creates Playlist arrays of the
 * requested size.
 */
package com.mivorio.dev557766.app517772;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaylistCreator
    implements Parcelable.Creator
{

    PlaylistCreator()
    {
    }

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        return new Playlist(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new Playlist[size];
    }
}
