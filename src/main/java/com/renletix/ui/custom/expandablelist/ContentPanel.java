/*
 * Wraps a given view in a horizontal row whose frame layers that view under a chupchik image,
 * padded from the left so the image lands near the screen's right edge.
 */
package com.renletix.ui.custom.expandablelist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renletix.app.App;
import com.renletix.hbusiness.R;

public class ContentPanel extends LinearLayout
{
	private Context _context;
	
	public ContentPanel(Context context, View panel)
	{
		super(context);

		_context = context;
		
		this.setOrientation(LinearLayout.HORIZONTAL);

		// A view can have only one parent, and adding it to the frame while it is still attached
		// elsewhere would throw.
		if (panel.getParent() != null)
		{
			((ViewGroup)panel.getParent()).removeView(panel);
		}
		
		ImageView chupchikView = new ImageView(_context);
		chupchikView.setImageResource(R.drawable.chupchik);
		
		FrameLayout fl = new FrameLayout(_context);
		
		int left;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		Bitmap chupchikBmp = BitmapFactory.decodeResource(getResources(), R.drawable.chupchik, options);
		// Example: a screen width of 480 and an image 20 px wide give a padding of 450, so the
		// image ends 10 px short of the right edge.
		left = App.screenWidth - chupchikBmp.getWidth() - 10;
		
		chupchikView.setPadding(left, 0, 0, 0);
		
		fl.addView(panel);
        fl.addView(chupchikView);
		
		addView(fl);
	}
}
