package com.renletix.ui.custom.stringpixcarusela;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.LinearLayout;

import com.renletix.hbusiness.ActivityBase;
import com.renletix.log.Logger;
import com.renletix.state.ComponentState;
import com.renletix.state.ControlState;
import com.renletix.state.Event;
import com.renletix.state.PropertyChangedEvent;
import com.renletix.ui.BindingManager;
import com.renletix.ui.ContainerBinder;
import com.renletix.ui.ControlBinder;

/**
 * Hosts a carousel inside a LinearLayout and copies the selected item's label into the control
 * identified by _labelBindID.
 */
public class StringPixCaruselaBinder extends ContainerBinder {

    StringPixCarusela stringPixCarusela = null;
    /**
     * Static, so it is shared by all instances and overwritten whenever any carousel is built or
     * reloaded.
     */
    public static int _startIndex = 0;
    public int _labelBindID = 0;
    Context _context;

    /**
     * Constructor
     * 
     * @param handler
     * @param context
     * @param metadata
     */
    public StringPixCaruselaBinder(Handler handler, Context context, ControlState metadata) {
        super(handler, new LinearLayout(context), metadata, false, false);
        // A hidden control returns before the carousel is created, so stringPixCarusela stays
        // null until a Controls change builds it with _context.
        _context = context;
        if (!_metadata.isVisible() || !isParentVisible(_metadata.getParent())) {
            return;
        }

        if (Logger.isDebug)
            Logger.printOut("StringPixCaruselaBinder.init(1)--->");
        stringPixCarusela = new StringPixCarusela(context, metadata);
        // Building the adapter reads this carousel's rows and starts the picture downloads.
        StringPixCaruselaAdapter stringPixCaruselaAdapter = new StringPixCaruselaAdapter(context, metadata);
        stringPixCarusela.setAdapter(stringPixCaruselaAdapter);
        // The negative spacing makes neighbouring items overlap by 95 pixels.
        stringPixCarusela.setSpacing(-95);

        // Must be below the row count. setItemSelected reads the row outside its try block, so an
        // out-of-range index throws from this constructor.
        _startIndex = _metadata.getCarouselStartIndex();
        stringPixCarusela.setSelection(_startIndex, true);

        stringPixCarusela.setAnimationDuration(1000);
        // With fling callbacks off, selection fires once the fling settles, so the label is
        // updated once instead of for every item passed.
        stringPixCarusela.setCallbackDuringFling(false);
        stringPixCarusela.setBackgroundColor(Color.rgb(80, 80, 80));
        stringPixCarusela.setPadding(0, 10, 0, 0);
        _labelBindID = _metadata.getCarouselLabelBindID();
        if (Logger.isDebug)
            Log.w("Jorim: StringPixCaruselaBinder --> _labelBindID: ", "" + _labelBindID);
        stringPixCarusela.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onNothingSelected(AdapterView<?> parent) {
            }

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setItemSelected(position);
            }
        });// end OnItemSelectedListener

        stringPixCarusela.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                // Raise a selection change event for the carousel control
                Event evf = BindingManager.createEvent(_metadata, "SelectionChange", true);
                evf.setProperty("Indexes", String.valueOf(position));
                evf.setProperty("TRG", "true");

                // Raise click event if the <PAL> defines that
                if (_metadata != null && _metadata.isCriticalEvent(ControlState.EVENT_CLICK)) {
                    Event ev = BindingManager.createEvent(_metadata, "Click", true);
                    ev.setProperty("VLB", _metadata.getAttribute("VLB"));

                    BindingManager.raiseEvents();

                    if (Logger.isDebug)
                        Log.w("Jorim: onItemClick --> Selection Change: ", "" + position);
                    if (Logger.isDebug)
                        Log.w("Jorim: onItemClick --> Value in metadata: ", ""
                                + _metadata.getAttribute("VLB"));
                }
            }// end onItemClick
        });

        int width = metadata.getWidth();
        int height = metadata.getHeight();

        if (Logger.isDebug)
            System.out.println("Jorim: Gallery --> Height: " + height);
        if (Logger.isDebug)
            System.out.println("Jorim: Gallery --> Width: " + width);

        // Add a child view to the container control
        // set the gravity
        ((LinearLayout) getControl()).addView(stringPixCarusela, new LinearLayout.LayoutParams(
                width, height));
        ((LinearLayout) getControl()).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        // Initialize the first item
        setItemSelected(_startIndex);
    }// end init method (constructor)

    /**
     * 
     * @param e
     */
    protected void handlePropertyChangedInternal(PropertyChangedEvent e) {
        if (!isParentVisible(_metadata.getParent()))
            return;
        // Ignores changes unless this control belongs to the activity currently in
        // ActivityBase._this.
        if (ActivityBase._this != this._control.getContext()) {
            return;
        }
        // Listen to the event, and fill in the data from the server in the
        // gallery
        if ("Controls".equals(e.getProperty())) {
            // Remove all element in case the user try to select a new source
            getContainer().removeAllViews();
            if (stringPixCarusela != null) {
                stringPixCarusela.removeAllViews();
            }

            // Create a new Gallery adapter and fill in pictures
            stringPixCarusela = new StringPixCarusela(_context, _metadata);
            StringPixCaruselaAdapter coverImageAdapter = new StringPixCaruselaAdapter(_context,
                    _metadata);
            stringPixCarusela.setAdapter(coverImageAdapter);
            stringPixCarusela.setSpacing(-95);

            // On reload the middle row is selected: 7 rows give 3, and 0 rows give 0. Unlike the
            // constructor, setItemSelected is not called here; the selection listener updates the
            // label once the carousel reports the selected row.
            _startIndex = Math.abs(coverImageAdapter.getCount() / 2);
            stringPixCarusela.setSelection(_startIndex, true);

            stringPixCarusela.setAnimationDuration(1000);
            stringPixCarusela.setCallbackDuringFling(false);
            stringPixCarusela.setBackgroundColor(Color.rgb(80, 80, 80));
            stringPixCarusela.setPadding(0, 10, 0, 0);

            stringPixCarusela.setOnItemSelectedListener(new OnItemSelectedListener() {
                public void onNothingSelected(AdapterView<?> parent) {
                }

                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (Logger.isDebug)
                        Log.w("Jorim: StringPixCaruselaBinder --> 0", "onItemSelected");
                    setItemSelected(position);
                }
            });// end OnItemSelectedListener

            stringPixCarusela.setOnItemClickListener(new OnItemClickListener() {
                public void onItemClick(AdapterView parent, View v, int position, long id) {
                    Event evf = BindingManager.createEvent(_metadata, "SelectionChange", true);
                    evf.setProperty("Indexes", String.valueOf(position));
                    evf.setProperty("TRG", "true");
                    // Raise click event if the <PAL> defines that
                    if (_metadata != null && _metadata.isCriticalEvent(ControlState.EVENT_CLICK)) {
                        Event ev = BindingManager.createEvent(_metadata, "Click", true);
                        ev.setProperty("VLB", _metadata.getAttribute("VLB"));
                        BindingManager.raiseEvents();

                        if (Logger.isDebug)
                            Log.w("Jorim: onItemClick --> Selection Change: ", "" + position);
                        if (Logger.isDebug)
                            Log.w("Jorim: onItemClick --> Value in metadata: ", ""
                                    + _metadata.getAttribute("VLB"));
                    }
                }
            });

            int width = _metadata.getWidth();
            int height = _metadata.getHeight();

            if (Logger.isDebug)
                System.out.println("Jorim: Gallery --> Height: " + height);
            if (Logger.isDebug)
                System.out.println("Jorim: Gallery --> Width: " + width);

            // Add a child view to the container control
            // set the gravity
            ((LinearLayout) getControl()).addView(stringPixCarusela, new LinearLayout.LayoutParams(
                    width, height));
            ((LinearLayout) getControl()).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }// end if ("Controls".equals(e.getProperty()))

    }

    /**
     * pos indexes the rows of this carousel's current adapter.
     */
    private void setItemSelected(int pos) {
        StringPixCaruselaData spcd = ((StringPixCaruselaAdapter) stringPixCarusela.getAdapter()).mStringPixCaruselaDataVector
                    .elementAt(pos);
        if (Logger.isDebug)
            Log.w("Jorim: StringPixCaruselaBinder --> Text: ", "onItemSelected: "
                    + spcd._labelText);
        try {
            if (Logger.isDebug)
                Log.w("Jorim: StringPixCaruselaBinder --> ", "" + _labelBindID);
            ComponentState meta = BindingManager.getStateById(_labelBindID);
            // The label control is suspended while both attributes are written and then refreshed
            // once. If it is already suspended, the update is skipped entirely.
            if (meta.isSuspended() == false) {
                meta.setSuspended(true);
                meta.setAttribute("VLB", spcd._labelText);
                meta.setAttribute("TX", spcd._labelText);
                if (Logger.isDebug)
                    Log.w("Jorim: ", "StringPixCaruselaBinder laber updated!->"
                            + spcd._labelText);
                meta.setSuspended(false);
                ((ControlBinder) meta.getTag()).refresh();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}// end class
// ----------------------------------------------------- end file
