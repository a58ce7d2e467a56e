/*
 * Shows the children of a panel as rows of a single-choice ListView. The constructor builds a
 * PanelBinder for the metadata's first child, observes it, and installs a VSPListAdapter over that
 * panel's metadata. The adapter builds a FrameLayout per position on first request in getView and
 * caches it, mapping positions to children in reverse order. When scrolling stops, each cached
 * row's binder is told to clear focus. refreshContent unbinds the cached rows and points the
 * adapter at the panel's current metadata.
 */
package com.renletix.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.renletix.log.Logger;
import com.renletix.state.ControlState;

public class VerticalTablePanelBinder extends ContainerBinder {

    /**
     * scrolledPanel will always contain only single control i.e. PanelBinder
     */
    public PanelBinder scrolledPanel = null;
    Context _context;

    public VerticalTablePanelBinder(Handler handler, Context ctx, ControlState metadata) {
        // The ListView is the bound control; the two false flags go to ContainerBinder.
        super(handler, new ListView(ctx), metadata, false, false);
        _context = ctx;

        // Only element 0 of the controls is used, and the binder BindingManager creates for it
        // must be a PanelBinder.
        scrolledPanel = (PanelBinder) BindingManager.createControl(ctx,
                (ControlState) metadata.getControls().elementAt(0));
        scrolledPanel.addObserver(this);

        // set the adapter to this table
        ((ListView) _control).setAdapter(new VSPListAdapter(ctx, scrolledPanel.getMetadata()));
        ((ListView) _control).setDividerHeight(0);
        ((ListView) _control).setCacheColorHint(Color.TRANSPARENT);
        ((ListView) _control).setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Back link from the inner panel to this table.
        scrolledPanel.parentVspNew = this;
        _control.bringToFront();
        ((ListView) _control).setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When a fling or drag comes to rest, clearFocus(true) goes to every row the
                // adapter has built so far.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    ((VSPListAdapter) view.getAdapter()).clearFocus(true);
                }
            }
        });

        ((ListView) _control).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Clicks and selection changes are only logged in debug mode; they change no state.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (Logger.isDebug)
                    System.out.println("IMListView.onItemClick(position)->" + position);
            }
        });

        ((ListView) _control).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (Logger.isDebug)
                    System.out.println("IMListView.onItemSelected()->" + position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (Logger.isDebug)
                    System.out.println("IMListView.onNothingSelected()->");
            }

        });

    }

    /**
     * The list is hidden while the cache is torn down and rebuilt, then shown again even if
     * setContent threw.
     */
    public void refreshContent() {
        _control.setVisibility(View.GONE);
        if (((ListView) _control).getAdapter() != null)
            ((VSPListAdapter) ((ListView) _control).getAdapter()).clearContent();
        try {
            ((VSPListAdapter) ((ListView) _control).getAdapter()).setContent(scrolledPanel.getMetadata());
        } catch (Exception e) {
            e.printStackTrace();
        }
        _control.setVisibility(View.VISIBLE);
    }

    public static class VSPListAdapter extends BaseAdapter {

        /**
         * One cached frame per position, null until getView builds it; the length equals the
         * control count read at construction or in setContent.
         */
        private FrameLayout[] _rows = null;
        ControlState _metadata = null;
        Context _context = null;
        /**
         * Fixed when the adapter is built or given new content; later changes to the controls are
         * not seen until setContent runs.
         */
        int count = 0;

        public VSPListAdapter(Context context, ControlState metadata) {
            _metadata = metadata;
            _context = context;
            count = _metadata.getControls().size();
            _rows = new FrameLayout[_metadata.getControls().size()];
        }

        /**
         * For each built row whose first child carries a tag, that tag is unbound as a
         * ContainerBinder and the frame is emptied. The array is then dropped, so setContent must
         * run before getView or clearFocus is called again.
         */
        public void clearContent() {
            for (int i = 0; i < _rows.length; i++) {
                if (_rows[i] != null && _rows[i].getChildAt(0).getTag() != null) {
                    ((ContainerBinder) _rows[i].getChildAt(0).getTag()).unbind();
                    _rows[i].removeAllViews();

                }
            }
            _rows = null;
        }

        /**
         * A fresh array drops every cached row, and notifyDataSetInvalidated makes the ListView
         * request all rows again.
         */
        public void setContent(ControlState metadata) {
            _metadata = metadata;
            count = _metadata.getControls().size();
            _rows = new FrameLayout[_metadata.getControls().size()];
            notifyDataSetInvalidated();
        }

        @Override
        public int getCount() {
            return count;
        }

        /**
         * Only rows already built and tagged are reached; positions never shown are skipped.
         */
        public void clearFocus(boolean isscrolled) {
            for (int i = 0; i < _rows.length; i++) {
                if (_rows[i] != null && _rows[i].getChildAt(0).getTag() != null) {
                    ((ContainerBinder) _rows[i].getChildAt(0).getTag()).clearFocus(isscrolled);

                }
            }
        }

        /**
         * Both item and id are the position itself; rows are found through _rows, not through
         * these values.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * convertView is ignored, so each position keeps its own cached frame. With three
         * controls, position 0 shows element 2 and position 2 shows element 0.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout row = null;
            if (_rows[position] == null) {
                // rows are shown in reverse order of the metadata controls
                ControlState cs = (ControlState) _metadata.getControls().elementAt(_metadata.getControls().size() - position - 1);
                FrameLayout frame = new FrameLayout(_context);

                // A row panel is bound directly. For a user control, its first child is bound
                // instead of the control itself.
                if (cs.toString().startsWith("<P ") && cs.isRowPanel()) {
                    frame.addView(BindingManager.createControl(_context, cs).getControl());
                    _rows[position] = frame;
                } else if (cs.toString().startsWith("<UC ")) {
                    cs = (ControlState) cs.getControls().elementAt(0);
                    frame.addView(BindingManager.createControl(_context, cs).getControl());
                    _rows[position] = frame;
                }

                // Other control kinds are not cached, so each call returns a new empty frame and
                // the lookup repeats next time.
                if (_rows[position] != null) {
                    row = _rows[position];
                } else {
                    row = new FrameLayout(_context);
                }

            } else {
                row = _rows[position];
            }
            return row;
        }
    }

}
