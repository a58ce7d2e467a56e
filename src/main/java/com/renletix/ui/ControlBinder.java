/*
 * Binds an Android View to a ControlState and keeps the two in step. Each constructor registers
 * the binder as an observer of the state, tags both the state and the view with it, and starts
 * background downloads for any background image or image not yet in ResourceCache. It then paints
 * the background from the cache and sets visibility and content description. Property changes are
 * reposted to the Handler's thread and applied there, and finished downloads store bitmaps in
 * ResourceCache and repaint. unbind detaches everything and nulls the fields, so it must be the
 * last call on a binder.
 */
package com.renletix.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.renletix.cache.ResourceCache;
import com.renletix.common.Environment;
import com.renletix.common.Util;
import com.renletix.state.ControlState;
import com.renletix.state.ElementState;
import com.renletix.state.Event;
import com.renletix.state.PropertyChangedEvent;
import com.renletix.state.PropertyChangedNotifier;
import com.renletix.state.PropertyChangedObserver;
import com.renletix.tools.ConcurrentAsyncTask;

public class ControlBinder extends PropertyChangedNotifier implements
		PropertyChangedObserver {
	public View _control = null;
	protected ControlState _metadata = null;
	/**
	 * Handler whose thread runs every property-change update, so view changes happen on that
	 * thread rather than the notifier's.
	 */
	protected Handler _handler = null;

	public ControlBinder(Handler handler, View control, ControlState metadata) {
		_handler = handler;
		_control = control;
		_metadata = metadata;
		// Tagging both sides with this binder lets anchor2AbsoluteLayout reach the view from the
		// state alone, and lets unbind and rebind undo the link.
		_metadata.addObserver(this);
		_metadata.setTag(this);
		_control.setTag(this);

		// download background image
		downloadResources();

		// refresh only paints bitmaps already cached, so on a first bind the image appears later,
		// when the download's onPostExecute repaints.
		refresh();

		// INVISIBLE rather than GONE, so a hidden control still keeps its place in the layout.
		_control.setVisibility(_metadata.isVisible() ? View.VISIBLE
				: View.INVISIBLE);

		_control.setContentDescription(_metadata.getControlDescription());

		setFilterTouchesWhenObscured();
	}

	/**
	 * Runs the same steps as the three-argument constructor; the cache flag is not read.
	 */
	public ControlBinder(Handler handler, View control, ControlState metadata,
			boolean cache) {
		_handler = handler;
		_control = control;
		_metadata = metadata;
		_metadata.addObserver(this);
		_metadata.setTag(this);
		_control.setTag(this);

		// download background image
		downloadResources();

		refresh();

		_control.setVisibility(_metadata.isVisible() ? View.VISIBLE
				: View.INVISIBLE);

		_control.setContentDescription(_metadata.getControlDescription());

		setFilterTouchesWhenObscured();
	}

	public ControlBinder(Handler handler, View control, ControlState metadata,
			boolean cache, boolean download) {
		_handler = handler;
		_control = control;
		_metadata = metadata;
		_metadata.addObserver(this);
		_metadata.setTag(this);
		_control.setTag(this);

		// With download false, neither downloads nor refresh run, so the background stays
		// unpainted until a property change repaints it.
		if (download) {
			downloadResources();
			refresh();
		}

		_control.setVisibility(_metadata.isVisible() ? View.VISIBLE
				: View.INVISIBLE);
		_control.setContentDescription(_metadata.getControlDescription());

		setFilterTouchesWhenObscured();
	}

	public void clearFocus(boolean isScrolled) {

	}

	/**
	 * removeAllObservers drops every observer of the state, not only this binder, and the drawable
	 * callback is cleared before the view is released.
	 */
	public void unbind() {
		if (_control != null && _control.getBackground() != null) {
			_control.getBackground().setCallback(null);
		}

		if (_metadata != null) {
			_metadata.removeAllObservers();
			_metadata.setTag(null);
		}

		if (_control != null) {
			_control.setTag(null);
		}

		_control = null;
		_metadata = null;
		_handler = null;
	}

	// Walks up the parents until a "<TC " element; any parent marked V="0" is hidden
	public boolean isParentVisible(ElementState meta) {
		// Recursion stops at the top form or at an element whose string starts with "<TC ". The
		// hidden test needs a space on both sides of V="0".
		if (meta != null && meta.getParent() != null && !meta.toString().startsWith("<TC ")) {
			// For example, a parent whose string contains ` V="0" ` makes this return false at
			// once, without looking further up.
			if (meta.getParent().toString().indexOf(" V=\"0\" ") > -1)
				return false;

			return isParentVisible(meta.getParent());
		} else
			return true;
	}

	private void setFilterTouchesWhenObscured() {
		_control.setFilterTouchesWhenObscured(true);
		// swallow touches that arrive while the window is obscured
		_control.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the event, so the view's own touch and click handling
				// never runs while the obscured flag is set; otherwise false lets normal handling
				// go on.
				return ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) == MotionEvent.FLAG_WINDOW_IS_OBSCURED);

			}

		});
	}

	public void refresh() {
		// -1 means no color; as a side effect, opaque white, whose int value is 0xFFFFFFFF or -1,
		// is never applied here.
		int bg = _metadata.getBackgroundColor();
		if (bg != -1)
			_control.setBackgroundColor(bg);
		if (_metadata.isBackgroundImageDefined()) {
			// Only a bitmap already in the cache is used; if it is missing, the color set above
			// stays as the background.
			if (ResourceCache.get(_metadata.getBackgroundImagePath()) != null) {
				BitmapDrawable bitmap = new BitmapDrawable(
						ResourceCache.get(_metadata.getBackgroundImagePath()));
				_control.setBackgroundDrawable(bitmap);
			}
		}
	}

	public void refreshBackground() {
		int bg = _metadata.getBackgroundColor();
		if (bg != -1)
			_control.setBackgroundColor(bg);

		if (_metadata.isBackgroundImageDefined()) {
			if (ResourceCache.get(_metadata.getBackgroundImagePath()) != null) {
				BitmapDrawable bitmap = new BitmapDrawable(
						ResourceCache.get(_metadata.getBackgroundImagePath()));
				_control.setBackgroundDrawable(bitmap);
			}
		}

	}

	/**
	 * Only enabled state and visibility are reapplied from the new state; background and content
	 * description keep what the old state set.
	 */
	public void rebind(ControlState cs) {
		if (_metadata != null) {
			_metadata.removeAllObservers();
			_metadata.setTag(null);
		}
		_metadata = cs;
		_metadata.addObserver(this);
		_metadata.setTag(this);

		_control.setEnabled(cs.isEnabled());
		_control.setVisibility(cs.isVisible() ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void handlePropertyChanged(final PropertyChangedEvent e) {
		// Revision and LayoutRevision changes are dropped here, before anything is posted to the
		// handler.
		if (e.getData().toString().equalsIgnoreCase("Revision")
				|| e.getData().toString().equalsIgnoreCase("LayoutRevision"))
			return;

		try {
			_handler.post(new Runnable() {
				@Override
				public void run() {
					handlePropertyChangedInternal(e);
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	protected void handlePropertyChangedInternal(PropertyChangedEvent e) {
		try {
			downloadResources();

			// This check stands apart from the chain below, so a Visible change still reaches
			// refresh and the layout checks.
			if ("Visible".equals(e.getProperty())) {
				_control.setVisibility(_metadata.isVisible() ? View.VISIBLE
						: View.INVISIBLE);
			}
			if ("Enabled".equals(e.getProperty())) {
				_control.setEnabled(_metadata.isEnabled());
			} else if (e.getData().toString().equals("Top")) {
				anchor2AbsoluteLayout(_metadata);
			} else if (e.getData().toString().equals("Left")) {
				anchor2AbsoluteLayout(_metadata);
			} else if (e.getData().toString().equals("Width")) {
				anchor2AbsoluteLayout(_metadata);
			} else if (e.getData().toString().equals("Height")) {
				anchor2AbsoluteLayout(_metadata);
			}

			// Runs after every handled change, so a bitmap downloaded meanwhile is picked up here
			// as well.
			refresh();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void downloadResources() {
		// Any exception is printed and swallowed, so a failed download start never aborts binding
		// or an update.
		try {
			downloadBackgroundImage(getMetadata());
			downloadImage(getMetadata());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void downloadBackgroundImage(ElementState meta) {
		if (meta.isBackgroundImageDefined()) {
			// The cache is filled only when a download finishes, so calls made before then each
			// start another task for the same path.
			if (ResourceCache.get(meta.getBackgroundImagePath()) == null) {
				ConcurrentAsyncTask.execute(new BackgroundImageDownloadTask(),
						meta, meta.getBackgroundImagePath());
			}
		}
	}

	protected void downloadImage(ElementState meta) {
		if (meta.isImageDefined()) {
			if (ResourceCache.get(meta.getImagePath()) == null) {
				ConcurrentAsyncTask.execute(new ImageDownloadTask(), meta,
						meta.getImagePath());
			}
		}
	}

	protected boolean isContextMenuAvailable(ControlState metadata) {
		// 65536: right mouse click event
		return metadata.isCriticalEvent(65536);
	}

	public boolean isContextMenuAvailable() {
		return isContextMenuAvailable(_metadata);
	}

	/**
	 * Stores this binder as the context-menu invoker, then builds a right-button Click at X 0, Y 0
	 * and raises the pending events.
	 */
	public void invokeContextMenu() {
		Environment.setValue("context-menu-invoker", this);

		Event event = BindingManager.createEvent(getMetadata(), "Click", true);
		event.setProperty("BTN", "R");
		event.setProperty("X", "0");
		event.setProperty("Y", "0");
		BindingManager.raiseEvents();
	}

	public View getControl() {
		return _control;
	}

	public ControlState getMetadata() {
		return _metadata;
	}

	// alignment bits: 1 left, 2 center, 4 right, 8 top, 0x10 middle, 0x20 bottom
	public static int textAlignment2Gravity(int alignment) {
		// Example: alignment 0x11 (left plus middle) gives LEFT|CENTER_VERTICAL, while with RTL
		// true the left bit maps to RIGHT instead.
		int gravity = 0;
		boolean rtl = Environment.getValue("RTL", false);
		if ((alignment & 1) > 0) {
			gravity |= (rtl ? Gravity.RIGHT : Gravity.LEFT);
		}
		if ((alignment & 2) > 0) {
			gravity |= Gravity.CENTER_HORIZONTAL;
		}
		if ((alignment & 4) > 0) {
			gravity |= (!rtl ? Gravity.RIGHT : Gravity.LEFT);
		}
		if ((alignment & 8) > 0) {
			gravity |= Gravity.TOP;
		}
		if ((alignment & 0x10) > 0) {
			gravity |= Gravity.CENTER_VERTICAL;
		}
		if ((alignment & 0x20) > 0) {
			gravity |= Gravity.BOTTOM;
		}
		return gravity;
	}

	public void clearTextBox() {
	}

	@Override
	public String toString() {
		// Reads _metadata, so calling this after unbind throws.
		return String.format("[%s/%s/%s/%s]", getClass().getSimpleName(),
				_metadata.getName(), _metadata.getId(), _metadata.getText());
	}

	protected void anchor2AbsoluteLayout(ControlState metadata) {

		// A state with no binder tag is left as it is; otherwise the view is taken from that
		// binder.
		if (metadata.getTag() != null) {
			int width = metadata.getWidth();
			int height = metadata.getHeight();
			int x = metadata.getLeft();
			int y = metadata.getTop();

			View control = ((ControlBinder) metadata.getTag()).getControl();
			if (control instanceof ComboBoxBinder.ComboBox) {
				int comboHeight;

				// A positive combo box height overrides the control height; zero or less falls
				// back to getHeight().
				if (metadata.getComboBoxHeight() > 0) {
					comboHeight = metadata.getComboBoxHeight();
				} else {
					comboHeight = metadata.getHeight();
				}

				control.setLayoutParams(new AbsoluteLayout.LayoutParams(width,
						comboHeight, x, y));
			} else {
				control.setLayoutParams(new AbsoluteLayout.LayoutParams(width,
						height, x, y));
			}
		}
	}

	private class ImageDownloadTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			// params[0] is the state and params[1] is the path captured when the task was started.
			ElementState meta = (ElementState) params[0];
			Bitmap img = Util.downloadImage((String) params[1], 25000,
					new StringBuffer());
			if (img != null) {
				// The image is cached under the path it was downloaded for, even if meta names
				// another one by now.
				ResourceCache.put((String) params[1], img);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the UI thread even when the download failed, in which case refresh finds
			// nothing new in the cache.
			refresh();
		}

	}

	private class BackgroundImageDownloadTask extends
			AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			// Same download and cache step as ImageDownloadTask, keyed by the path passed in at
			// start.
			ElementState meta = (ElementState) params[0];
			Bitmap img = Util.downloadImage((String) params[1], 25000,
					new StringBuffer());
			if (img != null) {
				ResourceCache.put((String) params[1], img);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Repaints through refreshBackground, which applies the color and the cached
			// background bitmap.
			refreshBackground();
		}
	}

}
