/*
 * Robolectric tests for the help screens. One test checks that each of MainActivity's four help
 * buttons opens HelpActivity showing its own image. The other drives TouchImageView with made-up
 * touch events and reads its image matrix. touch builds one event with one finger for each x
 * value, all at y 200, and sends it through dispatchTouchEvent.
 */
package br.com.lorvetor.lorvetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void eachHelpButtonShowsItsOwnImage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The two arrays line up: button i+1 should send helpIndex i+1 and show image i.
        int[] buttons = {R.id.helpButton1, R.id.helpButton2, R.id.helpButton3, R.id.helpButton4};
        int[] images = {R.drawable.help1, R.drawable.help2, R.drawable.help3, R.drawable.help4};
        for (int i = 0; i < 4; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            // The default of 0 makes a missing extra fail this check.
            assertEquals(i + 1, intent.getIntExtra("helpIndex", 0));
            HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
            TouchImageView image = (TouchImageView) help.findViewById(R.id.imageView1);
            // Robolectric's drawable shadow records the resource the drawable was loaded from.
            assertEquals(images[i], shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }

    private static void touch(TouchImageView view, int action, float... xs) {
        int count = xs.length;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids run from 0 to count-1, so each pointer's id equals its index.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        long now = SystemClock.uptimeMillis();
        // Callers put the pointer index into the high bits of action, as the pinch test does for
        // the second finger.
        MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to the pool once the view has handled it.
        event.recycle();
    }

    private static float[] values(TouchImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void pinchZoomsInAndDragThenMovesTheImage() {
        Intent intent = new Intent().putExtra("helpIndex", 2);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        TouchImageView image = (TouchImageView) help.findViewById(R.id.imageView1);
        // The scale the layout gave the fitted image, read before any touch; on its first event
        // TouchImageView copies this matrix.
        float fitted = values(image)[Matrix.MSCALE_X];

        touch(image, MotionEvent.ACTION_DOWN, 60);
        // The second finger, at index 1, comes down 200 px to the right of the first.
        touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 260);
        for (int step = 1; step <= 5; step++) {
            // Each step moves the fingers 10 px apart on each side, so their centre stays at x 160
            // and TouchImageView adds no drag while the spread grows from 200 to 300 px.
            touch(image, MotionEvent.ACTION_MOVE, 60 - 10 * step, 260 + 10 * step);
        }
        // Lifts index 1; TouchImageView leaves that finger out when it takes the centre, so the
        // last point is the remaining finger at 10.
        touch(image, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 310);
        touch(image, MotionEvent.ACTION_UP, 10);
        float[] zoomed = values(image);
        // The check asks only for more than 1.2 times the fitted scale, not for the full ratio of
        // the spread.
        assertTrue(zoomed[Matrix.MSCALE_X] > fitted * 1.2f);

        touch(image, MotionEvent.ACTION_DOWN, 160);
        touch(image, MotionEvent.ACTION_MOVE, 190);
        touch(image, MotionEvent.ACTION_UP, 190);
        // A 30 px one-finger drag should move MTRANS_X by exactly 30. This holds only while
        // keepInView does not clamp the move, that is, while the zoomed image's left edge is still
        // at least 30 px to the left of the view.
        assertEquals(zoomed[Matrix.MTRANS_X] + 30, values(image)[Matrix.MTRANS_X], 0.01f);
    }
}
