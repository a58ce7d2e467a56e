/*
 * Holds one carousel row: its label text, the URL of its picture and the ImageView that shows it.
 * init must run first. It fills the view with a bundled loading picture and, when no bitmap is set
 * yet, starts a background task. That task downloads the picture as Base64 text, decodes it into
 * _bitmapFrame and, back on the UI thread, swaps it into the same ImageView.
 */
package com.renletix.ui.custom.stringpixcarusela;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Gallery;
import android.widget.ImageView;

import com.renletix.common.Base64;
import com.renletix.common.Util;
import com.renletix.hbusiness.R;
import com.renletix.log.Logger;
import com.renletix.tools.ConcurrentAsyncTask;

public class StringPixCaruselaData {

    public ImageView _iv;
    public Bitmap _bitmapFrame = null;
    public String _url = "";
    /**
     * Set by the adapter after init; the binder copies it into the label control when this row is
     * selected.
     */
    public String _labelText = "";

    /**
     * 
     * @param context
     * @param url
     */
    public void init(Context context, String url) {
        _iv = new ImageView(context);// Load a new image view
        _url = url;
        // A fresh instance has no bitmap, so the adapter's call always takes the else branch and
        // downloads.
        if (_bitmapFrame != null) {
            _iv.setImageBitmap(_bitmapFrame);
            _iv.setLayoutParams(new Gallery.LayoutParams(_bitmapFrame.getWidth(), _bitmapFrame
                        .getHeight()));
            _iv.setScaleType(ImageView.ScaleType.MATRIX);
            if (Logger.isDebug)
                Log.w("Jorim: StringPixCaruselaData --> ", "Has Pix");
        } else {
            // Show the loading pix until the download completes
            _bitmapFrame = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.coverflow_loading_pix);
            // The view is sized to the placeholder's pixel size; with MATRIX scaling and no matrix
            // set, the bitmap is drawn unscaled.
            _iv.setImageBitmap(_bitmapFrame);
            _iv.setLayoutParams(new Gallery.LayoutParams(_bitmapFrame.getWidth(), _bitmapFrame
                        .getHeight()));
            _iv.setScaleType(ImageView.ScaleType.MATRIX);
            if (Logger.isDebug)
                Log.w("Jorim: StringPixCaruselaData --> ", "Error ---> Bitmap is Null!");

            // Load the async thread
            ConcurrentAsyncTask.execute(new DownloadImageTask());
        }// end else
    }// end method

    /**
     * Downloads the Base64-encoded picture and shows it once decoded.
     */
    private class DownloadImageTask extends AsyncTask {
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background work completes.
         */
        boolean gotBitmap = false;

        @Override
        protected Object doInBackground(Object... obj) {
            try {
                if (Logger.isDebug)
                    Log.w("Jorim: StringPixCaruselaData --> ", "_url: " + _url);
                String strPix = Util.downloadText(_url);
                if (Logger.isDebug)
                    Log.w("Jorim: StringPixCaruselaData --> ", "strPix.length: " + strPix.length());
                if (Logger.isDebug)
                    Log.w("Jorim: StringPixCaruselaData --> ", "strPix: " + strPix);

                // convert the string to a bitmap
                byte[] bmpData = Base64.decode(strPix);
                if (Logger.isDebug)
                    Log.w("Jorim: StringPixCaruselaData --> ", "bmpData.length: " + bmpData.length);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Purgeable bitmaps let the system reclaim pixel memory and re-decode from the
                // kept bytes.
                options.inPurgeable = true; // we can reclame mem if needed

                // A reply of NaN means no picture, so the placeholder stays in _bitmapFrame and
                // gotBitmap stays false.
                if (strPix.equalsIgnoreCase("NaN") == false) {
                    _bitmapFrame = BitmapFactory.decodeByteArray(bmpData, 0, bmpData.length,
                                options);

                    gotBitmap = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (Logger.isDebug)
                    Log.w("Jorim: ", "exception on download detected!");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object obj) {
            try {
                if (Logger.isDebug)
                    Log.w("Jorim: StringPixCaruselaData --> ", "Thread Completed!");

                // decodeByteArray returns null for bytes it cannot read, so gotBitmap alone does
                // not prove a bitmap exists; the layout is resized to the downloaded picture's
                // dimensions before it is shown.
                if ((gotBitmap) && (_bitmapFrame != null)) {
                    _iv.setLayoutParams(new Gallery.LayoutParams(_bitmapFrame.getWidth(),
                                _bitmapFrame.getHeight()));
                    _iv.setScaleType(ImageView.ScaleType.MATRIX);
                    _iv.setImageBitmap(_bitmapFrame);
                }// end if
            } catch (Exception e) {
                e.printStackTrace();
            } // end exception
        }
    }// end AsyncTask class
}// end class
// ---------------------------------------------------- end file
