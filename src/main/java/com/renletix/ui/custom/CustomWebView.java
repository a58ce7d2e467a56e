package com.renletix.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that reports its content height in pixels, so it can be compared with getHeight().
 */
public class CustomWebView extends WebView
{
	public CustomWebView(Context context)
	{
		super(context);
	}

	/**
	 * Used when inflated from R.layout.custom_web_view.
	 */
	public CustomWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * getContentHeight is in CSS pixels; the vertical scroll range is the scaled content height in
	 * screen pixels.
	 */
	public int getContentH()
	{
		return computeVerticalScrollRange();
	}
}
