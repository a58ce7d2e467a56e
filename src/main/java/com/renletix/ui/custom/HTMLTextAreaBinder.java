/*
 * Shows HTML fetched from the control's source URL inside a scroll view and, as the reader scrolls
 * down, enables a check box named in the control's button command. The constructor resolves the
 * URL through the Session and loads the text into a disabled, transparent WebView. That WebView
 * sits inside an ObservableScrollView placed at the metadata's bounds, and the constructor also
 * parses the command into bindIdListToEnable. onScrollChanged records the offset and calls
 * checkIsRead on each downward scroll, which looks up the first listed id and enables its
 * CheckBoxBinder.
 */
package com.renletix.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.renletix.common.Util;
import com.renletix.state.ComponentState;
import com.renletix.state.ControlState;
import com.renletix.state.Session;
import com.renletix.ui.CheckBoxBinder;
import com.renletix.ui.ControlBinder;
import com.renletix.ui.custom.observablescrollview.ObservableScrollView;
import com.renletix.ui.custom.observablescrollview.ScrollViewListener;

public class HTMLTextAreaBinder extends ControlBinder implements
		ScrollViewListener {

	/**
	 * Style block that loads Arial and Arial Bold from the app's assets as MyFont1 and MyFont2,
	 * used for body text and bold text respectively.
	 */
	public static final String HTML_FOR_CUSTOM_FONT = "<style type=\"text/css\"> \n"
			+ "   @font-face { \n"
			+ "   font-family: MyFont1; \n"
			+ "   src: url(\"file:///android_asset/Arial.ttf\") \n"
			+ "   } \n"
			+ "   @font-face { \n"
			+ "   font-family: MyFont2; \n"
			+ "   src: url(\"file:///android_asset/ArialBold.ttf\") \n"
			+ "   } \n"
			+ "   body { \n"
			+ "       font-family: MyFont1; \n"
			+ "       font-size: medium; \n"
			+ "   } \n"
			+ "   b { \n"
			+ "       font-family: MyFont2; \n" + "   } \n" + "  </style> \n";

	/**
	 * Returns data with the same style block as HTML_FOR_CUSTOM_FONT placed in front of it.
	 */
	public static String AddCutomFontHtml(String data) {
		return "<style type=\"text/css\"> \n"
				+ "   @font-face { \n"
				+ "   font-family: MyFont1; \n"
				+ "   src: url(\"file:///android_asset/Arial.ttf\") \n"
				+ "   } \n"
				+ "   @font-face { \n"
				+ "   font-family: MyFont2; \n"
				+ "   src: url(\"file:///android_asset/ArialBold.ttf\") \n"
				+ "   } \n"
				+ "   body { \n"
				+ "       font-family: MyFont1; \n"
				+ "       font-size: medium; \n"
				+ "   } \n"
				+ "   b { \n"
				+ "       font-family: MyFont2; \n"
				+ "   } \n"
				+ "  </style> \n" + data;
	}

	/**
	 * Latest vertical scroll offset, updated on every scroll change.
	 */
	public int mScrollY = 0;
	private final static int HTML_AGREEMENT_SCROLL_HEIGHT_HVGA = 7000;
	private final static int HTML_AGREEMENT_SCROLL_HEIGHT_WXGA = 1300;
	private final static int HTML_AGREEMENT_SCROLL_HEIGHT_WQVGA = 11000;
	private final static int HTML_AGREEMENT_SCROLL_HEIGHT_WQVGA854 = 10000;
	private final static int HTML_AGREEMENT_SCROLL_HEIGHT_WQVGA1024 = 8000;
	private final static int HTML_AGREEMENT_SCROLL_HEIGHT_QHD = 9000;
	
	/**
	 * Ids parsed from the button command. It stays null when there is no enablebutton_ command,
	 * which makes checkIsRead return at once.
	 */
	private String[] bindIdListToEnable = null;

	public HTMLTextAreaBinder(Handler handler, Context context,
			ControlState metadata, boolean ap_hight_enable) {
		super(handler, new ObservableScrollView(context), metadata);
		_metadata = metadata;
		String sourse = metadata.getSource();

		String URL = Session.getInstance().getURL(sourse);

		try {
			WebView wv = new WebView(context);
			wv.setBackgroundColor(Color.TRANSPARENT);
			wv.setEnabled(false);
			// The text is fetched inside the constructor and loaded as UTF-8 HTML with a null base
			// URL.
			String outputStr = Util.getTextFromURL(URL);

			wv.loadDataWithBaseURL(null, outputStr, "text/html", "UTF-8", null);

			getControl()
					.setLayoutParams(new AbsoluteLayout.LayoutParams(
							getMetadata().getWidth(), getMetadata().getHeight(),
							getMetadata().getLeft(), getMetadata().getTop()));

			getControl()
					.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);

			FrameLayout.LayoutParams FrameLayoutLP= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

			((ObservableScrollView) getControl()).addView(wv, FrameLayoutLP);

			((ObservableScrollView) getControl())
					.setScrollViewListener(this);

			// a button command of the form "enablebutton_<id>#..." names the check box to enable
			if (getMetadata().getButtonCommand() != null
					&& getMetadata().getButtonCommand().trim().length() > 0) {
				String txtCommand = getMetadata().getButtonCommand();
				// The prefix check ignores case. Only the text between the first and second
				// underscore is kept: 'enablebutton_chk7#x' passes 'chk7#x' to Util.split with
				// '#', while 'enablebutton_a_b' keeps only 'a'.
				if (txtCommand.toLowerCase().startsWith("enablebutton_")) {
					bindIdListToEnable = Util.split(txtCommand.split("_")[1], "#");
				} else {
					bindIdListToEnable = null;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		// y is the current scroll position
		mScrollY = scrollView.getScrollY();
		// checkIsRead runs only when the new y is greater than the old y, as the reader scrolls down.
		if (y > oldy) {
			// Every downward scroll, however small, enables the box again; nothing here ever
			// disables it.
			checkIsRead();
		}

	}

	public void checkIsRead() {
		try {
			if (bindIdListToEnable==null || bindIdListToEnable.length < 1)
				return;
			// Only the first id is used. Any exception from the lookup or from reading its tag is
			// printed and ignored.
			ComponentState meta = Session.getInstance().getStateById(bindIdListToEnable[0]); // Check Box to Enable
			// Only a tag that is a CheckBoxBinder is enabled; a tag of any other type is left
			// alone.
			if (meta.getTag() instanceof CheckBoxBinder) { 
				((CheckBoxBinder) meta.getTag()).setMeEnabled(true);
				}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
