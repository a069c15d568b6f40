package com.mivorio.dev557766.app517772;

import java.util.Date;

/**
 * Dates as text that sorts in time order.
 */
final class DateHelper
{
    private static final String SORTABLE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    private DateHelper()
    {
    }

    /**
     * The current time in UTC, to the millisecond, e.g. "2024-05-01 13:45:07.120".
     */
    static String getCurrentDateString()
    {
        return DateFormatCache.getFormat(SORTABLE_PATTERN, false).format(new Date());
    }
}
