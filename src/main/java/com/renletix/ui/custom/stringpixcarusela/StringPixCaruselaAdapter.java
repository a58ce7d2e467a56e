/*
 * Feeds a carousel gallery with one picture per row of a control's metadata. The constructor reads
 * every row at once, building a StringPixCaruselaData that starts its own picture download and
 * keeps the row's label. getCount and getView then read that list, and the binder reads the same
 * list to put a row's label on another control. Each row owns a single ImageView, which getView
 * hands back for that position every time.
 */
package com.renletix.ui.custom.stringpixcarusela;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renletix.hbusiness.R;
import com.renletix.log.Logger;
import com.renletix.state.ComponentState;
import com.renletix.state.ControlState;
import com.renletix.state.Session;

import java.util.Enumeration;
import java.util.Vector;

/**
 * StringPixCaruselaAdapter This Adapter takes the small pix and creates a gallery view from it.
 */
public class StringPixCaruselaAdapter extends BaseAdapter {

    private Context _context;
    private ControlState _metadata;
    /**
     * This adapter's rows. getCount, getView and the binder's setItemSelected read them.
     */
    public Vector<StringPixCaruselaData> mStringPixCaruselaDataVector;

    /**
     * @param c
     * @param m
     */
    public StringPixCaruselaAdapter(Context c, ControlState m) {
        super();
        if (Logger.isDebug)
            Log.w("Jorim: CoverFlowImageAdapter --> ", "Called Constructor");
        _context = c;
        _metadata = m;
        // All rows are built here, so the count is fixed once the adapter is set on a gallery; a
        // new row set needs a new adapter.
        readMetadataAndLoadPix();
    }

    /**
     * Builds one data item per row, each loading its picture from the carousel web service.
     */
    private void readMetadataAndLoadPix() {
        try {
            mStringPixCaruselaDataVector = new Vector<StringPixCaruselaData>();
            // Columns are only walked for debug logging; nothing from them shapes the rows.
            Vector cols = _metadata.getColumns();
            Enumeration en = cols.elements();
            while (en.hasMoreElements()) {
                ComponentState cs = (ComponentState) en.nextElement();
                if (Logger.isDebug)
                    Logger.printOut("Col->" + cs);
            }

            Vector items = _metadata.getRows();
            Enumeration rowEnum = items.elements();
            while (rowEnum.hasMoreElements()) {
                StringPixCaruselaData stringPixCaruselaData = new StringPixCaruselaData();
                ComponentState cs = (ComponentState) rowEnum.nextElement();
                // Attribute c0 is appended verbatim to the service URL, so a key of 42 gives the
                // base URL, then the service path, then 42.
                String key = cs.getAttribute("c0");

                StringBuffer sb = new StringBuffer();
                Log.w("Jorim: mStringPixCaruselaDataVector --> ", "Key: " + key);
                String baseUrl = Session.getInstance().getBaseURL();
                String aspMethod = _context.getResources().getString(
                        R.string.carousel_webservice_url);
                sb.append(baseUrl);
                sb.append(aspMethod);
                sb.append(key);
                // init shows a loading picture at once and fetches the real one in the background,
                // so getView can run before any download finishes.
                stringPixCaruselaData.init(_context, sb.toString());

                String labelText = cs.getAttribute("c1");
                stringPixCaruselaData._labelText = labelText;
                if (Logger.isDebug)
                    Log.w("Jorim: mStringPixCaruselaDataVector ---> Text: ",
                            "" + stringPixCaruselaData._labelText);

                mStringPixCaruselaDataVector.add(stringPixCaruselaData);
                if (Logger.isDebug)
                    Log.w("Jorim: mStringPixCaruselaDataVector ---> ", ""
                            + mStringPixCaruselaDataVector.size());
            }
        } catch (Exception e) {
            // A failure stops the loop but keeps the rows already added, so the gallery shows a
            // shorter list rather than none.
            e.printStackTrace();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    public int getCount() {
        return mStringPixCaruselaDataVector.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    public Object getItem(int position) {
        // Returns the position itself rather than the row data; callers needing the row read
        // mStringPixCaruselaDataVector.
        return position;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    public long getItemId(int position) {
        return position;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored because each row already owns its ImageView; returning the same
        // view per position lets a late download update what is on screen.
        StringPixCaruselaData spcd = mStringPixCaruselaDataVector
                    .elementAt(position);

        ((BitmapDrawable) spcd._iv.getDrawable()).setAntiAlias(true);

        return spcd._iv;
    }
}// class
