/*
 * A panel binder that shows one image in a horizontally centered LinearLayout. GraphView either
 * decodes image bytes carried in the metadata, or downloads Base64 text in the background while a
 * spinner is shown. The download URL joins the session base URL, a string resource and the
 * metadata key. A "NaN" reply swaps in a bundled placeholder. The binder builds the view in its
 * constructor only under the visibility and activity condition, and a "Controls" property change
 * replaces it with a fresh view.
 */
package com.renletix.ui.custom.graph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renletix.common.Base64;
import com.renletix.common.Util;
import com.renletix.hbusiness.ActivityBase;
import com.renletix.hbusiness.R;
import com.renletix.log.Logger;
import com.renletix.spinner.Spinner;
import com.renletix.state.ControlState;
import com.renletix.state.PropertyChangedEvent;
import com.renletix.state.Session;
import com.renletix.tools.ConcurrentAsyncTask;
import com.renletix.ui.PanelBinder;

public class StringGraphBinder extends PanelBinder {
	/**
	 * Stays null until a view is built.
	 */
	public GraphView gv = null;
	Context _context;
	
	public class GraphView extends LinearLayout {
		
		/**
		 * In the download case, this is written on the background thread and read in onPostExecute
		 * on the UI thread.
		 */
		public Bitmap _graphBgBitmap;
		ControlState _metadata;
		private Spinner theSpinner;
		private ImageView _iv;
		
		public GraphView(Context context, final ControlState metadata) {
			super(context);
			_metadata = metadata;
			
			// Inline data is decoded and shown at once on the calling thread. Otherwise a spinner
			// shows until the background download finishes.
			if (!metadata.isStringPixComeFromWebService()) {
				
				makeBitmapFromTheString(metadata.getPixData());
				_iv = new ImageView(context);
				_iv.setImageBitmap(_graphBgBitmap);
				addView(_iv);
				
			} else {
				theSpinner = new Spinner(context);
				addView(theSpinner);
				setGravity(Gravity.CENTER);
				theSpinner.startThread(100);
				
				// Created now but added only in stopTheSpinner, once the spinner is removed.
				_iv = new ImageView(context);
				ConcurrentAsyncTask.execute(new LoadBitmapTask());
			}
		}
		
		private class LoadBitmapTask extends AsyncTask<Object, Object, Object> {
			
			@Override
			protected Object doInBackground(Object... params) {

				// Failures are swallowed so that onPostExecute still removes the spinner. The
				// bitmap may then stay null, leaving an empty image.
				try {
					loadGraphImage();
				} catch (Exception e) {
					e.printStackTrace();
					if (Logger.isDebug)
						android.util.Log.w("Devon: ", "exception on download detected!");
				
				}
				return null;
			}
			
			
			@Override
			protected void onPostExecute(Object result) {
				try {
					stopTheSpinner();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		};
		
		
		/**
		 * Valid only on the download path, since theSpinner is null when the data came inline.
		 */
		public void stopTheSpinner() {
			_iv.setImageBitmap(_graphBgBitmap);
			theSpinner.stopThread();
			removeView(theSpinner);
			addView(_iv);
		}
		
		/**
		 * decodeByteArray returns null for bytes it cannot decode. Exceptions are caught, so the
		 * bitmap stays unchanged.
		 */
		private void makeBitmapFromTheString(byte[] bmpData) {
			try {
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				_graphBgBitmap = BitmapFactory.decodeByteArray(bmpData, 0, bmpData.length, options);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Runs on the background thread. The three URL parts are joined with no separator or
		 * encoding.
		 */
		public void loadGraphImage() {
			
			String key = _metadata.getStringPixWebServiceKey();
			// download the pix
			StringBuffer sb = new StringBuffer();
			
			android.util.Log.w("Devon: mStringPixCaruselaDataVector --> ", "Key: " + key);
			
			String baseUrl = Session.getInstance().getBaseURL();
			String aspMethod = _context.getResources().getString(R.string.graph_webservice_url);
			sb.append(baseUrl);
			sb.append(aspMethod);
			sb.append(key);

			if (Logger.isDebug)android.util.Log.w("Devon: StringGraphBinder --->","StringPix URL: " + sb.toString());
			
			String strPix = Util.downloadText(sb.toString());
			if (Logger.isDebug)android.util.Log.w("Devon: StringGraphBinder --->","StringPix: " + strPix);
			// Any-case "NaN" selects the placeholder. Anything else is decoded as Base64 image
			// bytes.
			if (!strPix.equalsIgnoreCase("NaN"))
				makeBitmapFromTheString(Base64.decode(strPix));
			else
				_graphBgBitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.string_pix_placeholder);
			
		}
		
		/**
		 * Returning false leaves touches unconsumed by this view.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			return false;
		}
		
	}
	
	/**
	 * Nothing is refreshed here, since updates arrive through handlePropertyChangedInternal.
	 */
	@Override
	public void refresh() {
	}
	
	public StringGraphBinder(Handler handler, Context ctx, ControlState metadata) {
		super(
				handler,
				new LinearLayout(ctx),
				metadata,
				false,
				false);
		
		// The graph is built only when the parent is visible and ctx is the current activity.
		// Otherwise gv stays null until a "Controls" change builds it with _context.
		_context = ctx;
		if (isParentVisible(_metadata.getParent()) && ActivityBase._this == ctx) {
			int width = _metadata.getWidth();
			int height = _metadata.getHeight();
			gv = new GraphView(ctx, metadata);
			
			if (Logger.isDebug)android.util.Log.w("Devon: StringGraphBinder --->", "StringGraphBinder is Called!");
			
			((LinearLayout) getControl()).addView(gv,
					new LinearLayout.LayoutParams(width, height));
			((LinearLayout) getControl()).setGravity(Gravity.CENTER_HORIZONTAL);
		}
		
	}
	
	@Override
	protected void handlePropertyChangedInternal(PropertyChangedEvent e) {
		
		// Rebuilds without the visibility check, using the stored _context. The new view restarts
		// the inline decode or download.
		if ("Controls".equals(e.getProperty())) {
			int width = _metadata.getWidth();
			int height = _metadata.getHeight();
			
			((LinearLayout) getControl()).removeView(gv);
			
			gv = new GraphView(_context, getMetadata());
			
			((LinearLayout) getControl()).addView(gv,
					new LinearLayout.LayoutParams(width, height));
			((LinearLayout) getControl()).setGravity(Gravity.CENTER_HORIZONTAL);
		}
		
	}
	
}
