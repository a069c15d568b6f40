/*
 * Caches SimpleDateFormat instances per thread, keyed by pattern, since a SimpleDateFormat must
 * not be shared across threads. Each thread's map sits behind a SoftReference, so the collector
 * may drop it under memory pressure and the next call starts a new map.
 */
package com.mivorio.dev557766.app517772;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class DateFormatCache
{
    private static final ThreadLocal formatCache;
    
    static {
        formatCache = new SoftMapThreadLocal();
    }
    
    public static SimpleDateFormat getFormat(final String pattern, final boolean localized) {
        Map<String, SimpleDateFormat> formatMap = (Map<String, SimpleDateFormat>)((SoftReference)formatCache.get()).get();
        SimpleDateFormat format = null;
        if (formatMap == null) {
            formatMap = new HashMap<String, SimpleDateFormat>();
            formatCache.set(new SoftReference(formatMap));
        }
        else {
            // The key is only the pattern, so the first call's localized flag decides the locale
            // every later caller gets for that pattern.
            format = formatMap.get(pattern);
        }
        if (format == null) {
            if (localized) {
                format = new SimpleDateFormat(pattern, Locale.getDefault());
            }
            else {
                format = new SimpleDateFormat(pattern, Locale.US);
            }
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            formatMap.put(pattern, format);
        }
        return format;
    }
}
