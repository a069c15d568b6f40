package com.mivorio.dev557766.app517772;

/**
 * The source a MediaEntry comes from. Nothing in the app builds one; MediaEntry only keeps it as
 * its parent.
 */
interface MediaSource {
}
