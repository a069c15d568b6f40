/*
 * Records which kind of source MediaPlayerWrapper was last given; NONE means no source is set.
 */
package com.mivorio.dev557766.app517772;

public enum DataSourceType
{
    NONE,
    FILE_DESCRIPTOR,
    PATH_OR_URL,
    CONTENT_URI
}
