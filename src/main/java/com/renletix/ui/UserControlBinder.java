/*
 * Lays out a user control as a panel without padding. After PanelBinder sets it up, the binder
 * stored in the metadata's tag has its view positioned at the metadata's absolute bounds.
 */
package com.renletix.ui;

import android.content.Context;
import android.os.Handler;
import android.widget.AbsoluteLayout;

import com.renletix.state.ControlState;

/**
 * UserControlBinder binds a user control as a panel without padding.<br></br>
 */
class UserControlBinder extends PanelBinder {

	public UserControlBinder(Handler handler, Context context,
			final ControlState metadata) {
		super(handler, context, metadata);

		int width = metadata.getWidth();
		int height = metadata.getHeight();
		int top = metadata.getTop();
		int left = metadata.getLeft();
		((ControlBinder)metadata.getTag()).getControl().setLayoutParams(
				new AbsoluteLayout.LayoutParams(width,
						height, left, top));
		// Zero padding puts children at the container's origin.
		getContainer().setPadding(0, 0, 0, 0);
	}
}
