/*
 * Shows a set of panels as horizontally swipeable screens in a HorizontalPager, layered in a
 * FrameLayout under a dot indicator view that marks the current screen. Panel binders are created
 * from the metadata's child states and placed in the pager by scroll order, and the pager opens on
 * the metadata's selected panel index. When the pager reports a screen switch, the indicator
 * moves, and if a text box id is set, a ValueChange event carrying the screen number is created
 * for that box. Each time the indicator's panel changes, it works out whether landscape is
 * allowed, writes the shared static flag and asks the activity to refresh orientation support. A
 * Controls property change rebuilds pager and indicator the same way.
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
import android.view.View;
import android.widget.FrameLayout;

import com.renletix.common.Util;
import com.renletix.hbusiness.ActivityBase;
import com.renletix.hbusiness.R;
import com.renletix.state.ComponentState;
import com.renletix.state.ControlState;
import com.renletix.state.Event;
import com.renletix.state.PropertyChangedEvent;

public class HorizontalPagerBinder extends ContainerBinder{
	
	public static final int GALLERY_SPACING = 10;
    public static final boolean isScrollFromRTL = false;
    
    /**
     * The flag is static and shared by every instance. ScrollPanelView.checkisLandscapeSupport
     * writes it each time the indicator's panel is set or stepped.
     */
    public static boolean isLandscapeSupported=true;

	    /**
	     * Both dot bitmaps are loaded once, by the first indicator built, and then shared by every
	     * indicator through these static fields.
	     */
	    public static Bitmap imgWhiteDot = null;
	    public static Bitmap imgGrayDot = null;
	
    /**
     * The pager is replaced with a new one on every Controls change.
     */
    HorizontalPager pager = null;
   	Context _context = null;
	private ScrollPanelView downPanel = null;
	/**
	 * The number of child states. The indicator reads it to place its dots and to bound next(),
	 * and each rebuild resets it.
	 */
	int panelCount = 0;

	    public HorizontalPagerBinder(Handler guiThreadHandler, Context context, ControlState metadata)
	    {
	            super(guiThreadHandler, new FrameLayout(context), metadata, false, false);
	            _context = context;
	            pager = new HorizontalPager(_context);

	         // Parses the comma-separated panel indexes that allow landscape, so "0,2" gives {0,
	         // 2}. A non-numeric entry ends the parse silently and leaves the later slots at zero.
	         // The indicator parses its own copy of this list, and that copy is what decides
	         // landscape support.
	         try{
		            if (this.getMetadata().getMultiPanelLandscapeSupport()!=null){
		                  String[] landscapePanels = Util.split(this.getMetadata().getMultiPanelLandscapeSupport(), ",");
		                  landscapeSupportedList = new int[landscapePanels.length];
		                  for (int i=0;i<landscapePanels.length;i++){
		                        landscapeSupportedList[i] = Integer.parseInt(landscapePanels[i]);
		                  }
		            }
	            }catch (Exception e) {
	            	
				}
	            
	            
	            
	            int w = _metadata.getWidth();
	            int h = _metadata.getHeight();
	            
	            panelCount = this.getMetadata().getControls().size();
	            
	            // The indicator is created at panel 0 and then moved to the selected index, and
	            // that move also runs the landscape check for the selected panel.
	            downPanel = new ScrollPanelView(_context,w ,h,0,this._metadata);
	            downPanel.setPanelNumber(this._metadata.getSelectedPanelIndex());
	            // Indexing by scroll order needs each order to be a distinct value from 0 to
	            // panelCount - 1. An order out of range throws ArrayIndexOutOfBoundsException, and
	            // a repeated order leaves a null slot that fails when the next loop adds views.
	            // For example, states with orders 2, 0, 1 become screens in the order second
	            // state, third state, first state.
	            PanelBinder controls [] = new PanelBinder[panelCount];
	            // panels are placed by their scroll order, not by their position in the metadata
	            for(int i = 0; i < this.getMetadata().getControls().size() ; i ++)
	            {
	                  // Each child state must produce a PanelBinder, otherwise the cast throws
	                  // ClassCastException.
	                  PanelBinder control = (PanelBinder)BindingManager.createControl(context, (ControlState)getMetadata().getControls().elementAt(i));
	                  controls[control.getMetadata().getScrollOrder()] = control;
	            }
	            for(int i = 0; i < controls.length ; i ++)
	            {
	                  pager.addView(controls[i].getControl());
	            }
	            ((FrameLayout)this.getControl()).addView(pager);
	            ((FrameLayout)this.getControl()).addView(downPanel);
	            // The indicator was added to the FrameLayout after the pager, so its dots are
	            // drawn over the pages.
	            pager.setOnScreenSwitchListener(onScreenSwitchListener);
	            // The pager opens on the same selected index the indicator was set to.
	            pager.setCurrentScreen(this._metadata.getSelectedPanelIndex(), false);
	    }
	    
        private final HorizontalPager.OnScreenSwitchListener onScreenSwitchListener = new HorizontalPager.OnScreenSwitchListener() {
                  @Override
                  public void onScreenSwitched(int screen) {
                	  // The listener acts only when the reported screen differs from the
                	  // indicator's panel, so repeated reports for the same screen do nothing.
                	  if (downPanel.getPanelNumber()!=screen){
                		  downPanel.setPanelNumber(screen);
                		  // A redraw is requested here because setPanelNumber only updates state
                		  // and the landscape flag.
                		  downPanel.invalidate();
                		  if (_metadata.getTextBoxIdToServerComunication()!=null){
      	            			// The target state is looked up by the metadata's text-box id. The
      	            			// event gets the screen index as text in TX and VLB (for example
      	            			// "2" for the third screen), and TRG is set to "true".
      	            			ComponentState valueLabelMeta = BindingManager.getStateById(_metadata.getTextBoxIdToServerComunication());
      	  	            	String screenText = String.valueOf(screen);
      	            			Event ev = BindingManager.createEvent(valueLabelMeta, "ValueChange", true);
      	            			ev.setProperty("TX",screenText);
      	            			ev.setProperty("VLB",screenText);
      	            			ev.setProperty("TRG", "true");
                		  }
                	  }
                  }
        };
        
    	@Override
		protected void handlePropertyChangedInternal(PropertyChangedEvent e) {
    		// Nothing is rebuilt unless the parent chain is visible, this view belongs to the
    		// current activity, and the changed property is Controls.
    		if (!isParentVisible(_metadata.getParent())){
    			return;
    		}
    		// This is a reference comparison, so the view's context must be the very activity
    		// instance held in ActivityBase._this.
    		if (ActivityBase._this!=this._control.getContext()){
    			return;
    		} 
			if (!"Controls".equals(e.getProperty())){
				return;
			}
			// Every child of the FrameLayout, and every page in the old pager, is removed before a
			// new pager replaces it.
			this.getContainer().removeAllViews();
			if (pager != null){
				pager.removeAllViews();
			}
			
			pager = new HorizontalPager(_context);

	         try{
		            if (this.getMetadata().getMultiPanelLandscapeSupport()!=null){
		                  String[] landscapePanels = Util.split(this.getMetadata().getMultiPanelLandscapeSupport(), ",");
		                  landscapeSupportedList = new int[landscapePanels.length];
		                  for (int i=0;i<landscapePanels.length;i++){
		                        landscapeSupportedList[i] = Integer.parseInt(landscapePanels[i]);
		                  }
		            }
	            }catch (Exception e1) {
	            	
				}
	            
	            
	            
	            int w = _metadata.getWidth();
	            int h = _metadata.getHeight();
	            
	            panelCount = this.getMetadata().getControls().size();
	            
	            // A fresh indicator replaces the old one. The shared listener still reaches the
	            // new indicator because it reads the downPanel field at the time of each call.
	            downPanel = new ScrollPanelView(_context,w ,h,0,this._metadata);
	            downPanel.setPanelNumber(this._metadata.getSelectedPanelIndex());
	            downPanel.invalidate();
	            PanelBinder controls [] = new PanelBinder[panelCount];
	            for(int i = 0; i < this.getMetadata().getControls().size() ; i ++)
	            {
	                  PanelBinder control = (PanelBinder)BindingManager.createControl(_context, (ControlState)getMetadata().getControls().elementAt(i));
	                  controls[control.getMetadata().getScrollOrder()] = control;
	            }
	            for(int i = 0; i < controls.length ; i ++)
	            {
	                  pager.addView(controls[i].getControl());
	            }
	            ((FrameLayout)this.getControl()).addView(pager);
	            ((FrameLayout)this.getControl()).addView(downPanel);
	            // The same listener object is attached to the new pager.
	            pager.setOnScreenSwitchListener(onScreenSwitchListener);
	            pager.setCurrentScreen(this._metadata.getSelectedPanelIndex(), false);

		}
        
        private  int[] landscapeSupportedList;

        /**
         * A dot row drawn near the bottom of the pager area. It tracks the current panel and, on
         * every panel change, recomputes the shared landscape flag.
         */
        public class ScrollPanelView extends View {
                  /**
                   * Width and height come from the metadata passed in, not from the measured view,
                   * and the dots are placed from these values.
                   */
                  private int width, height;
                  private int panelNumber = 0;
                  private int []landscapeSupportedList;
                  
                  public ScrollPanelView(Context context, int w, int h, int panelNumber, ControlState metadata)
                  {
                        super(context);
                        // Both bitmaps are loaded together, so a non-null white dot means the gray
                        // dot is loaded as well.
                        if (imgWhiteDot == null){
                            imgWhiteDot = BitmapFactory.decodeResource(getResources(), R.drawable.white_dot16);
                            imgGrayDot = BitmapFactory.decodeResource(getResources(), R.drawable.grey_dot16);
                        }
                        setFocusable(true);
                        setFocusableInTouchMode(true);
                        this.width = w;
                        this.height = h;
                        this.panelNumber = panelNumber;

                        // A parse failure is printed, and it also skips the landscape check here.
                        // The binder's following setPanelNumber call runs that check anyway.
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
                   * Landscape is allowed when no list was given or when the current panel is
                   * listed. For example, the list {0, 2} allows panels 0 and 2 and forbids panel
                   * 1. The flag is cleared first so that a missing match leaves it false, and the
                   * activity is then asked to update its orientation handling.
                   */
                  public void checkisLandscapeSupport(){

                        isLandscapeSupported = false;
                        if (landscapeSupportedList!=null){
                              for (int i=0;i<landscapeSupportedList.length;i++){

                                    if (landscapeSupportedList[i]==panelNumber){
                                          isLandscapeSupported = true;break;
                                    }
                              }
                        }else{
                              isLandscapeSupported =  true;
                        }
                        ActivityBase.getInstance().updateOrientationChangeSupport();
                  }

                  public int getPanelNumber() {
                        return panelNumber;
                  }

                  /**
                   * Stops at the last panel, panelCount - 1, just as prev stops at 0. Neither
                   * method redraws.
                   */
                  public void next() {
                        if (panelNumber <  panelCount - 1) {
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

                  /**
                   * Accepts any index without a range check, then reruns the landscape check.
                   */
                  public void setPanelNumber(int i) {
                        this.panelNumber = i;
                              checkisLandscapeSupport();
                  }

                  @Override
                  protected void onDraw(Canvas canvas) {
                        drawCircles(canvas);
                  }

                  /**
                   * Centres the row of 16-pixel dots spaced 32 pixels apart, with the dot centre
                   * 15 pixels above the bottom. For width 320 and four panels, x starts at 160 -
                   * 64 + 8 = 104, giving dots at 104, 136, 168 and 200. For three panels, x starts
                   * at 160 - 40 = 120. The dot at index panelNumber is drawn white.
                   */
                  private void drawCircles(Canvas canvas) {
                        
                        int r = 8;
                        int spc = 16 + r*2;
                        int x;
                        int y = height - 15 ;

                        if (panelCount % 2 == 0) {
                              x = width / 2 - (panelCount / 2) * spc + r;
                        }
                        else {
                              x = width / 2 - ((panelCount / 2) * spc + r);
                        }
                        for (int i = 0; i < panelCount ; i++) {
                              Rect circle = new Rect(x, y - r, x + 16, y + r);
                              if (panelNumber == i)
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
                   * Fills a 30-pixel black band along the bottom edge.
                   */
                  private void drawRectangle(Canvas canvas)
                  {
                        Paint back = new Paint();
                        back.setColor(Color.BLACK);
                        canvas.drawRect(0, height-30 , width , height, back);
                  }

            }

}
