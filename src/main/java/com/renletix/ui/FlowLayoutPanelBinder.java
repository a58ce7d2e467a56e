/*
 * Binds a flow-layout panel to an AbsoluteLayout view through the ContainerBinder base. The
 * five-argument constructor also builds a LinearLayout and sets its orientation and gravity from
 * the metadata's flow direction. The shorter constructors skip that setup, and one of them takes
 * an existing ViewGroup instead of creating an AbsoluteLayout.
 */
package com.renletix.ui;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.renletix.common.Environment;
import com.renletix.state.ComponentState;
import com.renletix.state.ControlState;

/**
 * Container whose view is an AbsoluteLayout. Every added child is also passed to
 * anchor2AbsoluteLayout, after the base class has handled it.
 */
class FlowLayoutPanelBinder extends ContainerBinder 
{	
	/**
	 * Initializes a new instance of the {@link FlowLayoutPanelBinder} class.
	 */
	public FlowLayoutPanelBinder(Handler guiThreadHandler, Context context, ControlState metadata, boolean isclickable, boolean isDownloadbackground)
	{
		// The view given to the base is a new AbsoluteLayout built from the given context, and the
		// two flags are passed straight through.
		super(guiThreadHandler, new AbsoluteLayout(context), metadata,isclickable,isDownloadbackground);
		LinearLayout linearLayout=new LinearLayout(context);
		// The LinearLayout fills its parent in both directions, and its zero weight means it takes
		// no share of leftover space in a weighted parent.
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 0.0F));
		// This centre gravity is replaced by the setGravity call after the second switch, which
		// runs on every path.
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);  
		
		// flow directions 1 and 3 lay the children out horizontally
		switch(metadata.getFlowDirection())
		{
			case ComponentState.FLOW_DIRECTION_LEFT2RIGHT:
			case ComponentState.FLOW_DIRECTION_RIGHT2LEFT:
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				break;
			// Top-to-bottom, bottom-to-top and any unknown direction all stack vertically.
			default:
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				break;
		}
		
		// Children gather at the side where the flow starts. For the two vertical flows, the RTL
		// environment value chooses whether they sit on the right or the left.
		int gravity;
		switch (metadata.getFlowDirection())
		{
			case ComponentState.FLOW_DIRECTION_LEFT2RIGHT:
				gravity = Gravity.LEFT;
				break;
			case ComponentState.FLOW_DIRECTION_TOP2BOTTOM:
				gravity = (Environment.getValue("RTL", false) ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP;
				break;
			case ComponentState.FLOW_DIRECTION_RIGHT2LEFT:
				gravity = Gravity.RIGHT;
				break;
			case ComponentState.FLOW_DIRECTION_BOTTOM2TOP:
				gravity = (Environment.getValue("RTL", false) ? Gravity.RIGHT : Gravity.LEFT) | Gravity.BOTTOM;
				break;
			// An unknown direction gets the same gravity as top-to-bottom.
			default:
				gravity = (Environment.getValue("RTL", false) ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP;
				break;
		}        
		linearLayout.setGravity(gravity);
	}
	
	/**
	 * Builds only the AbsoluteLayout view and skips the flow-direction LinearLayout, leaving the
	 * clickable and background flags to the base constructor's three-argument form.
	 */
	public FlowLayoutPanelBinder(Handler guiThreadHandler, Context context, ControlState metadata)
	{
		super(guiThreadHandler, new AbsoluteLayout(context), metadata);
	}
	public FlowLayoutPanelBinder(Handler guiThreadHandler, Context context, ControlState metadata, boolean isclickable)
	{
		super(guiThreadHandler, new AbsoluteLayout(context), metadata,isclickable);
	}
	/**
	 * Uses the given ViewGroup as the view, so no AbsoluteLayout is created and no flow-direction
	 * setup runs.
	 */
	public FlowLayoutPanelBinder(Handler guiThreadHandler, ViewGroup control, ControlState metadata, boolean isclickable, boolean isDownloadbackground)
	{
		super(guiThreadHandler, control, metadata,isclickable,isDownloadbackground);
	}	
    
    @Override
    protected void addControl(ControlState metadata)
    {  
    	super.addControl(metadata);
    	anchor2AbsoluteLayout(metadata);
    }
    
    
	
}
