/*
 * Hosts a PieBaseView inside a LinearLayout, sized from the metadata's width and height and
 * centred horizontally. Hidden controls get only the empty container. unbind detaches observers
 * and tags, clears the graph, and drops the binder's references.
 */
package com.renletix.ui.custom.pie;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.renletix.log.Logger;
import com.renletix.state.ControlState;
import com.renletix.ui.ContainerBinder;

public class PieBinder extends ContainerBinder {
	PieBaseView pieBaseView;

	/**
	 * Afterwards _control, _metadata and _handler are null, so this binder cannot be bound again.
	 */
	public void unbind(){
		if (_metadata != null){
			_metadata.removeAllObservers();
			_metadata.setTag(null);
		}
		if (_control != null){
			_control.setTag(null);
		}
		
		if (pieBaseView != null){
			pieBaseView.cleanGraph();
		}
		
		_control = null;
		_metadata = null;
		_handler = null;
	}
	
	public PieBinder(Handler nHandler, Context context, ControlState metadata) {
		super(nHandler, new  LinearLayout(context),metadata);
		
		// A hidden control keeps an empty LinearLayout, and pieBaseView stays null, which unbind
		// allows for.
		if ( !this._metadata.isVisible() || !isParentVisible(_metadata.getParent()) )
		{
			return;
		}
		
		
		if(Logger.isDebug){
			Logger.printOut("Dev: PieBinder.init()--->");
		}
		
		pieBaseView = new PieBaseView(context, metadata);
		
		// Used directly as layout parameters, so pixel sizes apply and -1 or -2 would act as
		// MATCH_PARENT or WRAP_CONTENT.
		int width = metadata.getWidth();
		int height = metadata.getHeight();
		if(Logger.isDebug){
			System.out.println("Dev: Pie Chart Base --> Height: " + height);
		}
		if(Logger.isDebug){
			System.out.println("Dev: Pie Chart Base --> Width: " + width);
		}
		((LinearLayout)getControl()).addView(pieBaseView, new LinearLayout.LayoutParams(width, height));
		((LinearLayout)getControl()).setGravity(Gravity.CENTER_HORIZONTAL);
		if(Logger.isDebug){
			Logger.printOut("Dev: PieBinder.init()---> Finished");
		}
	}
}
