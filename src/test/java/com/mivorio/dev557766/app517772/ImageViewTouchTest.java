/*
 * Drives ImageViewTouch and ImageViewTouchViewPager with synthetic touch streams under Robolectric
 * and checks the bitmap rectangle, scale and maximum zoom that result. Each gesture helper first
 * idles the main looper and then builds events with send on a private clock, which idle resyncs to
 * SystemClock. As a result, events of one gesture sit 10 ms apart, and any zoom, spring-back or
 * fling animation has had time to run before the next assertion. layOut measures and places every
 * view as an exact square, and the bitmaps are blank ARGB_8888 ones, so only their sizes matter.
 */
package com.mivorio.dev557766.app517772;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ImageViewTouchTest
{
    /**
     * One set-up activity per test instance is the context of every view built here and, in two
     * tests, the window the view is attached to.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Event time of the latest ACTION_DOWN; send stamps it on every event until the next down, so
     * all events of one gesture share a down time.
     */
    private long downTime;
    /**
     * Event time of the last event sent: send adds 10 ms per event, the gesture helpers add pauses
     * to it, and idle resets it to the looper's clock.
     */
    private long time;

    /**
     * Builds a square view of side size showing a blank bitmap of the given dimensions and lays it
     * out, after which the tests expect the bitmap fitted and centred.
     */
    private ImageViewTouch imageView(int bitmapWidth, int bitmapHeight, int size)
    {
        ImageViewTouch view = new ImageViewTouch(activity, null);
        view.setImageBitmap(Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888));
        layOut(view, size);
        return view;
    }

    private static void layOut(View view, int size)
    {
        // EXACTLY makes the measured size equal size on both axes, whatever the view would ask
        // for; layout at the origin makes event coordinates the same as view coordinates.
        int spec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, size, size);
    }

    /** Sends one event 10 ms after the last, with one x, y pair per pointer. */
    private void send(View view, int action, float... xy)
    {
        time += 10;
        if (action == MotionEvent.ACTION_DOWN)
        {
            downTime = time;
        }
        // Each x, y pair becomes one pointer with id 0, 1, and so on; an odd trailing value is
        // dropped by the integer division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++)
        {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // After the coords come meta state, button state, x and y precision, device id, edge
        // flags, the touchscreen source and flags.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    private void idle(long ms)
    {
        // Runs the main-looper tasks due within ms on Robolectric's clock, which also moves
        // SystemClock on; copying uptimeMillis afterwards keeps later events from being stamped
        // before work that has just run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        time = SystemClock.uptimeMillis();
    }

    private void doubleTap(View view, float x, float y)
    {
        // The leading idle puts a second of quiet after any earlier tap, so this pair is not
        // joined to it. Trace: down at t+10, up at t+20, time becomes t+100, and the second down
        // lands at t+110, 90 ms after the first up and well inside the platform's 300 ms
        // double-tap timeout.
        idle(1000);
        send(view, MotionEvent.ACTION_DOWN, x, y);
        send(view, MotionEvent.ACTION_UP, x, y);
        time += 80;
        send(view, MotionEvent.ACTION_DOWN, x, y);
        send(view, MotionEvent.ACTION_UP, x, y);
        // Gives any animated zoom from the second tap time to settle before the caller reads the
        // scale.
        idle(1000);
    }

    /**
     * Two fingers on the line y = 100 about x = focusX, spread from one span to another; the
     * pinch starts at fromSpan, once the fingers have moved past the touch slop.
     */
    private void pinch(View view, float focusX, float fromSpan, float toSpan)
    {
        idle(1000);
        float from = fromSpan / 2;
        float to = toSpan / 2;
        // The fingers go down 20 px per side inside the start for a spread, or outside it for a
        // squeeze, so the first move already passes the slop and scaling begins at fromSpan.
        // Example pinch(view, 100, 200, 400): from 100, to 200, down 80; the fingers start at 20
        // and 180, step 0 moves them to 0 and 200, and step 4 ends at -100 and 300, a span of 400.
        float down = from + (to > from ? -20 : 20);
        send(view, MotionEvent.ACTION_DOWN, focusX - down, 100);
        // ACTION_POINTER_DOWN shifted by pointer index 1 adds the second finger while the first
        // stays down.
        send(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                focusX - down, 100, focusX + down, 100);
        for (int step = 0; step <= 4; step++)
        {
            // Five moves, with step 0 at fromSpan, change the span in four equal steps to toSpan.
            float half = from + (to - from) * step / 4;
            send(view, MotionEvent.ACTION_MOVE, focusX - half, 100, focusX + half, 100);
        }
        // Lifts pointer 1 and then the last finger at the final span, ending the gesture; the
        // closing idle lets any spring-back run.
        send(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                focusX - to, 100, focusX + to, 100);
        send(view, MotionEvent.ACTION_UP, focusX - to, 100);
        idle(1000);
    }

    /** A drag along y = 200 that comes to rest before the finger lifts. */
    private void drag(View view, float fromX, float toX)
    {
        idle(1000);
        send(view, MotionEvent.ACTION_DOWN, fromX, 200);
        // Four equal moves from fromX to toX, each 10 ms after the last.
        for (int step = 1; step <= 4; step++)
        {
            send(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 4, 200);
        }
        // A 300 ms pause and a further move to the same point leave the finger at rest when it
        // lifts, so the drag ends without a fling, unlike the quick flick in
        // aDragPansWithinTheEdgesAndAFlingGlidesToAStop.
        time += 300;
        send(view, MotionEvent.ACTION_MOVE, toX, 200);
        send(view, MotionEvent.ACTION_UP, toX, 200);
    }

    private static void assertRect(float left, float top, float right, float bottom, RectF rect)
    {
        // Half-pixel tolerance on each edge; a failure message shows the whole rectangle.
        assertEquals(rect.toString(), left, rect.left, 0.5f);
        assertEquals(rect.toString(), top, rect.top, 0.5f);
        assertEquals(rect.toString(), right, rect.right, 0.5f);
        assertEquals(rect.toString(), bottom, rect.bottom, 0.5f);
    }

    @Test
    public void fitsAndCentresTheBitmapAndDoubleTapZoomsByStepsThenBackToOne()
    {
        // An 800 by 400 bitmap in a 400 px view fits at half size, 400 by 200, with 100 px above
        // and below, and getScale reports that fit as 1. Each maximum asserted in this class
        // equals four times the bitmap's longer side over the view's side: 8 here, 4 for a 400
        // bitmap in a 400 view, and 2 in an 800 view.
        ImageViewTouch view = imageView(800, 400, 400);
        assertRect(0, 100, 400, 300, view.getBitmapRect());
        assertEquals(1f, view.getScale(), 0.001f);
        assertEquals(8f, view.getMaxZoom(), 0.001f);

        // Taps at the centre step the scale up to 1 + 8/3, about 3.667, then to the maximum of 8;
        // a third tap returns to 1 and restores the fitted rectangle.
        doubleTap(view, 200, 200);
        assertEquals(1f + 8f / 3, view.getScale(), 0.001f);
        doubleTap(view, 200, 200);
        assertEquals(8f, view.getScale(), 0.001f);
        doubleTap(view, 200, 200);
        assertEquals(1f, view.getScale(), 0.001f);
        assertRect(0, 100, 400, 300, view.getBitmapRect());
    }

    @Test
    public void touchedBeforeItsBitmapItStillShowsIt()
    {
        // No bitmap is set yet, so the double tap and drag reach an empty view; the checks below
        // require that they leave no zoom or offset that keeps the later bitmap off screen.
        ImageViewTouch view = new ImageViewTouch(activity, null);
        activity.setContentView(view);
        layOut(view, 400);
        doubleTap(view, 200, 200);
        drag(view, 100, 200);
        view.setImageBitmap(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        layOut(view, 400);
        assertEquals(1f, view.getScale(), 0.001f);
        RectF shown = view.getBitmapRect();
        assertEquals(400f, shown.width(), 0.5f);
        // intersect returns true only when the rectangle overlaps the 400 px view, so at least
        // part of the bitmap is showing.
        assertTrue(shown.toString(), shown.intersect(0, 0, 400, 400));
    }

    @Test
    public void aPinchZoomsAboutItsFocusAndOnReleaseSpringsBackIntoRange()
    {
        ImageViewTouch view = imageView(400, 400, 400);
        assertEquals(4f, view.getMaxZoom(), 0.001f);

        // Spreading from span 200 to 400 about (100, 100) doubles the scale while the bitmap point
        // under the fingers stays put: left = 100 - 2 * 100 = -100, and the same for top, since
        // the fingers move along y = 100.
        pinch(view, 100, 200, 400);
        assertEquals(2f, view.getScale(), 0.01f);
        // the point under the fingers stays there
        assertEquals(-100f, view.getBitmapRect().left, 1f);
        assertEquals(-100f, view.getBitmapRect().top, 1f);

        // Squeezing to 180 / 400 = 0.45 of the span would give 2 * 0.45 = 0.9, which is below the
        // fit, so the release springs the scale back to 1.
        pinch(view, 200, 400, 180);
        assertEquals(1f, view.getScale(), 0.001f);

        // A fourfold spread from scale 1 reaches exactly the maximum of 4.
        pinch(view, 200, 200, 800);
        assertEquals(4f, view.getScale(), 0.001f);
        // a larger view allows less zoom; the next release brings the image back to it
        layOut(view, 800);
        assertEquals(2f, view.getMaxZoom(), 0.001f);
        // A bare tap counts as a release, and after it the view clamps the scale of 4 to the new
        // maximum of 2.
        send(view, MotionEvent.ACTION_DOWN, 400, 400);
        send(view, MotionEvent.ACTION_UP, 400, 400);
        idle(1000);
        assertEquals(2f, view.getScale(), 0.001f);
    }

    @Test
    public void aDragPansWithinTheEdgesAndAFlingGlidesToAStop()
    {
        ImageViewTouch view = imageView(400, 400, 400);
        // Scale 4 about the centre makes the bitmap 1600 px wide, with left = 200 - 4 * 200 =
        // -600.
        view.zoomTo(4f, 200, 200);
        assertRect(-600, -600, 1000, 1000, view.getBitmapRect());

        // Slow drags: +50 px moves left to -550. The next +600 would reach +50, but the left edge
        // stops at 0, which puts the right edge at 1600.
        drag(view, 200, 250);
        assertEquals(-550f, view.getBitmapRect().left, 1f);
        drag(view, 100, 700);
        assertRect(0, -600, 1600, 1000, view.getBitmapRect());

        idle(1000);
        // A quick flick of 50 px left in 30 ms with no pause before the lift: left first moves
        // from 0 to -50 and then keeps gliding.
        send(view, MotionEvent.ACTION_DOWN, 300, 200);
        send(view, MotionEvent.ACTION_MOVE, 280, 200);
        send(view, MotionEvent.ACTION_MOVE, 250, 200);
        send(view, MotionEvent.ACTION_UP, 250, 200);
        assertEquals(-50f, view.getBitmapRect().left, 1f);
        idle(1000);
        // After a second the glide has carried the image further left but not past -1200, where
        // its right edge, 1600 - 1200 = 400, meets the view's. An idle looper shows that nothing
        // is still queued, and a further second leaves left exactly where it was.
        float stopped = view.getBitmapRect().left;
        assertTrue(String.valueOf(stopped), stopped < -100 && stopped > -1200);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        idle(1000);
        assertEquals(stopped, view.getBitmapRect().left, 0f);
    }

    @Test
    public void inAViewPagerTheSwipeGoesToThePagerUnlessTheImageCanPanThatWay()
    {
        // The image is page 0 and a plain view is page 1; the adapter adds and removes the page
        // views itself and uses each view as its own key.
        final ImageViewTouchViewPager image = new ImageViewTouchViewPager(activity, null);
        image.setImageBitmap(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        final View[] pages = {image, new View(activity)};
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter()
        {
            @Override
            public int getCount()
            {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object)
            {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position)
            {
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object)
            {
                container.removeView((View) object);
            }
        });
        // Gives the pager a fixed 400 by 400 window; idle(0) runs what is already posted on the
        // main looper before the first drag.
        activity.setContentView(pager, new ViewGroup.LayoutParams(400, 400));
        idle(0);

        // not zoomed in: the pager turns the page
        drag(pager, 380, 50);
        assertEquals(1, pager.getCurrentItem());

        pager.setCurrentItem(0, false);
        idle(0);
        // At scale 2 about the centre, left = 200 - 2 * 200 = -200 and the image is 800 px wide,
        // so it can pan from left 0 to left -400. Dragging 60 px left takes it to -260, and the
        // pager stays on page 0.
        image.zoomTo(2f, 200, 200);
        drag(pager, 300, 240);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(-260f, image.getBitmapRect().left, 1f);

        // at its right edge the image leaves a swipe to the left to the pager
        drag(pager, 300, 100);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(-400f, image.getBitmapRect().left, 1f);
        drag(pager, 380, 50);
        assertEquals(1, pager.getCurrentItem());
    }
}
