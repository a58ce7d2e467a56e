/*
 * Builds a clickable Button view for a ControlState and places it in an absolute layout by the
 * state's left, top, width and height. States that are not visible get an invisible view and none
 * of the setup, listener included. Text, typeface, size, alignment and colour come from the state,
 * and both a tap on the view and a call to onClick go to the same ButtonListener.
 */
package com.renletix.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import com.renletix.app.App;
import com.renletix.common.Font;
import com.renletix.common.HebrewSupporter;
import com.renletix.hbusiness.R;
import com.renletix.state.ControlState;

/**
 * Represents a button.
 * 
 */
public class ButtonBinder extends ControlBinder implements IClickListener {
	ButtonListener listener=null;
	/**
	 * The button view bound to the control state.
	 */
         static class ButtonControl extends Button {
    	   private ControlState _metadata;
           public ButtonControl(Context context, ControlState metadata) {
           	super(context);
           	if(metadata.isVisible()) {
               _metadata = metadata;
               
               int width = metadata.getWidth();
               int height = metadata.getHeight();
               metadata.getRight();
               metadata.getBottom();
               
               Font font = metadata.getFont();
               
               setTypeface(App.font);
               if (font.getSize() > 0) {
     				setTextSize(font.getSize());
               }
               else
               {
     				// Without a font size the text size is a third of the height in integer
     				// division, e.g. height 50 gives 16.
     				setTextSize(height / 3);
               }
               setHeight(height);
               setWidth(width);              
               // The background starts empty; onDraw switches it to the pressed drawable only
               // while the button is pressed.
               setBackgroundDrawable(null);
               setEnabled(_metadata.isEnabled());
           	}
           	else {
           		setVisibility(View.INVISIBLE);
           	}
           		
           }
           
           /**
            * Handles drawing of this control.
            * 
            * @param canvas
            *           the canvas on which this button is painted.
            */
           protected void onDraw(Canvas canvas) {
        	   // Nothing is drawn for a state that is not visible; otherwise the background
        	   // follows the pressed state on every draw.
        	   if(_metadata.isVisible()) {
		           if(isPressed())
		        	   setBackgroundResource(R.drawable.pressed_button);
		           else
		        	   setBackgroundDrawable(null); 
		           super.onDraw(canvas);
        	   }
           }
    
         }

	public ButtonBinder(Handler handler, Context context,
			ControlState metadata) {
		super(handler, new ButtonControl(context, metadata), metadata,
				false, false);
		// Listener, layout, text and styling are set only for visible states.
		if(metadata.isVisible()) {
                    _control.setClickable(true);
                    int width = metadata.getWidth();
                    int height = metadata.getHeight();
                    int x = metadata.getRight();
                    int y = metadata.getBottom();

                    final ButtonControl view = (ButtonControl) this.getControl();
                    listener=new ButtonListener(context, metadata);
                    view.setOnClickListener(listener);
                    
                    // An accordion header index above -1 tags the view "TitleButton".
                    if(metadata.getAccordionHeaderButtonIndex() > -1) {
                    	view.setTag("TitleButton");
                    }
 
                    view.setLayoutParams(new AbsoluteLayout.LayoutParams(
                            width, height, x,y));
                    view.setGravity(Gravity.CENTER);

                    // These params replace the ones set above, so the button ends up placed by
                    // left and top, not by right and bottom.
                    view.setLayoutParams(new AbsoluteLayout.LayoutParams(getMetadata().getWidth(),
                            getMetadata().getHeight(), getMetadata().getLeft(),
                            getMetadata().getTop()));
               String text = getMetadata().getText();
                   
               if (text != null) {
                   // The state is marked suspended only while the text is applied, then released.
                   getMetadata().setSuspended(true);

                   view.setText(text);
                   getMetadata().setSuspended(false);
                   Font font = metadata.getFont(true);

   				 // A bold typeface style selects App.fontBold; any other style uses App.font.
   				 if (font.getTypeface().getStyle()==android.graphics.Typeface.BOLD)
   					 view.setTypeface(App.fontBold);
   				 else
   					 view.setTypeface(App.font);
   				 
   				  
   				   
   				if (font.getSize() > 0) {
   					view.setTextSize(font.getSize());
   				}
   				
   				// If alignment lookup throws, the error is printed and the centre gravity set
   				// earlier stays.
   				try {
   					view.setGravity(HebrewSupporter.getComponentAlignment(
   							metadata.getTextAlignment(), metadata.getText()));
   				} catch (Exception e) {
   					e.printStackTrace();
   				}
   				

   				int fg = metadata.getForegroundColor();
   				// A foreground colour of -1 leaves the default text colour.
   				if(fg != -1) {
   					view.setTextColor(fg);
   				}
   				   
                   view.setPadding(0, 0, 1, 0);
               }
               
		}

	}

	/**
	 * Passes the view to the same listener a tap would reach.
	 */
	public void onClick() {
		listener.onClick(getControl());
	}
	
}
