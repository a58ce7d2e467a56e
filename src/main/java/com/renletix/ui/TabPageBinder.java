/*
 * Tab page panel that applies the state's HTML style background colour when one is given, and
 * reports whether its LO attribute is "1".
 */
package com.renletix.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;

import com.renletix.log.Logger;
import com.renletix.state.ControlState;

public class TabPageBinder extends FlowLayoutPanelBinder {
	public TabPageBinder(Handler handler, Context context, ControlState metadata) {
		super(handler, context, metadata);
		try {
			String colorName = metadata.getHTMLStyleBackgroundColor();
			if (colorName != null) {
				// A colour that cannot be parsed is caught and logged, and the default background
				// is kept.
				_control.setBackgroundColor(Color.parseColor(colorName));
			}

		} catch (Exception e) {
			Logger.log("error setting background color in TabPageBinder:" + e.getMessage());
		}
	}

	
	public boolean isLoaded(){
		return _metadata.getAttribute("LO").equals("1");
	}

}
