/*
 * Shows a container's child panels as pages of a horizontal Gallery, with a ScrollPanelView drawn
 * over it as a row of page dots. Panels are bound lazily by PanelsAdapter, matched by scroll
 * order. Each panel gets this binder as its touch listener, so that mostly horizontal drags scroll
 * the gallery instead of the panel. Selection changes move the dot highlight and recompute the
 * static isLandscapeSupported flag from a comma-separated list in the metadata. When the Controls
 * property changes, the gallery, dot view and panel cache are all rebuilt.
 */
package com.renletix.ui.custom.galleryscrollpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.renletix.common.Util;
import com.renletix.hbusiness.ActivityBase;
import com.renletix.hbusiness.R;
import com.renletix.log.Logger;
import com.renletix.state.ControlState;
import com.renletix.state.PropertyChangedEvent;
import com.renletix.ui.BindingManager;
import com.renletix.ui.ContainerBinder;
import com.renletix.ui.PanelBinder;

import java.util.Vector;

public class GalleryScrollPanelBinder extends ContainerBinder 
														implements View.OnTouchListener
{

	static class MainFrameForGallery extends AbsoluteLayout
	{
		public MainFrameForGallery(Context context) 
		{
			super(context);
		}
		public void setGallery(Gallery g)
		{
		}
		
	}
	
	/**
	 * Static and shared by every instance; whichever dot view last changed its panel number sets
	 * it.
	 */
	public static boolean isLandscapeSupported = true;
    /**
     * Indexed by scroll order and sized to the number of child controls; slots fill in as pages
     * are first shown.
     */
    private PanelBinder[] _panels = null;
    private ScrollPanelView  downPanel = null;
    Vector _controls = null;
	
    public static final int GALLERY_SPACING = 10;
    public Gallery mGallery;

	public PanelsAdapter mPanelsAdapter;

	Context _context = null;
	
    @Override
	protected void handlePropertyChangedInternal(PropertyChangedEvent e)
	{
        if(isParentVisible(_metadata.getParent()) && ActivityBase._this == this.getControl().getContext())
        {
            if("Controls".equals(e.getProperty()))
            {			
            	// The old gallery and dot view are removed first, otherwise the rebuilt ones would
            	// be stacked over them.
            	this.getContainer().removeAllViews();
        		mGallery = new Gallery(_context);
        		int width = _metadata.getWidth();
        		int height = _metadata.getHeight();
        		_controls = _metadata.getControls();
        		_panels = new PanelBinder[_controls.size()];
        		
        		downPanel = new ScrollPanelView(_context, width, height, 0, _metadata);
                this.setGalleryAdapter(_context,this);
        		((AbsoluteLayout)this.getControl()).addView(mGallery);
                ((AbsoluteLayout)this.getControl()).addView(downPanel);
                // With this off, the selection listener fires only after a fling settles, not for
                // every item passed.
                mGallery.setCallbackDuringFling(false);
                mGallery.setSelection(_metadata.getSelectedPanelIndex());
        		downPanel.setPanelNumber(_metadata.getSelectedPanelIndex());
            }	
		}//end if
	}
	  
    
    public class PanelsAdapter extends BaseAdapter
    {
    	private Context _context;
    	public GalleryScrollPanelBinder gallery;
    	
    	public PanelsAdapter(Context c,GalleryScrollPanelBinder g)
    	{
    		_context = c;
    		gallery = g;
    	}
    		
		@Override
		public int getCount() 
		{
			return _panels.length;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			 if(Logger.isDebug)
			{
			System.out.println("GalleryScrollPanelBinder.getView(position)->"+ position);
			}
			// The dot index follows whatever position is being built, which may be a neighbour of
			// the selection; onItemSelected sets it back to the selected position.
			if(downPanel.getPanelNumber() != position)
			{
				downPanel.setPanelNumber(position);
			}
			
			if(_panels[position] == null)
			{
				for(int i=0; i < _controls.size(); i++)
				{
					// There is no convertView reuse; the bound panel is cached instead. If no
					// control has this scroll order, a blank view is returned and the slot stays
					// null, so the search repeats next time.
					if(((ControlState)_controls.elementAt(i)).getScrollOrder() == position)
					{
						_panels[position] = (PanelBinder) BindingManager.createControl(_context, (ControlState)_controls.elementAt(i));
						_panels[position].setOnTouchListener(gallery);
			            return _panels[position].getControl();
					}
				}
			}
			else
			{
				return _panels[position].getControl();
			}
 			
			return new View(_context);
		}

		
    }
	/**
	 * Decoded once by the first dot view and shared by all later ones.
	 */
	public static Bitmap imgWhiteDot = null;
	public static Bitmap imgGrayDot = null;
    
    public GalleryScrollPanelBinder(Handler handler,Context context, ControlState metadata)
    {
        super(handler, new MainFrameForGallery(context), metadata);
        this._context = context;
        mGallery = new Gallery(context);
    
        int width = metadata.getWidth();
        int height = metadata.getHeight();
        
        _controls = metadata.getControls();
        _panels = new PanelBinder[_controls.size()];
        
        downPanel = new ScrollPanelView(context,  width, height, 0, metadata);
        this.setGalleryAdapter(context,this);
        ((AbsoluteLayout)this.getControl()).addView(mGallery);
        ((AbsoluteLayout)this.getControl()).addView(downPanel);
        mGallery.setSelection(metadata.getSelectedPanelIndex());
		downPanel.setPanelNumber(metadata.getSelectedPanelIndex());
    }
    
    
    private void setGalleryAdapter(Context context,GalleryScrollPanelBinder g)
    {
    	AdapterView.OnItemSelectedListener l = null;
    	
    	mPanelsAdapter = new PanelsAdapter(context,g);
    	
        mGallery.setAdapter(mPanelsAdapter);
        mGallery.setSpacing(GALLERY_SPACING);
        
        l = new AdapterView.OnItemSelectedListener() 
        {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) 
            {
			if(downPanel != null)
			{
				// Reads the gallery's selected position rather than the callback argument;
				// invalidate redraws the dots.
				downPanel.setPanelNumber(mGallery.getSelectedItemPosition());
				downPanel.invalidate();
			}
			
            }
            public void onNothingSelected(AdapterView<?> parent) {}
        };
        
        
       
        mGallery.setOnItemSelectedListener(l);
    }
    
    // Mostly horizontal moves are handed to the gallery and consumed.
    public boolean onTouch(View view, MotionEvent motionEvent) 
    {
    	boolean toReturn = false;
    	int currentX = (int)motionEvent.getX();
    	int currentY = (int)motionEvent.getY();
    
    	int previousX;
    	int previousY;
    	// dx and dy compare the current point with the oldest batched sample in this event.
    	// Without history both are 0, which counts as horizontal.
    	if(motionEvent.getHistorySize() > 0)
    	{
    		previousX = (int)motionEvent.getHistoricalX(0);
    		previousY = (int)motionEvent.getHistoricalY(0);
    	}
    	else
    	{
    		previousX = currentX;
    		previousY = currentY;
    	}
    
    	int dx = Math.abs(currentX-previousX);
    	int dy = Math.abs(currentY-previousY); 
   
   // Example: a move from (100, 50) to (112, 55) gives dx 12 and dy 5, so the gallery takes it.
   // Down and up events also go to the gallery but return false, leaving them for the panel as
   // well.
   if(motionEvent.getAction() == MotionEvent.ACTION_MOVE)
	{

		
    		if(dx>=dy)
    		{
    		  mGallery.onTouchEvent(motionEvent);
    		  toReturn = true;
    		}
	}
	else 
	{
        	  mGallery.onTouchEvent(motionEvent);
	}
   	
   	
    return toReturn;
    }
    

    public class ScrollPanelView extends View
    {
		private int panelNumber = 0;
		private int width;
		private int height;
		private int[] landscapeSupportedList;
		
		public ScrollPanelView(Context context, int width, int height, int panelNumber,ControlState metadata) 
		{
			super(context);
			
			if(imgWhiteDot == null)
			{
				imgWhiteDot = BitmapFactory.decodeResource(getResources(), R.drawable.white_dot16);
				imgGrayDot = BitmapFactory.decodeResource(getResources(), R.drawable.grey_dot16);
			}
			this.setFocusable(true);
			this.setFocusableInTouchMode(true);
			
			this.width = width;
			this.height = height;
			this.panelNumber = panelNumber;
			try
			{
				if(metadata.getMultiPanelLandscapeSupport() != null)
				{
					// A non-numeric entry throws and stops the parse; later entries stay 0 and the
					// flag is not recomputed here.
					String[] list = Util.split(metadata.getMultiPanelLandscapeSupport(), ",");
					landscapeSupportedList = new int[list.length];
					int j = 0;
					while(j < list.length)
					{
						landscapeSupportedList[j] = Integer.parseInt(list[j]);
						j++;
					}
				}
				checkisLandscapeSupport();
				
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		
		
		/**
		 * No list means every panel allows landscape. Example: the list "0,2" with panel 1 sets
		 * the flag false.
		 */
		public void checkisLandscapeSupport()
		{
			if(landscapeSupportedList != null)
			{
				int j =0;
				while(j < landscapeSupportedList.length)
				{
					if(landscapeSupportedList[j] == panelNumber)
					{
						isLandscapeSupported = true;
						return;
					}
					j++;
				}
				isLandscapeSupported = false;
			}else
				isLandscapeSupported =true;
		}
		
		public int getPanelNumber()
		{
			return panelNumber;
		}

		/**
		 * next and prev keep the number within 0 to the panel count minus one, while
		 * setPanelNumber takes any value.
		 */
		public void next()
		{
			if(panelNumber < _panels.length - 1)
			{
				panelNumber++;
				checkisLandscapeSupport();
			}
		}

		public void prev()
		{
			if(panelNumber > 0)
			{
				panelNumber--;
				checkisLandscapeSupport();
			}
		}
		
		public void setPanelNumber(int i)
		{
			panelNumber = i;
			
			checkisLandscapeSupport();
		}
		
		@Override
		protected void onDraw(Canvas canvas)
		{
			drawCircles(canvas);
		}

		
		private void drawCircles(Canvas canvas)
		{
			int dotRadius = 8;
			int xc = 0;
			int yc = height - 15;
			
			// Dots are 16 px wide on a 32 px step, centred on width/2, with their centres 15 px
			// above the bottom. Example: width 320 with 4 panels starts at 104, giving dots at
			// 104, 136, 168 and 200, a span of 104 to 216 centred on 160. With 3 panels the start
			// is 120, spanning 120 to 200.
			if(_panels.length%2 == 0)
				xc = width/2 - (_panels.length/2)*(dotRadius*2 + 16) + dotRadius;
			else
				xc = width/2 - ((_panels.length/2)*(dotRadius*2 + 16) + dotRadius);
			Rect dimensions ;
		
			int i = 0;
			
			while(i < _panels.length)
			{
				dimensions = new Rect(xc,yc - dotRadius, xc + dotRadius*2, yc + dotRadius);
				if(panelNumber == i)
					canvas.drawBitmap(imgWhiteDot, null,dimensions, null);
				else
					canvas.drawBitmap(imgGrayDot, null, dimensions, null);
				
				xc += dotRadius*2+ 16;
				
				i++;
			}
		}

		private void drawRectangle(Canvas canvas)
		{
			Paint background = new Paint();
			background.setColor(Color.BLACK);

			int top = height - 30;
			int left = 0;

			canvas.drawRect(left,top,width,height,background);
		}

	}
}
