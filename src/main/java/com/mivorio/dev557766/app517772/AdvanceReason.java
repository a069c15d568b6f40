package com.mivorio.dev557766.app517772;

/**
 * Why a playlist moves on: MANUAL is a user's step, COMPLETED the end of the current track.
 */
enum AdvanceReason
{
    MANUAL,
    COMPLETED
}
