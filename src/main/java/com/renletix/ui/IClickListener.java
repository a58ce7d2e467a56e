/*
 * A click target that exposes its view and receives a no-argument click callback.
 */
package com.renletix.ui;

import android.view.View;

public interface IClickListener {
	 View getControl();
     void onClick();
}
