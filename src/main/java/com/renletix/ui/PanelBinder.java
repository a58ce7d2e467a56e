/*
 * Extends the flow-layout panel with an HTML-style background color and with property-change
 * handling that depends on whether the panel lives inside a vertical scroll panel. Either parent
 * reference, set from outside, redirects a Controls change into rebuilding that parent. The panel
 * command cls makes a rebuild start from an empty container.
 */
package com.renletix.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.ViewGroup;

import com.renletix.hbusiness.ActivityBase;
import com.renletix.state.ControlState;
import com.renletix.state.PropertyChangedEvent;

public class PanelBinder extends FlowLayoutPanelBinder {	


	public PanelBinder(Handler handler, Context context, ControlState metadata) {
		super(handler, context, metadata);
		//set _control view background color
		try
		{
			String colorName = metadata.getHTMLStyleBackgroundColor(); 
			// A color string that Color.parseColor cannot read throws, and the exception is
			// swallowed, leaving the default background.
			if(colorName!=null)
				_control.setBackgroundColor(Color.parseColor(colorName));
		}catch (Exception e) {
			
		}
	}
	
	public PanelBinder(Handler handler, Context context, ControlState metadata, boolean isclickable) {
		super(handler, context, metadata, isclickable);
		
		try
		{
			String colorName = metadata.getHTMLStyleBackgroundColor(); 
			if(colorName!=null)
				_control.setBackgroundColor(Color.parseColor(colorName));
		}catch (Exception e) {
			
		}
	}
	
	public PanelBinder(Handler handler, ViewGroup container, ControlState metadata, boolean isclickable, boolean isDownloadbackground) {
		super(handler, container, metadata, isclickable, isDownloadbackground);
	}


	/**
	 * Set through setVerticalScrollPanel; a Controls change reinits parentVsp in the second branch
	 * below only when this is true.
	 */
	boolean isVerticalScrollPanel = false;

	public void setVerticalScrollPanel(boolean verticalScrollPanel) {
		isVerticalScrollPanel = verticalScrollPanel;
	}
	public VerticalScrollPanelBinder parentVsp = null;
	public VerticalTablePanelBinder parentVspNew = null;
	
	@Override
	protected void handlePropertyChangedInternal(PropertyChangedEvent e)
	{	
		// Changes are applied only while the parent chain is visible and this view belongs to the
		// current activity; otherwise they are dropped.
		if (isParentVisible(_metadata.getParent()) && ActivityBase._this == this._control.getContext())
		{
			if ("Controls".equals(e.getProperty()) && (parentVspNew != null))
			{
				// Under parentVspNew the panel's own content is not rebuilt here. The parent is
				// told which panel changed and refreshes its content.
				parentVspNew.scrolledPanel = this;
				parentVspNew.refreshContent();
			}
			
			//for vs panel child
			//need to re-init vs panel
			else if ("Controls".equals(e.getProperty()) && isVerticalScrollPanel && (parentVsp != null))
			{
				super.handlePropertyChangedInternal(e);
				parentVsp.reinit();

				parentVsp.refreshBackground();
			}
			else if ("Controls".equals(e.getProperty()))
			{
				if("cls".equalsIgnoreCase(getMetadata().getPanelCommand()))
				{
					getContainer().removeAllViews();
				}
				super.handlePropertyChangedInternal(e);
				
				refreshBackground();
			}
			
			//for supporting PanelCommand = "cls"
			if (getMetadata().getPanelCommand() != null && getMetadata().getPanelCommand().equalsIgnoreCase("cls"))
			{
				// With cls and parentVsp set, the parent's whole container is cleared and the
				// panel rebuilt for any property. A Controls change, already rebuilt above, is
				// thus rebuilt again here.
				if (parentVsp != null)
				{
					parentVsp.getContainer().removeAllViews();
					super.handlePropertyChangedInternal(e);

					parentVsp.reinit();
					
					parentVsp.refreshBackground();
				}
				// a Controls change was already rebuilt above
				else  if (parentVspNew == null && !"Controls".equals(e.getProperty()))
				{
					getContainer().removeAllViews();
					super.handlePropertyChangedInternal(e);

					refreshBackground();
				}
				
			}
			else
				if ("Left".equals(e.getProperty())) //for parent vsPanel, the panel can not move horizontally
					anchor2AbsoluteLayout(_metadata);
				else if (!"Controls".equals(e.getProperty())) // a Controls change was handled above
					super.handlePropertyChangedInternal(e);
					
		}
	}
}
