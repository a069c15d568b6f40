/*
 * Checks SlidingPanel's construction from layout attributes and the parcel round trip of its
 * SavedState. Private fields are read by reflection: the duration is 500 when the attribute gives
 * it and 300 without it, and the fade is an AlphaAnimation with the same duration. A parcel
 * holding an empty base state followed by an int must survive a read, write and read cycle with
 * the int intact.
 */
package com.mivorio.dev557766.app517772;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Parcel;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SlidingPanelTest
{
    private static Object field(SlidingPanel panel, String name) throws Exception
    {
        // getDeclaredField sees only fields declared in SlidingPanel itself, not inherited ones.
        Field field = SlidingPanel.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(panel);
    }

    @Test
    public void readsItsDurationAndFadeFromTheLayoutAndItsStateSurvivesAParcel() throws Exception
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the attributes a layout gives the panel as it is inflated
        SlidingPanel panel = new SlidingPanel(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.animationDuration, "500").build());
        assertEquals(500, field(panel, "animationDuration"));
        SlidingPanel plain = new SlidingPanel(activity, Robolectric.buildAttributeSet().build());
        assertEquals(300, field(plain, "animationDuration"));
        Animation fade = (Animation) field(plain, "fadeAnimation");
        assertTrue(fade instanceof AlphaAnimation);
        assertEquals(300, fade.getDuration());

        Parcel saved = Parcel.obtain();
        // Writes an empty base state and then the int, the layout that the CREATOR reads back
        // here.
        new View.BaseSavedState(View.BaseSavedState.EMPTY_STATE).writeToParcel(saved, 0);
        saved.writeInt(42);
        // Rewinds the parcel before reading; without it the read would start past the written
        // data.
        saved.setDataPosition(0);
        SlidingPanel.SavedState state = (SlidingPanel.SavedState) SlidingPanel.SavedState.CREATOR.createFromParcel(saved);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // 42 survives the second write and read, so writeToParcel puts the value after the base
        // state.
        assertEquals(42, ((SlidingPanel.SavedState) SlidingPanel.SavedState.CREATOR.createFromParcel(parcel)).savedValue);
    }
}
