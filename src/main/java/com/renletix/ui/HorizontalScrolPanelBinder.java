/*
 * Turns a panel whose children are panels into a horizontal pager that the user drags by hand
 * inside an AbsoluteLayout. The child panel binders are taken from the child states' tags and
 * indexed by scroll order. One touch listener, set on this control and on every child panel, moves
 * all panels together during a sideways drag. On release it settles on the panel that shows most
 * of the view and lays the panels out around it. A dot indicator on a black band marks the current
 * panel and recomputes a shared landscape flag. Thin black lines on panels after the first are
 * shown only while a horizontal drag is under way.
 */
package com.renletix.ui;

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
import android.widget.AbsoluteLayout;

import com.renletix.common.Util;
import com.renletix.hbusiness.R;
import com.renletix.state.ControlState;

import java.util.Vector;

public class HorizontalScrolPanelBinder extends PanelBinder implements View.OnTouchListener{

	
		 public static final boolean isScrollFromRTL = false;
		 
		 public static Bitmap imgWhiteDot = null;
		 public static Bitmap imgGrayDot = null;
		
		 /**
		  * This static flag is shared by every instance and written by
		  * ScrollPanelView.checkisLandscapeSupport. Unlike the pager binder's version, it is not
		  * passed on to the activity.
		  */
		 public static boolean isLandscapeSupported=true;
		 
		/**
		 * A thin separator added inside each panel after the first one.
		 */
		public class VerticalLineBetweenPanels extends View {
			Paint lineColor;
			public VerticalLineBetweenPanels(Context context) {
				super(context);
                
                setFocusable(true);
                setFocusableInTouchMode(true);

                lineColor = new Paint();
                lineColor.setColor(Color.BLACK);
			}
			
			@Override
			protected void onDraw(Canvas canvas) {
				// Here width and height are the enclosing binder's fields, not this view's own
				// size. The line covers the rightmost 1.5% of that width and the top 90% of that
				// height, so width 400 gives x from 394 to 400.
				canvas.drawRect((int)(width*0.985), 0, width, (int)(height*0.9), lineColor);
			}
	
			
		}
		
		/**
		 * One line per panel after the first, so index i - 1 belongs to panel i.
		 */
		private VerticalLineBetweenPanels [] verticalLineBetweenPanels;
		
		
	    /**
	     * A dot indicator over a 48-pixel black band that tracks the current panel index.
	     */
	    public class ScrollPanelView extends View {
	          private int width, height;
	          private int panelNumber = 0;
	          private int []landscapeSupportedList;
	          
	          public ScrollPanelView(Context context, int w, int h, int panelNumber, ControlState metadata)
	          {
	                super(context);
	                if (imgWhiteDot == null){
	                    imgWhiteDot = BitmapFactory.decodeResource(getResources(), R.drawable.white_dot16);
	                    imgGrayDot = BitmapFactory.decodeResource(getResources(), R.drawable.grey_dot16);
	                }
	                setFocusable(true);
	                setFocusableInTouchMode(true);
	                this.width = w;
	                this.height = h;
	                this.panelNumber = panelNumber;

                    try{
                        if (metadata.getMultiPanelLandscapeSupport()!=null){
                              String[] landscapePanels = Util.split(metadata.getMultiPanelLandscapeSupport(), ",");
                              landscapeSupportedList = new int[landscapePanels.length];
                              for (int i=0;i<landscapePanels.length;i++){
                                    landscapeSupportedList[i] = Integer.parseInt(landscapePanels[i]);
                              }
                        }
                    checkisLandscapeSupport();
                    }catch (Exception e) {
							e.printStackTrace();
					}

	          }
	          
	          /**
	           * Uses the same rule as the pager indicator: with no list, or with the current panel
	           * listed, landscape is allowed. It only sets the static flag and does not notify the
	           * activity.
	           */
	          public void checkisLandscapeSupport(){
                   
                  if (landscapeSupportedList!=null){
	                  for (int i=0; i< landscapeSupportedList.length ; i++){
	                        if (landscapeSupportedList[i]==panelNumber){
	                              isLandscapeSupported = true;return;
	                        }
	                  }
	                  isLandscapeSupported = false;
                  }else{
                        isLandscapeSupported =  true;
                  }
	          }
	          
	          public int getPanelNumber() {
	                return panelNumber;
	          }

	          /**
	           * Stops at the last panel index; prev stops at 0. Neither method redraws.
	           */
	          public void next() {
	                if (panelNumber < _panels.length - 1) {
	                      this.panelNumber ++;
	                                checkisLandscapeSupport();
	                }
	          }

	          public void prev() {
	                if (panelNumber > 0) {
	                      this.panelNumber --;
	                                checkisLandscapeSupport();
	                }
	          }

	          public void setPanelNumber(int i) {
	                this.panelNumber = i;
	                          checkisLandscapeSupport();
	          }

	          @Override
	          protected void onDraw(Canvas canvas) {
	                drawRectangle(canvas);
	                drawCircles(canvas);
	          }

	          /**
	           * Places 16-pixel dots 32 pixels apart, with the dot centre 24 pixels above the
	           * bottom edge. For width 320 and four panels, x starts at 160 - (64 + 8) = 88,
	           * giving dots at 88, 120, 152 and 184.
	           */
	          private void drawCircles(Canvas canvas) {
	                
	                int r = 8;
	                int spc = 16 + r*2;
	                int x ;
	                int y = height - 24 ;

	                if (_panels.length % 2 == 0) {
	                      x = width / 2 - ((_panels.length / 2) * spc + r);
	                }
	                else {
	                      x = width / 2 - ((_panels.length / 2) * spc + r);
	                }
	                
	                // dots are drawn in reverse order, the last dot marks the first panel
	                for (int i = 0; i < _panels.length ; i++) {
	                      Rect circle = new Rect(x, y - r, x + 16, y + r);
	                      if (panelNumber == (_panels.length - 1) - i)
	                      {     
	                            canvas.drawBitmap(imgWhiteDot, null, circle, null);
	                      }
	                      else
	                      {
	                            canvas.drawBitmap(imgGrayDot,null, circle, null);
	                      }
	                      x += spc;
	                }
	          }
	          
	          /**
	           * Drawn before the dots in onDraw, so the dots appear on top of this black band.
	           */
	          private void drawRectangle(Canvas canvas)
	          {
	                Paint back = new Paint();
	                back.setColor(Color.BLACK);
	                canvas.drawRect(0, height - 48, width , height, back);
	            }

	    }
		    
		ScrollPanelView downPanel = null;
		private PanelBinder [] _panels = null;
		    
		/**
		 * States whose tag is not a PanelBinder, or whose scroll order falls outside 0 to size -
		 * 1, leave their slot null. The setup below dereferences every slot, so each position must
		 * be filled and there must be at least one child.
		 */
		public HorizontalScrolPanelBinder(Handler guiThreadHandler, Context context, ControlState metadata) {
			super(guiThreadHandler, context, metadata);
			
	        	 Vector controls = metadata.getControls();
		         _panels = new PanelBinder[controls.size()];
		        
	        	 for(int i = 0; i < controls.size(); i++){
		        	 Object tag = ((ControlState)controls.elementAt(i)).getTag();
		        	 if (tag instanceof PanelBinder){
		        		 PanelBinder panelBinder = (PanelBinder)tag;
		        		 int scrollOrder = panelBinder.getMetadata().getScrollOrder();
		        		 if (scrollOrder > -1 && scrollOrder < controls.size() ){
		        			 _panels[scrollOrder] = panelBinder;
		        		 }
		        	 }
		         }
		         
		            // The panels' layout origin is taken from the metadata's right and bottom
		            // values.
		            x = metadata.getRight();
		            y = metadata.getBottom();
		            width = metadata.getWidth();
		            height = metadata.getHeight();
		            
		            // Only the first panel gets a layout here, at the origin and at full size. The
		            // others are positioned on the first drag or release.
		            _panels[0]._control.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
		            resetTouchables();
		            
		            downPanel = new ScrollPanelView(getControl().getContext(),width ,height,0,metadata);
		            // Drag offset for the current panel, without x (the move layout adds it); at
		            // creation the panel is 0, so this is 0.
		            currentPanelX = width*downPanel.getPanelNumber();

		            
		            // Added after the container's existing children, so the indicator is drawn
		            // above them.
		            this.getContainer().addView(downPanel);
		            
		            // The separators are created hidden and become visible only during a
		            // horizontal drag.
		            addVerticalLineBetweenPanels();
		            setVerticalLineBetweenPanelsInvisible();
		}
		
		private void setVerticalLineBetweenPanelsVisible(){
            for (int i = 1 ; i < _panels.length  ; i++){
                verticalLineBetweenPanels[i-1].setVisibility(View.VISIBLE);
            }
		}

		private void setVerticalLineBetweenPanelsInvisible(){
            for (int i = 1 ; i < _panels.length  ; i++){
                verticalLineBetweenPanels[i-1].setVisibility(View.INVISIBLE);
            }
		}
		
		private void addVerticalLineBetweenPanels(){
			// The array is sized to the panel count, but only slots 0 to n - 2 are filled, because
			// panel 0 gets no line.
			verticalLineBetweenPanels = new VerticalLineBetweenPanels[_panels.length];
            for (int i = 1 ; i < _panels.length  ; i++){
                    VerticalLineBetweenPanels verticalLineBetweenPanel = new VerticalLineBetweenPanels(getControl().getContext());
                    verticalLineBetweenPanels[i-1] = verticalLineBetweenPanel;
                    _panels[i].getContainer().addView(verticalLineBetweenPanel);
            }	
		}
		
        
		@Override
		public void refresh() {
		}
		
		/**
		 * Registers this binder as the touch listener on its own view, on each panel's view, and
		 * through each panel binder, so a touch anywhere in the pager reaches onTouch.
		 */
		private void resetTouchables()
		{
			_control.setOnTouchListener(this);
		    if (_panels != null){
		   		for (int i= 0;i <_panels.length; i++){
		   			_panels[i]._control.setOnTouchListener(this);
		   			_panels[i].setOnTouchListener(this);
		   		}
		    }

		}
		
		private int width;
		private int height;
		private int x;
		private int y;
		/**
		 * The drag offset of the panel strip relative to x. It is reset on each down event to
		 * width times the current panel, and it stays between 0 and width times (panel count - 1).
		 */
		private int currentPanelX;
		/**
		 * Set by a move where the sideways change exceeds the vertical change, and read and
		 * cleared on release.
		 */
		boolean isHorizontalDrag = false;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			
			int action = event.getAction();
			
			int currentX = (int)event.getX();
			int currentY = (int)event.getY();

			
			// An event without history samples (down, up, a single move) has no earlier point.
			int previousX = event.getHistorySize() > 0 ? (int)event.getHistoricalX(0) : currentX;
			int previousY = event.getHistorySize() > 0 ? (int)event.getHistoricalY(0) : currentY;
			
	        int deltaX = Math.abs(currentX - previousX);
	        int deltaY = Math.abs(currentY - previousY);
			
			if(action == MotionEvent.ACTION_DOWN)
			{
				// Resynchronises the drag offset with the current panel, so each gesture starts
				// from a settled layout.
				currentPanelX = width*downPanel.getPanelNumber();
				isHorizontalDrag = false;
			}
			else if(action == MotionEvent.ACTION_UP)
			{
				// Remembered so the code can tell whether calculatePanel changed the panel.
				int oldPanel = downPanel.getPanelNumber();
				

				calculatePanel();

				
		           // a horizontal drag that did not change the panel still moves one panel in the drag direction
		           if (isHorizontalDrag){
		                  isHorizontalDrag = false;
		           
		                  if (oldPanel==downPanel.getPanelNumber()){

		               		// When the up event has no history samples, previousX equals currentX,
		               		// so next() is chosen.
		               		if (previousX>currentX){
		               			downPanel.prev();
		               		}else{
		               			downPanel.next();
		               		}
		                  }
					}
				
				for(int i = 0; i < _panels.length ; i ++)
				{
					// Places panel i at x + width * (current - i). For width 300 and current panel
					// 1, panel 0 lands at x + 300, panel 1 at x and panel 2 at x - 300.
					_panels[i]._control.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x + width * ( downPanel.getPanelNumber() - i), y));
				}

	            setVerticalLineBetweenPanelsInvisible();
	            
				return true;
			}
			else if (action == MotionEvent.ACTION_MOVE)
		    {
                // A mostly vertical move clears the drag flag and returns false without consuming
                // the event.
                if (deltaX<=deltaY){
                	isHorizontalDrag = false;
                	return false;
                }
                
                isHorizontalDrag = true;
                
                setVerticalLineBetweenPanelsVisible();


                // The offset is doubled, so the panels move twice as far as the finger. With width
                // 300 and three panels, a 20-pixel move to the right from 0 gives 40. The clamp
                // below keeps the offset between 0 and 600.
                currentPanelX += 2*(currentX - previousX);
				if (currentPanelX < 0)
                {
					currentPanelX = 0;
                }
				else if (currentPanelX > width*(_panels.length - 1))
				{
					currentPanelX = width * (_panels.length - 1);
				}
				for(int i = 0; i < _panels.length ; i ++)
				{
					// A larger offset shifts every panel right, so higher-indexed panels come in
					// from the left.
					_panels[i]._control.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x + currentPanelX - i * width, y));
				}
			}
			return false;
		}
		
		private void calculatePanel()
		{
			int controlWidth = getControl().getWidth();

			// the panel showing more than half of the control becomes the current one
			for(int i = 0; i < _panels.length; i ++)
				{
					Rect visibleRect = new Rect();
					boolean visible = _panels[i]._control.getLocalVisibleRect(visibleRect);
					// If no panel shows more than half of the control, for example two panels each
					// showing exactly half, the current panel stays as it was. Every match calls
					// setPanelNumber, which reruns the landscape check.
					if (visible&&visibleRect.width() > controlWidth / 2)
					{
						downPanel.setPanelNumber(i);
					}
				}
		}
		
		
	}
