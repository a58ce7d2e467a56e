/*
 * A vertical LinearLayout row with a title area on top and an extended area below it. setUpLayout
 * puts one view into each area. setOpened expands or collapses the extended area through
 * AnimUtils. The two-bitmap overload also recolours any TextView tagged "TitleLabel" and swaps the
 * title view's background. The extended area starts GONE, so until setOpened(true) is called only
 * the title shows; isOpened holds the last requested state and listIndex is assigned by the owning
 * list.
 */
package com.renletix.ui.custom.newexpandable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renletix.hbusiness.ActivityBase;

public class ExpandableRow extends LinearLayout
{

	public boolean isOpened;
	public int listIndex;
    LinearLayout titleLayout;
    LinearLayout extendedLayout;
	
	public ExpandableRow(Context c)
	{
		super(c);
		this.setOrientation(VERTICAL);
		
		this.titleLayout = new LinearLayout(c);
		this.extendedLayout = new LinearLayout(c);
		
		// Views inside the title area cannot take focus, so focus stays on the title container
		// rather than on its children.
		this.titleLayout.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		
		this.addView(this.titleLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		this.addView(this.extendedLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// Rows start collapsed, so isOpened's default of false matches what is on screen.
		this.extendedLayout.setVisibility(GONE);
	}

	public View getTitleView()
	{
		return this.titleLayout;
	}
	
	public void setUpLayout(View title_view, View ext_view)
	{
		// The "Title" tag is what setOpened looks up to swap the background; a title view added
		// any other way keeps its background.
		title_view.setTag("Title");
		this.titleLayout.addView(title_view);
		this.extendedLayout.addView(ext_view);

	}
	
	public void setOpened(boolean opened, final Bitmap imageOpen, final Bitmap imageClose)
	{
		this.isOpened = opened;
		if(this.isOpened)
		{
			// The title is searched for only in the title area, but the label is searched for in
			// the whole row, extended area included.
			final View titleView = this.titleLayout.findViewWithTag("Title");
			TextView label = (TextView)this.findViewWithTag("TitleLabel");
			if(label!=null)
				label.setTextColor(Color.argb(255, 205, 33, 46));
			if(titleView!=null)
				titleView.post(new Runnable() { public void run() {if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {titleView.setBackground(new BitmapDrawable(ActivityBase.getInstance().getResources(), imageOpen));} else {titleView.setBackgroundDrawable(new BitmapDrawable(imageOpen));}}});
			AnimUtils.expand(this.extendedLayout);
		}
		else
		{
			final View titleView = this.titleLayout.findViewWithTag("Title");
			TextView label = (TextView)this.findViewWithTag("TitleLabel");
			if(label!=null)
				label.setTextColor(Color.argb(255, 17, 17, 17));
			if(titleView!=null)
				titleView.post(new Runnable() { public void run() {if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {titleView.setBackground(new BitmapDrawable(ActivityBase.getInstance().getResources(), imageClose));} else {titleView.setBackgroundDrawable(new BitmapDrawable(imageClose));}}});
			AnimUtils.collapse(this.extendedLayout);
		}
	}
	
	/**
	 * Only animates the extended area; the label colour and title background are left as they
	 * were.
	 */
	public void setOpened(boolean opened)
	{
		this.isOpened = opened;
		if (this.isOpened)
		{
			AnimUtils.expand(this.extendedLayout);
		}
		else
		{
			AnimUtils.collapse(this.extendedLayout);
		}
	}

}
