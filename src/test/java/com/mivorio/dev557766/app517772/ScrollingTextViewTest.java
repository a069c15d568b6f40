/*
 * Checks that ScrollingTextView keeps its marquee running after focus moves to another view and
 * the window loses focus. The test places a 40 px wide, single-line, endlessly repeating marquee
 * title beside a focusable plain View in a shown, focused activity window. It advances the main
 * looper two seconds at a time and reads TextView's private mMarquee object through reflection.
 */
package com.mivorio.dev557766.app517772;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScrollingTextViewTest
{
    private static boolean marqueeRunning(TextView view) throws Exception
    {
        // Reads TextView's private marquee object; a null value counts as not running.
        Field field = TextView.class.getDeclaredField("mMarquee");
        field.setAccessible(true);
        Object marquee = field.get(view);
        if (marquee == null)
        {
            return false;
        }
        Method isRunning = marquee.getClass().getDeclaredMethod("isRunning");
        isRunning.setAccessible(true);
        return (Boolean) isRunning.invoke(marquee);
    }

    @Test
    public void keepsItsMarqueeRunningWhenFocusGoesElsewhere() throws Exception
    {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        ScrollingTextView title = new ScrollingTextView(activity);
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A limit of -1 repeats the marquee without end.
        title.setMarqueeRepeatLimit(-1);
        title.setFocusableInTouchMode(true);
        title.setText("A station title far longer than its line, so that it has to scroll");
        View other = new View(activity);
        other.setFocusableInTouchMode(true);
        LinearLayout layout = new LinearLayout(activity);
        // A 40 px width is much shorter than the text, so the text has to scroll.
        layout.addView(title, new LinearLayout.LayoutParams(40, 40));
        layout.addView(other, new LinearLayout.LayoutParams(100, 40));
        activity.setContentView(layout);
        controller.start().resume().visible();
        // the window manager's part: the screen's window is shown
        ((ViewRootImpl) layout.getRootView().getParent()).dispatchAppVisibility(true);
        // The window must have focus before the first check.
        controller.windowFocusChanged(true);
        // Advances the clock two seconds so delayed marquee work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(marqueeRunning(title));

        // The title takes focus, loses it to the other view, and then the window loses focus; the
        // marquee is expected to keep running anyway.
        title.requestFocus();
        other.requestFocus();
        controller.windowFocusChanged(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(marqueeRunning(title));
    }
}
