/*
 * Builds the expandable list. For each child ControlState of the metadata, a panel is created
 * through BindingManager. The first two views of that panel are taken out of it, and whichever
 * one's state is flagged as the expandable-list header becomes the row title, with the other going
 * into the extended area. The rows stack in a vertical LinearLayout inside the ScrollView. The
 * list is built only while the parent is visible and the context is ActivityBase._this, and it is
 * rebuilt when the "Controls" property changes. Clicks toggle a row using that row's opened and
 * closed bitmaps.
 */
package com.renletix.ui.custom.newexpandable;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.renletix.hbusiness.ActivityBase;
import com.renletix.state.ComponentState;
import com.renletix.state.ControlState;
import com.renletix.state.PropertyChangedEvent;
import com.renletix.ui.BindingManager;
import com.renletix.ui.ControlBinder;
import com.renletix.ui.TextBoxBinder;

import java.util.Vector;

/**
 * Shows one ExpandableRow per child control of the metadata inside a ScrollView. rows,
 * closedImage and openedImage all use the child's position as their index.
 */
public class NewExpandableListBinder extends ControlBinder implements
        View.OnClickListener
{

    Context _context;
    ScrollView listView;
    /**
     * Replaced on every populateList, together with both bitmap arrays.
     */
    ExpandableRow[] rows;
    LinearLayout contentView;
    /**
     * An entry stays null when the header state defines no image for it.
     */
    public Bitmap[] closedImage = null;
    public Bitmap[] openedImage = null;

    public NewExpandableListBinder(Handler handler, Context context,
            ControlState metadata)
    {
        super(handler, new ScrollView(context), metadata, true, false);
        listView = (ScrollView) getControl();
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        this._context = context;
        // When either check fails, the ScrollView is left with no content and no rows exist.
        if (isParentVisible(_metadata.getParent()))
        {
            if (ActivityBase._this == context)
            {
                populateList();
                listView.addView(contentView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                listView.setDescendantFocusability(LinearLayout.FOCUS_BEFORE_DESCENDANTS);
            }
        }

    }

    private void populateList()
    {
        // Clears the old rows first so that a rebuild does not stack new rows under the previous
        // ones.
        contentView.removeAllViews();
        // All three arrays are sized from the same child count so that a row's index also selects
        // its images.
        rows = new ExpandableRow[_metadata.getControls().size()];
        closedImage = new Bitmap[_metadata.getControls().size()];
        openedImage = new Bitmap[_metadata.getControls().size()];
        for (int i = 0; i < _metadata.getControls().size(); i++)
        {
            rows[i] = new ExpandableRow(_context);
            rows[i].listIndex = i;
            Button titleButton;
            ControlState cs = (ControlState) _metadata.getControls().get(i);
            
            // The panel already contains its children's views; each child's binder is read back
            // from that ControlState's tag. Every child must have at least two controls, otherwise
            // elementAt(1) throws and is not caught here.
            ControlBinder panel = BindingManager.createControl(_context,cs);
            Vector rowContent = cs.getControls();
            View firstView = ((ControlBinder) ((ControlState) rowContent
                    .elementAt(0)).getTag()).getControl();
            // Both views are removed from the panel because an Android view can have only one
            // parent, and setUpLayout re-adds them to the row.
            View secondView = ((ControlBinder) ((ControlState) rowContent
                    .elementAt(1)).getTag()).getControl();
            ((ViewGroup) panel.getControl()).removeView(firstView);
            ((ViewGroup) panel.getControl()).removeView(secondView);
            // When neither view is flagged as the header, the row is added with empty title and
            // extended areas.
            if (((ControlState) rowContent.elementAt(0)).isExpandableListHeader()||((ControlState) rowContent.elementAt(1)).isExpandableListHeader())
            {
            	ControlState csRow;
            	if(((ControlState) rowContent.elementAt(0)).isExpandableListHeader())
            		 csRow =(ControlState) rowContent.elementAt(0);
            	 else	
            		csRow =(ControlState) rowContent.elementAt(1);
            	 // The highlight image becomes the opened bitmap; a failure while loading it is
            	 // only logged, leaving the entry null.
            	 try 
                 {					
     				 String imageName = csRow.GetHighlightImage();
     				 if(imageName!=null)
     					 openedImage[i] = csRow.getAttributeAsImage("IMHLIGHTBI");
     			} catch (Exception e) 
     			{
     				e.printStackTrace();
     			}
     			// The background image becomes the closed bitmap.
     			if(csRow.isBackgroundImageDefined())
     			{
     				String imageName = csRow.getBackgroundImagePath();
     				if(imageName!=null)
     					closedImage[i] = csRow.getAttributeAsImage("BI");
     			}
                // Flag on the first view: first view is the title and second is the extended
                // content; the next check handles the reverse.
                if ((((ControlState) rowContent.elementAt(0))
                                .isExpandableListHeader()))
				{
					rows[i].setUpLayout(firstView,secondView);
				}
				if ((((ControlState) rowContent.elementAt(1))
                        .isExpandableListHeader()))
				{
					rows[i].setUpLayout(secondView,firstView);
				}	
            }

            // The search covers the whole row. If the header contains a Button tagged
            // "TitleButton", that button gets the row as its tag and takes the clicks; otherwise
            // the whole row is clickable. onClick relies on exactly these two cases.
            titleButton = (Button) rows[i].findViewWithTag("TitleButton");
			if (titleButton != null)
			{
				titleButton.setTag(rows[i]);
				titleButton.setOnClickListener(this);
			}
			else
			{
				rows[i].setOnClickListener(this);
			}

            contentView.addView(rows[i], new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // Any index below -1 opens nothing. An index past the last row throws, is caught and
        // logged, and leaves every row closed.
        try
        {
			// -1 opens every row, a non-negative index opens only that row
			int index = _metadata.getExpandableListFirstIndex();
			if (index>=-1)
			{
				if(index>-1){
					// A single opened row uses the overload without images, so its label colour
					// and title background stay unchanged.
					rows[index].setOpened(true);
				}
				else
				{
					int i = 0; 
					for(ExpandableRow row : rows)
					{	
						// For example, with three rows each row i is opened with openedImage[i]
						// and closedImage[i].
						row.setOpened(true, openedImage[i], closedImage[i]);
						i++;	
					}
				}
			}
		}
        catch(Exception e)
		{
			e.printStackTrace();
		}  
    }

    protected void handlePropertyChangedInternal(PropertyChangedEvent e)
    {
        // Same conditions as the constructor, with the context taken from the bound control.
        if (isParentVisible(_metadata.getParent()) &&
                    (ActivityBase._this == _control.getContext()) &&
                "Controls".equals(e.getProperty()))
        {
        	populateList();
        }
    }

    /**
     * Writes idx as text into the text box whose state is found by the report bind ID. A missing
     * state is skipped; any exception, such as a tag that is not a TextBoxBinder, is logged.
     */
    private void setCurrentIndexVisibleToServer(int idx)
    {
        try
        {
            int bindId = _metadata.getExpandableListReportBindID();
            ComponentState textBoxMeta = BindingManager.getStateById(bindId);
            if (textBoxMeta != null)
            {
                ((TextBoxBinder) textBoxMeta.getTag())
                        .setText(String.valueOf(idx));
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v)
    {
        ExpandableRow row;
        // Matches the two listener targets set in populateList: the title button carrying its row
        // as tag, or the row itself.
        if (v instanceof Button)
        {
            row = (ExpandableRow) v.getTag();
        }
        else
        {
            row = (ExpandableRow) v;
        }
        // Toggles the row, passing the images stored at the row's own index.
        row.setOpened(!row.isOpened, openedImage[row.listIndex],closedImage[row.listIndex]);
    }
    
    /**
     * params[0] is the ControlState and params[1] the Integer row index. Both bitmaps are loaded
     * off the UI thread into the shared arrays at that index.
     */
    private class BackgroundImageDownloadTask extends AsyncTask<Object, Object, Object> 
    {

		@Override
		protected Object doInBackground(Object... params) 
		{
			ControlState cs = (ControlState)params[0];
			int i = (Integer) params[1];
			try 
			{					
				 String imageName = cs.GetHighlightImage();
				 if(imageName!=null)
					 openedImage[i] = cs.getAttributeAsImage("IMHLIGHTBI");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(cs.isBackgroundImageDefined())
			{
				String imageName = cs.getBackgroundImagePath();
				if(imageName!=null)
					closedImage[i] = cs.getAttributeAsImage("BI");
			}
			return null;
		}
		
	    protected void onPostExecute(Object rst) 
	    {
	    	try
	        {
				int index = _metadata.getExpandableListFirstIndex();
				// onPostExecute runs on the UI thread once loading ends, so opening a row here
				// sees the bitmaps just stored.
				if(index>-1){
					rows[index].setOpened(true, openedImage[index], closedImage[index]);
				}
				else
				{
					for(ExpandableRow row : rows)
					{	
						row.setOpened(true, openedImage[index], closedImage[index]);
					}
				}
			}
	        catch(Exception e)
			{
				e.printStackTrace();
			}  
		}


	}
}
