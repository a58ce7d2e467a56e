package com.renletix.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** A finger on the screen: MotionEvents sent to the window at a view's place, the clock moving with them. */
public final class Touch {

    private static final int FRAME = 16;

    private Touch() {
    }

    /** Down and up at the centre of the view. */
    public static void tap(View v) {
        gesture(v, 0.5f, 0.5f, 0.5f, 0.5f, 0, 0);
    }

    /** A flick from one point of the view to another (fractions of its size): the finger lifts still moving. */
    public static void fling(View v, float x0, float y0, float x1, float y1) {
        gesture(v, x0, y0, x1, y1, 3, 0);
    }

    /** A slow drag from one point of the view to another: the finger stops before it lifts. */
    public static void drag(View v, float x0, float y0, float x1, float y1) {
        gesture(v, x0, y0, x1, y1, 10, 300);
    }

    private static void gesture(View v, float x0, float y0, float x1, float y1, int moves, int hold) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float sx = at[0] + x0 * v.getWidth();
        float sy = at[1] + y0 * v.getHeight();
        float dx = (x1 - x0) * v.getWidth();
        float dy = (y1 - y0) * v.getHeight();
        View root = v.getRootView();
        if (!root.isInTouchMode()) {
            // as the system does when a finger first touches the window
            ReflectionHelpers.callInstanceMethod(root.getViewRootImpl(), "ensureTouchModeLocally",
                    ClassParameter.from(boolean.class, true));
        }
        long down = SystemClock.uptimeMillis();
        send(root, down, MotionEvent.ACTION_DOWN, sx, sy);
        for (int i = 1; i <= moves; i++) {
            frames(hold > 0 ? 30 : 10);
            send(root, down, MotionEvent.ACTION_MOVE, sx + dx * i / moves, sy + dy * i / moves);
        }
        if (hold > 0) {
            frames(hold);
            send(root, down, MotionEvent.ACTION_MOVE, sx + dx, sy + dy);
        }
        frames(10);
        send(root, down, MotionEvent.ACTION_UP, sx + dx, sy + dy);
        // a list clicks its item once the pressed state has been shown
        frames(300);
    }

    /**
     * Moves the clock on frame by frame, running what falls due as the device's loop does, so that a view
     * re-posting itself for every frame (a gallery's fling) goes on with the time.
     */
    public static void frames(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long left = ms; left > 0; left -= FRAME) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(Math.min(FRAME, left)));
            for (int i = 0; i < 50 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
        }
    }

    private static void send(View root, long down, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
    }
}
