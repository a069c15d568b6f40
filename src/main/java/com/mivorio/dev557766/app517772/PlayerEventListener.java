/*
 * An empty interface; MediaPlayerWrapper keeps one in a private field.
 */
package com.mivorio.dev557766.app517772;

public interface PlayerEventListener
{
}
