/*
 * Turns the rows of a control-state tree into an expandable list. Each row is bound as a panel,
 * and its first or second control decides whether the row counts as a group header, a content
 * panel, or both. The constructor only counts these rows, filling the caller's group and child
 * lists with placeholder entries. getGroupView and getChildView later build the real views on
 * demand by finding the row whose tab index equals the requested position, and cache them in two
 * arrays sized to the number of rows. Because the passed-in lists are appended to, each adapter
 * needs freshly emptied lists.
 */
package com.renletix.ui.custom.expandablelist;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;

import com.renletix.state.ControlState;
import com.renletix.ui.BindingManager;
import com.renletix.ui.ControlBinder;
import com.renletix.ui.PanelBinder;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

public class ExpandableListAdapter extends BaseExpandableListAdapter
{
	
    /**
     * Both caches are indexed by group position. A slot stays null until its view is built, and
     * both arrays are sized by row count, not group count.
     */
    public View[] _headerViews = null;
    public View[] _contentPanelViews = null;

	ControlState _metadata;
	Handler _handler;
	private ArrayList<String> _groups;
	private ArrayList<ArrayList<ProductData>> _children;
	Context _context;
	
	public ExpandableListAdapter(Handler handler, Context context, ControlState meta, ArrayList<String> groups, ArrayList<ArrayList<ProductData>> children)
    {
        _metadata = meta;
        _groups = groups;
        _handler = handler;
        _context = context;
        _children = children;
        
        int childCounter = 0;
        
        // Create the product adapter objects;
        
    	ControlState cs;
    	
        _headerViews = new View[_metadata.getControls().size()];
        _contentPanelViews = new View[_metadata.getControls().size()];
    	
    	Enumeration en = _metadata.getControls().elements();
    	
    	while (en.hasMoreElements())
        {
    		cs = (ControlState)en.nextElement();
            
    		// Each row is bound as a panel only to read its child controls. A row must hold at
    		// least two controls whenever its first control lacks the flag being tested, or
    		// elementAt(1) throws.
    		PanelBinder rowPanel = new PanelBinder(_handler, new LinearLayout(context), cs, false, false);
            Vector rowContent = rowPanel.getMetadata().getControls();

            if (((ControlState)rowContent.elementAt(0)).isExpandableListHeader())
            {
                // Group labels are placeholders; the real header content comes from getGroupView.
                addParent(new ProductData("0", "0"));
            }
            else if (((ControlState)rowContent.elementAt(1)).isExpandableListHeader())
            {
            	addParent(new ProductData("0", "0"));
            }
            
            if (((ControlState)rowContent.elementAt(0)).isExpandableListContentPanel())
            {
            	// The counter rises once per content-panel row, so the first such row's child goes
            	// into list 0, the second into list 1, and so on, with one child per list.
            	childCounter++;
                addChild(childCounter, new ProductData("0", "0"));
            }
            else if (((ControlState)rowContent.elementAt(1)).isExpandableListContentPanel())
            {
            	childCounter++;
                addChild(childCounter, new ProductData("0", "0"));
            }
        }
    }

    /** @inheritDoc */
     @Override
     public boolean areAllItemsEnabled()
     {
         return true;
     }

     public void addParent(ProductData productData)
     {
       _groups.add(productData.getGroup());
     }
     
     public void addChild(int groupPosition, ProductData productData)
     {
         // This will not work if the parent have not been added before.
         // The parent NEED to be added first.
         if(_children.size() < groupPosition)
         {
             _children.add(new ArrayList<ProductData>());
         }

         (_children.get(groupPosition - 1)).add(productData);
     }

     /** @inheritDoc */
     public Object getChild(int groupPosition, int childPosition)
     {
         return (_children.get(groupPosition)).get(childPosition);
     }

     /** @inheritDoc */
     public long getChildId(int groupPosition, int childPosition)
     {
         // Every child of a group shares the group position as its id; each child list built by
         // the constructor holds one entry.
         return groupPosition;
     }

     /** @inheritDoc */
     public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
             View convertView, ViewGroup parent) {
         ControlState cs;
         
    	 // convertView is ignored and the cached view is handed back on every call, so each
    	 // content view is built once per adapter.
    	 if (_contentPanelViews[groupPosition] == null)
         {
        	 Enumeration en = _metadata.getControls().elements();
         
        	 while (en.hasMoreElements())
        	 {
        		 cs = (ControlState)en.nextElement();
                 
        		 // On a miss, every row is rebound and scanned until one has a matching tab index;
        		 // that tab index is taken to be the group position.
        		 PanelBinder rowPanel = new PanelBinder(_handler, new LinearLayout(_context), cs, false, false);
                 Vector rowContent = rowPanel.getMetadata().getControls();
                 ControlBinder rowContentItem1;
                 ControlBinder rowContentItem2;

                 int idx = rowPanel.getMetadata().getTabIndex();
                 
                 if (idx == groupPosition)
                 {
                	 // The first control is preferred, and the second is used only when the first
                	 // is not flagged. If no row matches, the slot stays null and null is
                	 // returned.
                	 if (((ControlState)rowContent.elementAt(0)).isExpandableListContentPanel())
                	 {
                		 rowContentItem1 = BindingManager.createControl(_context, ((ControlState)rowContent.elementAt(0)));
                		 _contentPanelViews[idx] = new ContentPanel(_context, rowContentItem1.getControl());
                	 }
                	 else if (((ControlState)rowContent.elementAt(1)).isExpandableListContentPanel())
                	 {
                         rowContentItem2 = BindingManager.createControl(_context, ((ControlState)rowContent.elementAt(1)));
                         _contentPanelViews[idx] = new ContentPanel(_context, rowContentItem2.getControl());
                	 }
                 }
             }
         }
         
    	 return _contentPanelViews[groupPosition];
     }

     /** @inheritDoc */
     public int getChildrenCount(int groupPosition)
     {
         // Needs a child list at groupPosition; the constructor creates one per content-panel row,
         // in order.
         return (_children.get(groupPosition)).size();
     }

     /** @inheritDoc */
     public Object getGroup(int groupPosition)
     {
         return _groups.get(groupPosition);
     }

     /** @inheritDoc */
     public int getGroupCount()
     {
         return _groups.size();
     }

     /** @inheritDoc */
     public long getGroupId(int groupPosition)
     {
         return groupPosition;
     }

     /** @inheritDoc */
     public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
             ViewGroup parent)
     {
    	 ControlState cs;
    	 
    	 if (_headerViews[groupPosition] == null)
         {
        	 Enumeration en = _metadata.getControls().elements();
        
        	 while (en.hasMoreElements())
        	 {
        		 cs = (ControlState)en.nextElement();
        		 
        		 PanelBinder rowPanel = new PanelBinder(_handler, new LinearLayout(_context), cs, false, false);
                 Vector rowContent = rowPanel.getMetadata().getControls();
                 ControlBinder rowContentItem1;
                 ControlBinder rowContentItem2;

                 int idx = rowPanel.getMetadata().getTabIndex();
                 
                 if (idx == groupPosition)
                 {
                	 if (((ControlState)rowContent.elementAt(0)).isExpandableListHeader())
                	 {
                		 rowContentItem1 = BindingManager.createControl(_context, ((ControlState)rowContent.elementAt(0)));
                         // The view is detached here before being wrapped in HeaderPanel, since a
                         // view may have only one parent.
                         if (rowContentItem1.getControl().getParent() != null)
                         {
                        	 ((ViewGroup)rowContentItem1.getControl().getParent()).removeView(rowContentItem1.getControl());
                         }
                         
                		 _headerViews[idx] = new HeaderPanel(_context, rowContentItem1.getControl());
                	 }
                	 else if (((ControlState)rowContent.elementAt(1)).isExpandableListHeader())
                	 {
                		 rowContentItem2 = BindingManager.createControl(_context, ((ControlState)rowContent.elementAt(1)));
                         if (rowContentItem2.getControl().getParent() != null)
                         {
                        	 ((ViewGroup)rowContentItem2.getControl().getParent()).removeView(rowContentItem2.getControl());
                         }
                         
                		 _headerViews[idx] = new HeaderPanel(_context, rowContentItem2.getControl());
                	 }
                 }
             }
         }

    	 return _headerViews[groupPosition];
     }

     /** @inheritDoc */
     public boolean hasStableIds()
     {
         return true;
     }

     /** @inheritDoc */
     public boolean isChildSelectable(int groupPosition, int childPosition)
     {
         return true;
     }
     
}
