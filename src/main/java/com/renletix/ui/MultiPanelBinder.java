/*
 * Lays several child panels side by side inside one absolute layout and lets the user drag them
 * horizontally like pages, snapping to the nearest page on release. The constructor orders the
 * panels by their scroll order and anchors the first one. It gives every panel a page-indicator
 * strip and each panel after the first a divider line, then registers onTouch on the panels and
 * their touchables. onTouch keeps the drag offset in currentPanelX and repositions every panel
 * from it on each move. refresh registers the touch listener again.
 */
package com.renletix.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.renletix.common.Util;
import com.renletix.log.Logger;
import com.renletix.state.ControlState;

import java.util.ArrayList;
import java.util.Vector;

public class MultiPanelBinder extends PanelBinder implements View.OnTouchListener {

    private static final int GAP = 5;
    /**
     * Horizontal drag offset in pixels, kept between 0 and width times one less than the panel
     * count. After a release it is a whole multiple of width.
     */
    private int currentPanelX;
    /**
     * Last x seen during the current gesture. Each move adds the change since this value, then
     * updates it.
     */
    private int initialMotionX;
    private int currentPanel;
    private int _selectedPage = 0;
    private boolean _canBeSlided = false;
    private int _xInitPos = 0;
    /**
     * Panel numbers parsed from the comma-separated landscape setting. A non-numeric entry stops
     * the parse, leaving that slot and later ones at zero.
     */
    private int[] landscapeSupportedList;
    private int width, height, x, y;
    private PanelBinder[] _panels = null;
    /**
     * One divider per panel after the first: index i-1 holds the line drawn in panel i, so the
     * last slot stays empty.
     */
    private VerticalLineBetweenPanels[] verticalLineBetweenPanels;

    public MultiPanelBinder(Handler handler, Context context, ControlState metadata) {
        super(handler, context, metadata);
        if (Logger.isDebug)
            System.out.println("in multipanel");

        // comma-separated list of panels that support landscape
        try {
            if (this.getMetadata().getMultiPanelLandscapeSupport() != null)
            {
                String[] list = Util.split(this.getMetadata().getMultiPanelLandscapeSupport(), ",");
                this.landscapeSupportedList = new int[list.length];
                for (int i = 0; i < list.length; i++) {
                    this.landscapeSupportedList[i] = Integer.parseInt(list[i]);
                }
            }
        } catch (Exception e) {
        }
        Vector controls = metadata.getControls();
        // Slots are indexed by each child's scroll order. Scroll orders are expected to run from 0
        // to the child count minus one without gaps, since every slot is dereferenced later.
        _panels = new PanelBinder[controls.size()];
        for (int i = 0; i < controls.size(); i++) {
            ControlState cs = (ControlState) controls.elementAt(i);

            Object tag = cs.getTag();
            if (tag instanceof PanelBinder) {
                int scrollOrder = ((PanelBinder) tag).getMetadata().getScrollOrder();
                if (scrollOrder > -1) {
                    _panels[scrollOrder] = (PanelBinder) tag;
                }
            }
        }
        width = metadata.getWidth();
        height = metadata.getHeight();
        // x and y take the metadata's right and bottom values and serve as the anchor where the
        // current page sits.
        x = metadata.getRight();
        y = metadata.getBottom();

        // Only the first panel is positioned here; the others get their positions at the first
        // drag or release.
        _panels[0]._control.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
        resetTouchables();
        currentPanelX = 0;
        initialMotionX = 0;
        currentPanel = 0;
        addScrollLineToPanels(width, height);
        addVerticalLineBetweenPanels();
        setVerticalLineBetweenPanelsInvisible();

    }

    private void addVerticalLineBetweenPanels() {
        verticalLineBetweenPanels = new VerticalLineBetweenPanels[_panels.length];
        for (int i = 1; i < _panels.length; i++) {
            VerticalLineBetweenPanels vlbp = new VerticalLineBetweenPanels(getControl().getContext());
            verticalLineBetweenPanels[i - 1] = vlbp;
            (_panels[i].getContainer()).addView(vlbp);
        }
    }

    private void addScrollLineToPanels(int width, int height) {
        for (int i = 0; i < _panels.length; i++) {
            (_panels[i].getContainer()).addView(new ScrollPanelView(getControl().getContext(), width, height, i));
        }
    }

    /**
     * Registers this binder as the touch listener on its own control, on each panel and on every
     * touchable view inside each panel, so a drag that starts on a child still moves the pages.
     */
    private void resetTouchables() {
        _control.setOnTouchListener(this);
        if (_panels != null) {
            for (int i = 0; i < _panels.length; i++) {

                _panels[i]._control.setOnTouchListener(this);
                ArrayList<View> containedTouchables = _panels[i]._control.getTouchables();
                for (int j = 0; j < containedTouchables.size(); j++) {
                    containedTouchables.get(j).setOnTouchListener(this);
                }
            }
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // Registered again after super.refresh so that touchables present after the refresh also
        // report to onTouch.
        resetTouchables();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();

        int currentX = (int) event.getX();
        if (action == MotionEvent.ACTION_DOWN) {

            initialMotionX = currentX;
        }

        if (action == MotionEvent.ACTION_UP) {

            // On release the offset is rounded to the nearest page. With width 320 and
            // currentPanelX 500, 500/320 truncates to 1 and the remainder 0.5625 is at least 0.5.
            // The panels snap to page 2, and currentPanelX becomes 640.
            int stoppedAtPanel = (int) (((float) (currentPanelX)) / width);
            float moveToNext = ((float) (currentPanelX)) / width - stoppedAtPanel;
            if (moveToNext >= 0.5) {
                stoppedAtPanel++;
            }

            // A rounded page equal to the panel count is pulled back to the last valid index.
            if (stoppedAtPanel == _panels.length)
                stoppedAtPanel = stoppedAtPanel - 1;
            initialMotionX = 0;
            currentPanelX = width * stoppedAtPanel;
            for (int i = 0; i < _panels.length; i++) {
                // Panel i sits at x + width*(stopped - i), so the chosen panel is at x and lower
                // indices lie to its right. currentPanelX is snapped to the same place.
                _panels[i]._control.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x + width * ((stoppedAtPanel - i)), y));

            }
            setVerticalLineBetweenPanelsInvisible();
        } else if (action == MotionEvent.ACTION_MOVE) {
            setVerticalLineBetweenPanelsVisible();

            // Dragging right raises the offset, which moves every panel right and brings
            // higher-numbered panels in from the left.
            int difference = currentX - initialMotionX;
            currentPanelX += difference;
            initialMotionX = currentX;

            // Clamping stops the drag at the first and last page; for three panels of width 320
            // the offset stays within 0 to 640.
            if (currentPanelX < 0)
                currentPanelX = 0;
            else if (currentPanelX > width * (_panels.length - 1))
                currentPanelX = width * (_panels.length - 1);

            for (int i = 0; i < _panels.length; i++) {
                _panels[i]._control.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x + (currentPanelX - width * i), y));
            }
        }
        // Returning true consumes every touch event, including those on the child touchables this
        // listener was attached to.
        return true;
    }

    private void setVerticalLineBetweenPanelsVisible() {
        for (int i = 1; i < _panels.length; i++)
            verticalLineBetweenPanels[i - 1].setVisibility(View.VISIBLE);
    }

    private void setVerticalLineBetweenPanelsInvisible() {
        for (int i = 1; i < _panels.length; i++)
            verticalLineBetweenPanels[i - 1].setVisibility(View.INVISIBLE);
    }

    /**
     * Page indicator drawn inside each panel: a black strip across the lower part with one dot per
     * panel.
     */
    public class ScrollPanelView extends View {


        private float width;
        private float height;
        private int panelNumber;

        public ScrollPanelView(Context context, int width, int height, int panelNumber) {
            super(context);
            setFocusable(true);
            setFocusableInTouchMode(true);
            this.width = width;
            this.height = height;
            this.panelNumber = panelNumber;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            drawRectangle(canvas);
            drawCircles(canvas);
        }

        private void drawCircles(Canvas canvas) {

            // Dots are spaced a twentieth of the width apart, 16 pixels for width 320. The white
            // center dot marks this panel. Lower-numbered panels appear to its right and higher
            // ones to its left, matching where those panels lie on screen.
            int pixelsBetweenCircles = (int) (width / 20);
            Paint white = new Paint();
            Paint gray = new Paint();
            white.setColor(Color.WHITE);
            gray.setColor(Color.GRAY);
            canvas.drawCircle((int) (width / 2), (int) (height * 0.93), (float) (height * 0.015), white);
            for (int i = 0; i < panelNumber; i++) {
                canvas.drawCircle((int) ((width / 2) + (i + 1) * pixelsBetweenCircles), (int) (height * 0.93), (float) (height * 0.015), gray);
            }
            for (int i = panelNumber + 1; i < _panels.length; i++) {
                canvas.drawCircle((int) ((width / 2) - (i - panelNumber) * pixelsBetweenCircles), (int) (height * 0.93), (float) (height * 0.015), gray);

            }
        }

        private void drawRectangle(Canvas canvas) {
            Paint background = new Paint();
            background.setColor(Color.BLACK);
            // The strip spans 88% to 98% of the height; the dots sit at 93% with a radius of 1.5%
            // of the height.
            canvas.drawRect(0, (int) (height * 0.88), width, (int) (height * 0.98), background);
        }

    }

    /**
     * Thin black bar along the right edge of a panel, made visible only while a drag is in
     * progress.
     */
    public class VerticalLineBetweenPanels extends View {
        Paint lineColor;

        public VerticalLineBetweenPanels(Context context) {
            super(context);
            setFocusable(true);
            setFocusableInTouchMode(true);
            lineColor = new Paint();
            lineColor.setColor(Color.BLACK);

        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Uses the outer binder's width and height, since this view has none of its own. The
            // bar covers the last 1.5% of the width from 18.5% to 90% of the height.
            canvas.drawRect((int) (width * 0.985), (int) (height * 0.185), width, (int) (height * 0.9), lineColor);
        }
    }
}
