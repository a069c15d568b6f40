/*
 * Gives each thread its own softly referenced, initially empty HashMap, the shape DateFormatCache
 * expects.
 */
package com.mivorio.dev557766.app517772;

import java.lang.ref.SoftReference;
import java.util.HashMap;

final class SoftMapThreadLocal extends ThreadLocal
{
    @Override
    protected final Object initialValue() {
        return new SoftReference(new HashMap());
    }
}
