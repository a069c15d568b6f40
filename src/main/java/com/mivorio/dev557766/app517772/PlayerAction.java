/*
 * Each constant pairs a MediaPlayer call with two things: whether it is recorded as the last
 * action, and the set of PlayerState values it may be issued in. isAllowedIn checks a state
 * against that set.
 */
package com.mivorio.dev557766.app517772;

import static com.mivorio.dev557766.app517772.PlayerState.*;

import java.util.EnumSet;

/**
 * MediaPlayer calls, each with the states its documented state diagram allows it in. Queries are
 * not recorded as the wrapper's last action.
 */
public enum PlayerAction
{
    /**
     * With an empty set, isAllowedIn is false for every state.
     */
    NONE(false, EnumSet.noneOf(PlayerState.class)),
    SET_DATA_SOURCE(true, EnumSet.of(IDLE)),
    PREPARE(true, EnumSet.of(INITIALIZED, STOPPED)),
    START(true, EnumSet.of(PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
    PAUSE(true, EnumSet.of(STARTED, PAUSED, PLAYBACK_COMPLETED)),
    STOP(true, EnumSet.of(PREPARED, STARTED, STOPPED, PAUSED, PLAYBACK_COMPLETED)),
    SEEK_TO(true, EnumSet.of(PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
    SET_VOLUME(true, EnumSet.of(IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
    SET_LOOPING(true, EnumSet.of(IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
    SET_AUDIO_STREAM_TYPE(true, EnumSet.of(IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
    /**
     * RESET and RELEASE are the only actions whose sets include ERROR.
     */
    RESET(true, EnumSet.of(IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED, ERROR)),
    /**
     * This set is every state but RELEASING and RELEASED, so it also covers any PlayerState
     * constant not listed in the other sets.
     */
    RELEASE(true, EnumSet.complementOf(EnumSet.of(RELEASING, RELEASED))),
    IS_PLAYING(false, EnumSet.of(IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED)),
    GET_CURRENT_POSITION(false, EnumSet.of(IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED)),
    /**
     * Unlike the other two queries, this set leaves out IDLE and INITIALIZED.
     */
    GET_DURATION(false, EnumSet.of(PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED));

    private final boolean recorded;
    private final EnumSet<PlayerState> allowedStates;

    PlayerAction(boolean recorded, EnumSet<PlayerState> allowedStates)
    {
        this.recorded = recorded;
        this.allowedStates = allowedStates;
    }

    public boolean isRecorded()
    {
        return recorded;
    }

    /**
     * EnumSet.contains returns false for null, so a null state is never allowed.
     */
    public boolean isAllowedIn(PlayerState state)
    {
        return allowedStates.contains(state);
    }
}
