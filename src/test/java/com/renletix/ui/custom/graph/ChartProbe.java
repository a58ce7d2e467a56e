/*
 * A Canvas subclass that records each drawText string with its paint colour and each drawLine
 * colour, while still drawing into a bitmap so tests can read pixels. draw() renders a view into a
 * bitmap of the view's current size, so the view must already be laid out. touch() builds a
 * multi-finger MotionEvent and dispatches it from the root view.
 */
package com.renletix.ui.custom.graph;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Runs a view's drawing into a bitmap canvas that notes the texts and line colours, and touches it through its window. */
public class ChartProbe extends Canvas {

    public final List<String> texts = new ArrayList<>();
    /**
     * This list runs parallel to texts: index i holds the paint colour of texts[i].
     */
    private final List<Integer> textColors = new ArrayList<>();
    public final Set<Integer> lineColors = new HashSet<>();
    public final Bitmap bitmap;

    private ChartProbe(Bitmap bitmap) {
        super(bitmap);
        this.bitmap = bitmap;
    }

    public static ChartProbe draw(View view) {
        // A view with zero width or height makes Bitmap.createBitmap throw, so draw() needs a view
        // that has been measured and laid out.
        ChartProbe canvas = new ChartProbe(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return canvas;
    }

    /**
     * Keeps the drawing order. Each recorded colour is unboxed and compared exactly, alpha
     * included, so 0xFF2E7D32 does not match 0x2E7D32.
     */
    public List<String> textsIn(int color) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < texts.size(); i++) {
            if (textColors.get(i) == color) {
                list.add(texts.get(i));
            }
        }
        return list;
    }

    @Override
    public void drawText(String text, float x, float y, Paint paint) {
        texts.add(text);
        textColors.add(paint.getColor());
        super.drawText(text, x, y, paint);
    }

    @Override
    public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
        lineColors.add(paint.getColor());
        super.drawLine(startX, startY, stopX, stopY, paint);
    }

    /** Sends one touch event to the window at the given points of the view (one x,y pair per finger). */
    public static boolean touch(View view, int action, float... xy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Two values make one pointer; an odd trailing value is ignored. Pointer ids run 0 to n-1
        // in argument order.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Points are given relative to the view but offset by its place in the window, because
            // the event enters at the root view.
            coords[i].x = at[0] + xy[2 * i];
            coords[i].y = at[1] + xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The action is passed through unchanged, so a second finger's POINTER_DOWN or POINTER_UP
        // must carry pointer index 1 in its bits.
        MotionEvent event = MotionEvent.obtain(now, now, action, n, properties, coords, 0, 0, 1, 1, 0, 0, android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
        boolean handled = view.getRootView().dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }
}
