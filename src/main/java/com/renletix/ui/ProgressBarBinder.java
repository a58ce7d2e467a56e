/*
 * Shows the control's percent value on a horizontal progress bar, set from the metadata each time
 * refresh runs.
 */
package com.renletix.ui;

import android.content.Context;
import android.os.Handler;
import android.widget.ProgressBar;

import com.renletix.state.ControlState;

class ProgressBarBinder extends ControlBinder {

	public ProgressBarBinder(Handler handler, Context context, ControlState metadata) {
		super(handler, new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal), metadata);
	}

	public void refresh() {
		super.refresh();
		
		ProgressBar view = (ProgressBar)getControl();
		
		view.setPadding(0, 5, 0, 5);
		view.setIndeterminate(false);
		view.setMax(100);
		// With max 100 the progress equals the percent itself; for example, 42 gives 42 of 100.
		view.setProgress(getMetadata().getPercent() * view.getMax()/100);
	}

}
