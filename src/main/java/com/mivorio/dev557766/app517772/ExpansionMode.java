package com.mivorio.dev557766.app517772;

/**
 * AUTOMATIC fetches a live stream entry that links to a playlist file (.pls or .m3u) and plays
 * the stream it names; NONE keeps every entry as listed.
 */
enum ExpansionMode
{
    NONE,
    AUTOMATIC
}
