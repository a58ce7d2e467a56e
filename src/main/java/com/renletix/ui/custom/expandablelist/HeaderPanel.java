package com.renletix.ui.custom.expandablelist;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The group row of the expandable list: a horizontal layout holding the header panel. The caller
 * detaches the header from any earlier parent first.
 */
public class HeaderPanel extends LinearLayout
{
	public HeaderPanel(Context context, View header)
	{
		super(context);

		this.setOrientation(LinearLayout.HORIZONTAL);

		addView(header);
	}
}
