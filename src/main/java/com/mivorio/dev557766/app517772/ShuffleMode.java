package com.mivorio.dev557766.app517772;

/**
 * The order a playlist steps through its tracks (PlaybackModeSwitchMap numbers the constants).
 * RANDOM picks any other track each time, SEQUENTIAL goes in list order, SHUFFLE goes once
 * through a shuffled order.
 */
enum ShuffleMode
{
    RANDOM,
    SEQUENTIAL,
    SHUFFLE
}
