/*
 * Drives MultiTouchListener with hand-built MotionEvents on a bare View and checks the
 * translation, scale and rotation that result. A drag, a pinch and a quarter turn each start with
 * a first finger down. For the two-finger cases, a second pointer goes down before the move.
 */
package com.brarotia.seaframes.utili;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultiTouchListenerTest {

    private final View view = new View(RuntimeEnvironment.getApplication());
    private final MultiTouchListener listener = new MultiTouchListener();

    /** Sends one event with a finger at each x, y pair, given in the view's own coordinates. */
    private void touch(int action, float... xy) {
        // Values are read in x, y pairs, and an odd trailing value is ignored.
        int count = xy.length / 2;
        PointerProperties[] properties = new PointerProperties[count];
        PointerCoords[] coords = new PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new PointerProperties();
            properties[i].id = i;
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Pointer ids run 0, 1… in order. The view has no parent and sits at 0, 0, so event
        // coordinates equal view coordinates.
        listener.onTouch(view, MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * ACTION_POINTER_DOWN with pointer index 1 in the bits above the shift: 5 | (1 << 8) gives
     * 261.
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    @Test
    public void oneFingerDragMovesTheViewByTheFingersDistance() {
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // The finger moves 40−10 = 30 and 30−10 = 20, and the view follows by exactly that.
        touch(MotionEvent.ACTION_MOVE, 40, 30);
        assertEquals(30, view.getTranslationX(), 0.01);
        assertEquals(20, view.getTranslationY(), 0.01);
        // The view has moved under the finger: the same place on screen is now 10, 10 in it.
        touch(MotionEvent.ACTION_MOVE, 10, 10);
        assertEquals(30, view.getTranslationX(), 0.01);
    }

    @Test
    public void pinchToTwiceTheSpreadDoublesTheScale() {
        touch(MotionEvent.ACTION_DOWN, 40, 50);
        touch(SECOND_DOWN, 40, 50, 60, 50);
        // The spread grows from 20 to 40, a factor of 2. The midpoint stays at 50, 50 and the line
        // stays horizontal, so the angle remains 0.
        touch(MotionEvent.ACTION_MOVE, 30, 50, 70, 50);
        assertEquals(2, view.getScaleX(), 0.01);
        assertEquals(2, view.getScaleY(), 0.01);
        assertEquals(0, view.getRotation(), 0.01);
    }

    @Test
    public void quarterTurnOfTwoFingersRotatesByNinetyDegrees() {
        touch(MotionEvent.ACTION_DOWN, 40, 50);
        touch(SECOND_DOWN, 40, 50, 60, 50);
        // The finger line turns from horizontal to vertical while keeping its length of 20 and its
        // midpoint at 50, 50. The result is 90 degrees, a scale of 1 and no shift.
        touch(MotionEvent.ACTION_MOVE, 50, 40, 50, 60);
        assertEquals(90, view.getRotation(), 0.01);
        assertEquals(1, view.getScaleX(), 0.01);
        assertEquals(0, view.getTranslationX(), 0.01);
    }
}
