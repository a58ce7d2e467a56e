/*
 * Binds a metadata control to an ExpandableListView inside a horizontally centred LinearLayout.
 * The list is built only when the parent is visible and the current activity is the view's
 * context. It is fed by ExpandableListAdapter and rebuilt whenever the Controls property changes.
 * expandGroupIndex gives accordion behaviour and reports each newly opened index through a text
 * box found by bind id.
 */
package com.renletix.ui.custom.expandablelist;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.renletix.hbusiness.ActivityBase;
import com.renletix.state.ComponentState;
import com.renletix.state.ControlState;
import com.renletix.state.PropertyChangedEvent;
import com.renletix.ui.BindingManager;
import com.renletix.ui.ControlBinder;
import com.renletix.ui.TextBoxBinder;

import java.util.ArrayList;

public class ExpandableListBinder extends ControlBinder
{
	Context _context;
    public ExpandableListView el;
    public ExpandableListAdapter _adapter;
    /**
     * Static, so it points at the most recently built visible instance.
     */
    public static ExpandableListBinder instance = null;
    
    protected void handlePropertyChangedInternal(PropertyChangedEvent e)
	{
        if(isParentVisible(_metadata.getParent()) && ActivityBase._this == this.getControl().getContext())
        {
            if("Controls".equals(e.getProperty()))
            {			
                // A new adapter with fresh empty lists is required, since the adapter constructor
                // appends to the lists it is given.
                _adapter = new ExpandableListAdapter(_handler, _context, _metadata, new ArrayList<String>(),new ArrayList<ArrayList<ProductData>>());
                el.setAdapter(_adapter);
                _adapter.notifyDataSetChanged();
                // Passing null removes the default expand/collapse indicator.
                el.setGroupIndicator(null);
            }	
		}//end if
	}//end handlePropertyChangedInternal.
    
	public void expandGroupIndex(int idx)
	{
		for (int i = 0; i < _adapter._headerViews.length; i++)
		{
			if (i != idx)
			{
				el.collapseGroup(i);
			}
		}
		
		// Example: with group 1 open, a call with 2 collapses 0 and 1 and opens 2. Calling with 2
		// again closes it, leaving none open. Only an opening is reported.
		if (el.isGroupExpanded(idx))
		{
			el.collapseGroup(idx);
		}
		else
		{
			el.expandGroup(idx);
			setCurrentIndexVisibleToServer(idx);
		}
    }
    
    public ExpandableListBinder(Handler handler, Context context, ControlState metadata)
    {	
        super(handler, new LinearLayout(context), metadata, true, false);
        
        _context = context;
        
        if(isParentVisible(_metadata.getParent()) && ActivityBase._this == context)
        {
        	int width = _metadata.getWidth();
        	int height = _metadata.getHeight();
    	
        	instance = this;
    	
        	el = new ExpandableListView(context);
        	el.setClickable(true);
    	
        	_adapter = new ExpandableListAdapter(handler, context, _metadata, new ArrayList<String>(),new ArrayList<ArrayList<ProductData>>());
        	el.setAdapter(_adapter);
        	_adapter.notifyDataSetChanged();
        	el.setGroupIndicator(null);
    	
        	try
        	{
            	int index = _metadata.getExpandableListFirstIndex();
            	// A value of -1 means no group starts expanded; any exception here is printed and
            	// construction continues.
            	if (index > -1)
            	{
            		el.expandGroup(index);
            	}
        	}
        	catch(Exception ex)
        	{
        		ex.printStackTrace();
        	}
    	
        	LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width, height);
    	
        	((LinearLayout)this.getControl()).addView(el, p);
        	((LinearLayout)this.getControl()).setGravity(Gravity.CENTER_HORIZONTAL);     
        }//end if
    }
    
    private void setCurrentIndexVisibleToServer(int idx)
    {
        try 
        { 
        	// The index is written as its decimal string. A missing state is skipped, and a tag
        	// that is not a TextBoxBinder throws and is printed.
        	int bindId = _metadata.getExpandableListReportBindID();
        	
        	ComponentState textBoxMeta = BindingManager.getStateById(bindId);
        	if(textBoxMeta != null)
			{
				((TextBoxBinder)textBoxMeta.getTag()).setText(String.valueOf(idx));
			}
        } 
        catch(Exception ex)
        { 
        	ex.printStackTrace();
        }
    }
}
