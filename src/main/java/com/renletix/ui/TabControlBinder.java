/*
 * Shows one tab page at a time inside an absolute layout. Only the child page whose id matches the
 * SE attribute is built, and a Selected change builds the page named by SE again. Property changes
 * are posted to the handler's thread, and each one also hides the soft keyboard. Showing a page
 * reloads the static options menu list from that page's IMMenu text, so getOptions reflects the
 * page most recently set.
 */
package com.renletix.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

import com.renletix.app.App;
import com.renletix.common.Environment;
import com.renletix.hbusiness.ActivityBase;
import com.renletix.state.ControlState;
import com.renletix.state.PropertyChangedEvent;

import java.util.StringTokenizer;
import java.util.Vector;

public class TabControlBinder extends ContainerBinder {
	/**
	 * Shared by all instances; cleared and refilled on every tab switch.
	 */
	private static Vector<OptionsMenuItem> _options = new Vector<OptionsMenuItem>();

	public static Vector<OptionsMenuItem> getOptions() {
		return _options;
	}

	public TabControlBinder(Handler handler, Context context, ControlState metadata) {
		super(handler, new AbsoluteLayout(context), metadata);
		int lw = metadata.getWidth();
		int lh = metadata.getHeight();

		int left = metadata.getLeft();
		int top = metadata.getTop();

		// The cast requires metadata's tag to hold a ControlBinder once the super constructor has
		// run.
		View control = ((ControlBinder) metadata.getTag()).getControl();
		control.setLayoutParams(new AbsoluteLayout.LayoutParams(lw, lh, left, top));
	}

	@Override
	protected void addControl(ControlState metadata) {

		// Children whose text form does not start with "<TP " are ignored here, so only tab pages
		// are created.
		if (metadata.toString().startsWith("<TP ")) {
			if (metadata.getId().equals(getMetadata().getAttribute("SE"))) {// only the selected tab page is created
				ControlBinder c = BindingManager.createControl(getControl().getContext(), metadata);
				if (c != null) {
					if (c instanceof TabPageBinder) {
						if (metadata.getId().equals(getMetadata().getAttribute("SE"))) {
							setTab((TabPageBinder) c);
						}
					}
				}
			}
		}
	}

	@Override
	public void handlePropertyChanged(final PropertyChangedEvent e) {
		// With no handler the change is dropped; otherwise the work runs later on the handler's
		// thread.
		if (_handler != null) {
			try {
				_handler.post(new Runnable() {
					public void run() {
						handlePropertyChangedInternal(e);
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	protected void handlePropertyChangedInternal(PropertyChangedEvent e) {
		super.handlePropertyChangedInternal(e);
		if (e.getProperty().equalsIgnoreCase("Selected")) {
			// With view switch animation on, only the restore-ui flag is set and the page is not
			// swapped here. Otherwise the page named by SE is created and shown at once.
			boolean isAnimationEnabled = Environment.getValue("view_switch_animation", false);

			if (isAnimationEnabled) {
				Environment.setValue("restore-ui", true);
			} else {
				TabPageBinder page = (TabPageBinder) BindingManager.createControl(getControl().getContext(),
						(ControlState) BindingManager.getStateById(getMetadata().getAttribute("SE")));
				setTab(page);
			}
		}

		try {
			// The keyboard is hidden for every property, not only Selected: first from the
			// activity's focused view, then from the current text box binder.
			if (ActivityBase.getInstance().getCurrentFocus() != null) {
				InputMethodManager imm = (InputMethodManager) ActivityBase.getInstance().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(ActivityBase.getInstance().getCurrentFocus().getWindowToken(),
						InputMethodManager.RESULT_UNCHANGED_SHOWN);
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}

		if (App.currentTBBinder != null) {
			EditText et = (EditText) App.currentTBBinder.getControl();
			try {
				InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
			} catch (Exception eee) {
				eee.printStackTrace();
			}
		}
	}

	private void setTab(TabPageBinder page) {
		String optionsMenuText = page.getMetadata().getIMMenu();
		// The list is cleared before parsing so entries from the previous page do not remain.
		_options.clear();
		// IMMenu holds ";"-separated entries of "id,text,icon". For example,
		// "1,Refresh,ic_a;2,Help,ic_b" gives two items. An entry without its icon gets the
		// empty icon name.
		StringTokenizer subs = new StringTokenizer(optionsMenuText, ";");
		while (subs.hasMoreElements()) {
			String next_line = subs.nextToken();
			StringTokenizer subsLine = new StringTokenizer(next_line, ",");
			// Each entry needs at least an id and a text; an entry with fewer fields makes
			// nextToken throw NoSuchElementException.
			String id = subsLine.nextToken();
			String text = subsLine.nextToken();
			String icon = subsLine.hasMoreTokens() ? subsLine.nextToken() : "";
			OptionsMenuItem option = new OptionsMenuItem(text, id, icon);
			_options.add(option);
		}
		page.addObserver(this);
		// Any page view shown before is removed, so the container holds only this page.
		getContainer().removeAllViews();
		getContainer().addView(page.getControl());
		page.refresh();
	}

}
