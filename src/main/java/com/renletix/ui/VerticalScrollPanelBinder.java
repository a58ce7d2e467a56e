/*
 * Makes a panel's single child panel scroll vertically inside a ScrollView. The constructor adds
 * the first child through reinit, then replaces that child binder's view with a ScrollPanelControl
 * wrapper that holds the old view. It also links the child back to this binder and installs this
 * binder as the touch listener on the ScrollView, the wrapper and the wrapper's touchable views.
 * onTouch records whether a gesture moved between down and up, and reports that to the child
 * panel's clearFocus when the finger lifts.
 */
package com.renletix.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.renletix.log.Logger;
import com.renletix.state.ControlState;
import com.renletix.state.ElementState;
import com.renletix.state.PropertyChangedEvent;

import java.util.ArrayList;

/**
 * VerticalScrollPanelBinder binds a vertically scrolling panel to a ScrollView object.<br></br>
 */

public class VerticalScrollPanelBinder extends ContainerBinder implements View.OnTouchListener {

    /**
     * scrolledPanel holds the single inner control, a PanelBinder
     */
    PanelBinder scrolledPanel = null;

    /**
     * The metadata argument is ignored; this is a plain LinearLayout used as the new outer view of
     * the scrolled panel.
     */
    static class ScrollPanelControl extends LinearLayout {
        /**
         * C'tor
         *
         * @param context enclosing context
         * @param md      metadata settings
         */
        public ScrollPanelControl(Context context, ControlState md) {
            super(context);
        }
    }

    public static Bitmap DRILL_DOWN_BUTTON_IMAGE = null;

    /**
     * C'tor
     *
     * @param handler  Handler
     * @param ctx      Context
     * @param metadata ControlState
     */
    public VerticalScrollPanelBinder(Handler handler, Context ctx, ControlState metadata) {
        super(handler, new ScrollView(ctx), metadata, true, true);

        // The bounds are read before reinit and applied to the ScrollView after it.
        int width = metadata.getWidth();
        int height = metadata.getHeight();
        int top = metadata.getTop();
        int left = metadata.getLeft();

        // Clears the container and adds the first child control before that child's binder is read
        // from its tag below.
        reinit();

        getControl().setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, left, top));
        getControl().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Only element 0 of the controls is used, and its tag must hold a PanelBinder or the cast
        // fails.
        scrolledPanel = (PanelBinder) ((ElementState) metadata.getControls().elementAt(0)).getTag();
        scrolledPanel.setVerticalScrollPanel(true);
        // The inner panel gets a new view here, so its layout params and touch listeners are set
        // afterwards. The new view holds the old one and takes its place in the ScrollView.
        View inner = scrolledPanel._control;
        scrolledPanel._control = new ScrollPanelControl(scrolledPanel.getControl().getContext(),
                scrolledPanel.getMetadata());

        // The wrapper reuses the inner panel's own metadata bounds.
        width = scrolledPanel.getMetadata().getWidth();
        height = scrolledPanel.getMetadata().getHeight();
        top = scrolledPanel.getMetadata().getTop();
        left = scrolledPanel.getMetadata().getLeft();

        scrolledPanel._control.setLayoutParams(
                new AbsoluteLayout.LayoutParams(width, height, left, top));
        // The old view must leave this container before it is added to the wrapper, because a view
        // can have only one parent.
        getContainer().removeView(inner);
        scrolledPanel.getContainer().addView(inner);
        getContainer().addView(scrolledPanel._control);
        scrolledPanel.parentVsp = this;
        // This must run after the swap so the listeners land on the new wrapper and its
        // touchables.
        resetTouchables();
        refreshBackground();
    }

    /**
     * A view keeps one touch listener, so this replaces the one resetTouchables set on the
     * ScrollView.
     */
    public void setOnTouchListener(View.OnTouchListener listener) {
        _control.setOnTouchListener(listener);
    }

    public void reinit() {
        getContainer().removeAllViews();
        addControl((ControlState) _metadata.getControls().elementAt(0));
        refreshBackground();
    }

    /**
     * Visible maps to VISIBLE or INVISIBLE, so a hidden panel still takes its space. refresh runs
     * for every property.
     */
    protected void handlePropertyChangedInternal(PropertyChangedEvent e) {
        downloadResources();
        if ("Visible".equals(e.getProperty())) {
            _control.setVisibility(_metadata.isVisible() ? View.VISIBLE : View.INVISIBLE);
        }
        refresh();
    }

    /**
     * Set once any event other than down or up arrives during the current gesture.
     */
    private boolean _isscrolled = false;

    /**
     * For example, DOWN then MOVE then UP calls clearFocus(true), while a tap with no move calls
     * clearFocus(false). Returning false leaves the event for the views themselves.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (Logger.isDebug)
            System.out.println("VerticalScrollPanelBinder.onTouch()->" + event);
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            _isscrolled = false;
        else if (event.getAction() == MotionEvent.ACTION_UP)
            scrolledPanel.clearFocus(_isscrolled);
        else
            _isscrolled = true;
        return false;
    }

    /**
     * Only touchables present at this moment get the listener; views added to the wrapper later do
     * not.
     */
    private void resetTouchables() {
        _control.setOnTouchListener(this);
        scrolledPanel._control.setOnTouchListener(this);

        ArrayList<View> touchables = scrolledPanel._control.getTouchables();
        for (int j = 0; j < touchables.size(); j++)
            touchables.get(j).setOnTouchListener(this);

    }

}
