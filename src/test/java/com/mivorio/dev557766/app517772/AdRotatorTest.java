/*
 * Robolectric tests of the banner rotation. The first test checks that AdRotator picks a
 * UrlBanner, that a second rotator returns the same banner, and that ActivityTracker passes each
 * created or resumed screen to it while it adds no view. The second test shows a banner through a
 * small SlidingBannerBase subclass and checks the slide-away timing on the main looper's clock. It
 * also checks that switching animations off keeps the banner on screen.
 */
package com.mivorio.dev557766.app517772;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdRotatorTest
{
    /** A banner that shows a platform row layout. */
    static final class RowBanner extends SlidingBannerBase
    {
        @Override
        protected boolean canShow()
        {
            return true;
        }

        @Override
        protected int getLayoutResId()
        {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected boolean onViewInflated(Activity activity, View view)
        {
            return true;
        }
    }

    @Test
    public void theRotatorPicksTheUrlBannerAndTheTrackerHandsItEachScreen()
    {
        AdRotator rotator = new AdRotator();
        SlidingBannerBase banner = rotator.pickBanner();
        assertTrue(banner instanceof UrlBanner);
        assertSame(rotator, banner.host);
        assertTrue(banner.visible);
        assertSame(banner, new AdRotator().pickBanner());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout content = new LinearLayout(activity);
        ActivityTracker.onActivityCreated(activity, content);
        assertSame(activity, ((UrlBanner) banner).activity);
        // the stand-in shows nothing
        assertEquals(0, content.getChildCount());

        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityTracker.onActivityResumed(next);
        assertSame(next, ((UrlBanner) banner).activity);
    }

    @Test
    public void aShownBannerSlidesAwayAfterTwentySecondsUnlessAnimationsAreOff()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout content = new LinearLayout(activity);
        activity.setContentView(content);
        // the window manager's part: the screen's window is shown
        ((ViewRootImpl) content.getRootView().getParent()).dispatchAppVisibility(true);

        // The banner becomes the content's first child; idling 19 seconds and then 2 more brackets
        // the 20-second hide, so the banner is still visible at 19 seconds and gone at 21.
        assertTrue(new RowBanner().show(activity, content, AdListener.DOWN));
        View banner = content.getChildAt(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertEquals(View.VISIBLE, banner.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, banner.getVisibility());

        // With the animator duration scale at 0, sliding is reported as off, and the second
        // banner, child 1, is still visible after 30 seconds.
        Settings.Global.putFloat(activity.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        assertTrue(new RowBanner().show(activity, content, AdListener.UP));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(View.VISIBLE, content.getChildAt(1).getVisibility());
    }
}
