/*
 * Shows an image button that paints its own bitmap and one of two caption texts, switching the
 * caption on each click. TwoStateButtonControl loads the bitmap in init, from ResourceCache or
 * from the control's image attribute. Its onDraw paints the bitmap stretched or centred, then the
 * current caption over a light shadow. The binder toggles the caption from either click path and
 * schedules a redraw; an Enabled change reruns init, and a Visible change shows or hides the view.
 */
package com.renletix.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;

import com.renletix.app.App;
import com.renletix.cache.ResourceCache;
import com.renletix.common.HebrewSupporter;
import com.renletix.log.Logger;
import com.renletix.state.ControlState;
import com.renletix.state.PropertyChangedEvent;
import com.renletix.ui.ControlBinder;
import com.renletix.ui.IClickListener;

/**
 * Two state ImageButton with text
 */
public class TwoStateButtonBinder extends ControlBinder implements View.OnClickListener, IClickListener {

	@Override
	public void refresh() {
	}

	@Override
	protected void handlePropertyChangedInternal(PropertyChangedEvent e) {
	    // Reloads the image and enabled state from the metadata before the redraw.
	    if ("Enabled".equals(e.getProperty())) {
	    	_control.setEnabled(_metadata.isEnabled());
	    	TwoStateButtonControl view = (TwoStateButtonControl)this.getControl();
	    	view.init(_metadata);
	    	view.invalidate();
	    } else if ("Visible".equals(e.getProperty())) {
        	// INVISIBLE keeps the button's space in the layout.
        	_control.setVisibility(_metadata.isVisible()?View.VISIBLE:View.INVISIBLE);
	    }	    	
	}
		  
    public TwoStateButtonBinder(Handler uiHandler, Context context, ControlState metadata) {
        super(uiHandler, new TwoStateButtonControl(context, metadata), metadata, false, false);
        TwoStateButtonControl view = (TwoStateButtonControl)this.getControl();
		view.setFocusable(true);
		view.setOnClickListener(this);
		// The view is raised above its siblings only when it already has a parent at this point.
		if (view.getParent() != null) {
			view.getParent().bringChildToFront(view);
		}
    }

    @Override
	public void onClick(View view) {
		if(Logger.isDebug)
			System.out.println("TwoStateButtonBinder.onClick()->");
		((TwoStateButtonControl)this.getControl()).switchText();
		// postInvalidate asks for a redraw that runs on the UI thread.
		getControl().postInvalidate();
    }

	/**
	 * Same toggle for clicks that arrive through IClickListener instead of the view.
	 */
	@Override
	public void onClick() {
		((TwoStateButtonControl)this.getControl()).switchText();
		getControl().postInvalidate();
	}
    
	public static class TwoStateButtonControl extends ImageButton{
		private ControlState _metadata; 
		Bitmap buttonImage;
		
		Paint _textColorPaintShadow = null;
		Paint _textColorPaintText = null;
		/**
		 * Slot 0 holds the text and slot 1 the second button text; a null slot draws no caption.
		 */
		String[] buttonText = new String[2];
		/**
		 * Index into buttonText; switchText keeps it at 0 or 1.
		 */
		int currentText = 0;
		
		public TwoStateButtonControl(final Context context, final ControlState metadata) {
			super(context);
			_metadata = metadata;
			buttonText[0] = metadata.getText();
			buttonText[1] = metadata.getSecondButtonText();
			//color.
			if(_textColorPaintShadow == null){
				// The shadow paint is light grey and the text paint uses the foreground colour,
				// both bold at size 22.
				_textColorPaintShadow = new Paint();
				_textColorPaintShadow.setTypeface(App.fontBold);
				_textColorPaintShadow.setTextSize(22F);
				_textColorPaintShadow.setColor(Color.LTGRAY);
				_textColorPaintShadow.setStyle(Paint.Style.FILL);
				_textColorPaintShadow.setAntiAlias(true);
			}
			if(_textColorPaintText == null){
				_textColorPaintText = new Paint();
				_textColorPaintText.setTypeface(App.fontBold);
				_textColorPaintText.setTextSize(22F);
				_textColorPaintText.setColor(_metadata.getForegroundColor());
				_textColorPaintText.setStyle(Paint.Style.FILL);
				_textColorPaintText.setAntiAlias(true);
			}
			init(_metadata);
			
			final int w = metadata.getWidth();
			final int h = metadata.getHeight();
			final int left = metadata.getRight();
			final int top = metadata.getBottom();
			// The button sits at x=metadata.getRight(), y=metadata.getBottom().
			this.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, 					
		                left,
		                top));
		}
		
        /**
         * Set by init to a rect starting at (getRight, getBottom) with the control's width and
         * height; onDraw uses its size for centring and uses it as the stretch target.
         */
        private Rect dimensions;
        
        /**
         * Flips 0 to 1 and 1 to 0; callers redraw afterwards.
         */
        public void switchText(){
        	currentText = currentText==0?1:0;
        }

        /**
         * Picks the image path, preferring the image over the background image. It loads the
         * bitmap from ResourceCache, falling back to downloading that path, and caches the result.
         * When no path is defined, buttonImage keeps its earlier value.
         */
        public void init(ControlState metadata){
        	String image = null;
        	int width = metadata.getWidth();
        	int height = metadata.getHeight();
        	int left = metadata.getRight();
        	int top = metadata.getBottom();
        	
       		// The image path wins over the background image path, and the attribute read below
       		// follows the same choice, IM or BI.
       		if (metadata.isImageDefined()){
       			image = metadata.getImagePath();
       		}else if (metadata.isBackgroundImageDefined()){
    			image = metadata.getBackgroundImagePath();
    		}
        	
       		if(image !=null){
        		// The cache is tried first. A bitmap read from the attribute is stored under the
        		// path, so later controls with the same path skip the read.
        		buttonImage = ResourceCache.get(image);
        		if(buttonImage==null){
        			buttonImage = metadata.getAttributeAsImage(metadata.isImageDefined() ? "IM" : "BI");
        			if (buttonImage != null) {
        				if(Logger.isDebug)
        					System.out.println("Loaded from web: " + image);
    					ResourceCache.put(image, buttonImage);
    				}
        		}
        	}
        				
    		// Whenever a bitmap is held, the button's own background and drawable are cleared.
    		if(buttonImage != null){
    			setBackgroundDrawable(null);
    			setImageDrawable(null);
            }
            
            dimensions = new Rect(left, top, left + width, top + height);
            
            setEnabled(metadata.isEnabled());
        }

        /**
         * super.onDraw is not called, so only the bitmap and caption below appear, and nothing at
         * all when the metadata says the control is hidden.
         */
        protected void onDraw(Canvas canvas) {
        	if(_metadata.isVisible()){
	            if (buttonImage!=null) {
	            	// stretch the image over the whole button
	            	if (_metadata.getBackgroundImageLayout()==ControlState.BACKGROUND_IMAGE_LAYOUT_STRETCH) {
	            		canvas.drawBitmap(buttonImage, null, dimensions, null);
	            	} else {
       				    // Centred from the origin, not from dimensions.left: a 200x100 button with
       				    // an 80x40 bitmap gives ix=60 and iy=30, so the rect is (60,30,140,70).
       				    int ix = (dimensions.right - dimensions.left) / 2 - buttonImage.getWidth() / 2;
       				    int iy = (dimensions.bottom - dimensions.top) / 2 - buttonImage.getHeight() / 2;
       				    Rect rct = new Rect(ix, iy, ix + buttonImage.getWidth(), iy + buttonImage.getHeight());
       				    canvas.drawBitmap(buttonImage, null, rct, null);
	            	}
	            }
	            
	            if(buttonText.length > currentText && buttonText[currentText]!=null){
		            String text = buttonText[currentText];
		            if(HebrewSupporter.shouldReverseStringsInDraw){
		            	text = HebrewSupporter.Normalize(text);	            	
		            }
	                Rect r = new Rect();
			        _textColorPaintText.getTextBounds(text, 0, text.length(), r);
		            
				    // Horizontal centre minus the right shift: width 200, text 60 and shift 10
				    // give dx=60, drawn at dimensions.left+60.
				    int dx = dimensions.width()/2-r.width()/2;
		            int tRightShift = _metadata.getImageButtonRightTextShift();
					dx-=tRightShift;
		
					Rect rh = new Rect();
					_textColorPaintText.getTextBounds("0", 0, 1, rh);
		            // The baseline puts the height of the digit 0 midway: height 100 with a
		            // 16-pixel digit gives 100-(50-8)=58. It is not offset by dimensions.top.
		            int dy = dimensions.height() - (_metadata.getHeight()/2 - (rh.height())/2);
		            
			        //shadow.
			        canvas.drawText(text, dimensions.left+dx-1, dy-1, _textColorPaintShadow);
			        // Drawn after the shadow, which sits one pixel up and to the left, so the
			        // caption covers it.
			        canvas.drawText(text, dimensions.left+dx, dy, _textColorPaintText);	
	            }
        	}
        }
    }	
}
