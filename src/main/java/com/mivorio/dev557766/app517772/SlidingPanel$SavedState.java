package com.mivorio.dev557766.app517772;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Extra view state saved with the superclass state.
 */
class SlidingPanel$SavedState extends View.BaseSavedState 
{
    int savedValue;

    /**
     * Constructor called from {@link #CREATOR}
     */
    private SlidingPanel$SavedState(Parcel in) {
        super(in);
        // Must be read in the same order as writeToParcel writes it, after the superclass state.
        savedValue = in.readInt();
    }

    // Package-visible access to the private constructor for the creator
    SlidingPanel$SavedState(Parcel in, byte unused) {
        this(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Order must match the Parcel constructor.
        dest.writeInt(savedValue);
    }

    public static final Parcelable.Creator CREATOR = 
            	new SavedStateCreator();
}
