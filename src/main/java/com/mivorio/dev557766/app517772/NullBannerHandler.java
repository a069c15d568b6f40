/*
 * A SlidingBannerBase whose members do nothing: show and canShow always return false,
 * onViewInflated returns false, and the layout resource id is 0.
 */
package com.mivorio.dev557766.app517772;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullBannerHandler extends SlidingBannerBase
{
    @Override
    public final boolean show(Activity activity, ViewGroup parent, AdListener slideDirection)
    {
        return false;
    }

    @Override
    protected final boolean onViewInflated(Activity activity, View view)
    {
        return false;
    }

    @Override
    protected final int getLayoutResId()
    {
        return 0;
    }

    @Override
    protected final boolean canShow()
    {
        return false;
    }
}
