/*
 * Works out shouldUseHomeAsUp once for each instance and caches it, so later calls ignore their
 * arguments.
 */
package com.mivorio.dev557766.app517772;

import android.app.Activity;

public final class HomeUpHelper
{
    private boolean initialized;
    private boolean shouldUseHomeAsUpResult;

    public final boolean shouldUseHomeAsUp(Activity activity, String homeUpSetting)
    {
        if(!initialized)
        {
            // False only when the setting is "none" and ActivityLookup.find returns null.
            shouldUseHomeAsUpResult = !"none".equals(homeUpSetting) || ActivityLookup.find(activity) != null;
            initialized = true;
        }
        return shouldUseHomeAsUpResult;
    }
}
