package com.renletix.ui.custom.sidepoppanel;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.renletix.log.Logger;
import com.renletix.state.ControlState;
import com.renletix.ui.ControlBinder;
import com.renletix.ui.PanelBinder;

/**
 * This custom control simulates a Slide Panel like the one available on the
 * desktop applications.
 * 
 * The XML build should be the following:
 * 
 * <PAL TY="NEW" CID="1" D="Host" TYPE="CISC.UI.SidePopPanel" >
 * <PROP A="RP" V="Slide" />
 *  <PROP A="PO" V="0,0" /> 
 *  <PROP A="D" V="Host" />
 *   </PAL>
 * 
 */
public class SidePopPanelBinder extends PanelBinder {

	/**
	 * Right is 0, the same value "type" starts with, so a panel whose type was never read slides
	 * as a right panel.
	 */
	public final static int SIDE_POP_PANEL_TYPE_LEFT = 1;

	public final static int SIDE_POP_PANEL_TYPE_RIGHT = 0;

	public final static int SIDE_POP_PANEL_TYPE_TOP = 2;

	public final static int SIDE_POP_PANEL_TYPE_BOTTOM = 3;

	/**
	 * Flag to indicate whether the panel is opened or not.
	 */
	private boolean isOpened = false;

	/**
	 * Type of this panel..<br>
	 * Can be:<br>
	 * 1 = Left<br>
	 * 0 = Right<br>
	 * 2 = Top<br>
	 * 3 = Bottom<br>
	 */
	private int type = 0;

	/**
	 * Amount of pixels needed to slide this panel.
	 */
	private int slideDist = 0;

	/**
	 * Constructor
	 * @param handler
	 * @param context
	 * @param metadata
	 */
	public SidePopPanelBinder(Handler handler, Context context,
			ControlState metadata) {
		super(handler, context, metadata);
		// The reads happen in order, so an exception leaves the later fields at their defaults. If
		// the open flag fails to read, the panel stays closed, slides right and moves 0 pixels.
		try {
			this.isOpened = metadata.isSidePopPanelOpen();
			if (Logger.isDebug)
				Logger.printOut("Jorim: SidePopPanelBinder---> isOpened: "
						+ isOpened);
			this.type = metadata.getSidePopPanelType();
			if (Logger.isDebug)
				Logger
						.printOut("Jorim: SidePopPanelBinder---> type: "
								+ type);
			this.slideDist = metadata.getSidePopPanelSlideDist();
			if (Logger.isDebug)
				Logger.printOut("Jorim: SidePopPanelBinder---> slideDist: "
						+ slideDist);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Slides the current panel.
	 */
	public void onSlide() {
		try {
			if (Logger.isDebug)
				Logger
						.printOut("Jorim: SidePopPanelBinder.onSlide()---> Called");
			View control = ((ControlBinder) _metadata.getTag()).getControl();
			// Every position is computed from the metadata's left and top, so repeated toggles
			// never add up offsets. For example, a right panel at left 300 with slideDist 200
			// opens at left 100 and closes back at 300.
			if (!isOpened) {
				isOpened = true;
				switch (type) {
				case SIDE_POP_PANEL_TYPE_RIGHT:
					control.setLayoutParams(new AbsoluteLayout.LayoutParams(
							_metadata.getWidth(), _metadata.getHeight(),
							_metadata.getLeft() - this.slideDist, _metadata
									.getTop()));
					break;
				case SIDE_POP_PANEL_TYPE_LEFT:
					control.setLayoutParams(new AbsoluteLayout.LayoutParams(
							_metadata.getWidth(), _metadata.getHeight(),
							_metadata.getLeft() + this.slideDist, _metadata
									.getTop()));
					break;
				case SIDE_POP_PANEL_TYPE_TOP:
					control.setLayoutParams(new AbsoluteLayout.LayoutParams(
							_metadata.getWidth(), _metadata.getHeight(),
							_metadata.getLeft(), _metadata.getTop()
									+ this.slideDist));
					break;
				case SIDE_POP_PANEL_TYPE_BOTTOM:
					control.setLayoutParams(new AbsoluteLayout.LayoutParams(
							_metadata.getWidth(), _metadata.getHeight(),
							_metadata.getLeft(), _metadata.getTop()
									- this.slideDist));
					break;
				// An unknown type still flips isOpened without moving the panel, so the next call
				// only resets it.
				default:

				}
			} else {
				isOpened = false;
				control.setLayoutParams(new AbsoluteLayout.LayoutParams(
						_metadata.getWidth(), _metadata.getHeight(), _metadata
								.getLeft(), _metadata.getTop()));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
