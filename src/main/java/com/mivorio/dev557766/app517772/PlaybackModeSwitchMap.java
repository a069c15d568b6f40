package com.mivorio.dev557766.app517772;

final class PlaybackModeSwitchMap
{

    /**
     * Maps each ShuffleMode ordinal to a fixed case number from 1 to 3, so switches do not depend on
     * the order of the constants.
     */
    static final int SHUFFLE_MODE_CASES[] = new int[ShuffleMode.values().length];

    static 
    {
        // Each entry is guarded on its own. A constant missing at run time leaves its slot at 0
        // and the other entries still filled.
        try
        {
            SHUFFLE_MODE_CASES[ShuffleMode.RANDOM.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            SHUFFLE_MODE_CASES[ShuffleMode.SEQUENTIAL.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            SHUFFLE_MODE_CASES[ShuffleMode.SHUFFLE.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
    }
}
