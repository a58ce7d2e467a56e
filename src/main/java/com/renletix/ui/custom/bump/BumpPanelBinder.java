package com.renletix.ui.custom.bump;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.renletix.hbusiness.ActivityBase;
import com.renletix.hbusiness.RenleTixService;
import com.renletix.hbusiness.R;
import com.renletix.log.Logger;
import com.renletix.state.ControlState;
import com.renletix.state.Event;
import com.renletix.ui.BindingManager;
import com.renletix.ui.ControlBinder;

/**
 * Image control that loops the bump animation and raises a ValueChange event on a shake. At most
 * one visible panel is active: creating one stops the previous.
 */
public class BumpPanelBinder extends ControlBinder implements Runnable, SensorEventListener
{

  
    static ControlState[] childMetadata=null;
    
	/**
	 * Per panel, so stopping the old panel ends its loop in run() even when a new panel starts
	 * right after.
	 */
	boolean isRunning=false;
	
	static int  curr=0;          
	
	private boolean isWaitingForShake = false;
	
	AnimationDrawable bumpAnimation;
	
	private float   mAccel; // acceleration apart from gravity
	
	private float   mAccelCurrent; // current acceleration including gravity
	
	private float   mAccelLast; // last acceleration including gravity
	
	public static BumpPanelBinder instance = null;
	
	// record the value of prevOrientation
	private int prevOrientation;
	
    /**
     * Creates instance of the BumpPanelBinder object
     *
     * @param handler Handler related to the control
     * @param context Context used to create the control
     * @param metadata ControlState describing this control
     */
    public BumpPanelBinder(Handler handler, Context context, ControlState metadata)
    {
        super(handler, new ImageView(context), metadata, false, false);
       
        if(metadata.isVisible())
		{
        	// Saved so shakeDeviceOccurred can restore it after forcing portrait. A panel still
        	// waiting for its shake has forced portrait already, so its saved one is taken over.
        	prevOrientation = instance != null && instance.isRunning ? instance.prevOrientation : ActivityBase.getInstance()
        			.getRequestedOrientation();
			ActivityBase.getInstance().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
            getControl().setLayoutParams(new AbsoluteLayout.LayoutParams(getMetadata().getWidth(), getMetadata().getHeight(),
                                                                        getMetadata().getLeft(), getMetadata().getTop()));
            getControl().setBackgroundResource(R.drawable.bump_wind);
            bumpAnimation=(AnimationDrawable)getControl().getBackground();
            
            
	       	// Static copy of the child controls. shakeDeviceOccurred writes into childMetadata[0],
	       	// so a visible panel needs at least one child.
	       	childMetadata = new ControlState[getMetadata().getControls().size()];
	    
	        for(int i = 0; i < getMetadata().getControls().size(); i++) 
	        {
	            childMetadata[i] = (ControlState)getMetadata().getControls().elementAt(i);	            
	            
	            if (Logger.isDebug)
	            	System.out.println("FilterPanel()->"+childMetadata[i]);	            
	        }
          	              
            
            // The old panel is stopped first so only one animation thread and one sensor listener
            // stay active.
            if(instance != null)
            {                
            	instance.stopBump();
            	instance = null;
            }
            
            instance = this;
            startBump();
	  }
    else
    {
            if(instance != null)
            {
                instance.stopBump();
                instance = null;
            }
            
            // Invisible panels never set bumpAnimation; stopBump tolerates that.
            stopBump();
    }

    }
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
    public void onSensorChanged(SensorEvent sensorEvent) {
    	
    	float x = sensorEvent.values[0];
        float y = sensorEvent.values[1];
        float z = sensorEvent.values[2];
        mAccelLast = mAccelCurrent;
        // Magnitude of the acceleration vector. At rest it is about 9.81, which is why startBump
        // seeds both values with GRAVITY_EARTH.
        mAccelCurrent = (float) Math.sqrt(x*x + y*y + z*z);
        float delta = mAccelCurrent - mAccelLast;
        // Each event decays mAccel by 0.9 and adds the change, so steady gravity fades out.
        // Example: a jump from 9.81 to 20 gives delta 10.19, and mAccel exceeds 5.
        mAccel = mAccel * 0.9f + delta; // perform low-cut filter
 
        
        // Fires only above 5 and never while a sound is playing, so the bump sound cannot
        // retrigger itself.
        if( isWaitingForShake ) {
        	isWaitingForShake = false;
	        if(mAccel>5 && !RenleTixService.isPlaying())
	        {       	
	        	shakeDeviceOccurred();
	        }
	        isWaitingForShake = true;
        }
        
       
    }
    
    	
    @Override
    public void refresh()  {
    	
    }
    	
    
    // does what needs to be done, if SensorEvent occurs
    private void shakeDeviceOccurred() {
    	// first of all, stop bumpping
    	stopBump();
    	
    	long currentTimestamp = System.currentTimeMillis();
    	
    	StringBuffer bumpString = new StringBuffer("");
    	// The bump value is the current time in milliseconds as a decimal string.
    	bumpString.append(currentTimestamp);
    	
    	// playing the bump sound
    	RenleTixService.playSound(getControl().getContext(),
				R.raw.bump_sound_effect);
    	
    	// now, updating metadata
    	
    	childMetadata[0].setSuspended(true);
   	   	
    	// put values in control
    	childMetadata[0].setAttribute("VLB",bumpString.toString());
    	childMetadata[0].setAttribute("TX",bumpString.toString());
    	childMetadata[0].setSuspended(false);
    	
    	// creating new event
    	Event ev=BindingManager.createEvent(childMetadata[0],"ValueChange",true);
    	ev.setProperty("TX",bumpString.toString());
    	ev.setProperty("VLB",bumpString.toString());
    	
    	ev.setProperty("TRG","true");
    	
    	// Dispatches the event created above, with its TX, VLB and TRG properties.
    	BindingManager.raiseEvents();	
    	
    	// set again the previous orientation
    	ActivityBase.getInstance().setRequestedOrientation(prevOrientation);
    }

    
  
     /**
      * Frame changes run on the thread that created the binder, not the animation thread. Frames
      * cycle with wrap-around: with 4 frames, 0,1,2,3,0.
      */
     private Handler _handler=new Handler()
     {
  	   public void handleMessage(Message m) 
  	   {
  		   if(curr< bumpAnimation.getNumberOfFrames()-1)
  		   {
  			   curr++;
  		   }
  		   else 
  		   {			   
  			   curr=0;
  		   }
  		   bumpAnimation.selectDrawable(curr);
  	   }
     };
 
    
     /**
      * Posts one frame advance every 250 ms until isRunning turns false.
      */
     public void run()
     {
    	 while(isRunning)
    	   {
    		  if(_handler!=null)
    			  _handler.sendEmptyMessage(0);
    		  
    		  try{
    		  Thread.sleep(250);
    		  }
    		  catch (InterruptedException e) {
    			e.printStackTrace();
  				}
    	   }
     }
       
 
    public void stopBump()
    {
    	
    	 if (Logger.isDebug)
         	System.out.println("stopBump()->");
    	
    	// no animation exists when the panel was created invisible
    	if (bumpAnimation != null)
    		bumpAnimation.stop();
    	
    	isRunning=false;
    
    
		// stop gps and unregister sensor listener
			RenleTixService.stopGps();
			RenleTixService.stopSensorListener(this);
    }
      
    
    public void startBump()
    {
    	
    	 if (Logger.isDebug)
         	System.out.println("startBump()->");

		// start GPS
		RenleTixService.startGps();
		
		// Filter reset so a value left from an earlier run cannot trigger at once.
		mAccel = 0.00f;
		
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		
		mAccelLast   = SensorManager.GRAVITY_EARTH;
		
		RenleTixService.setSensorListener(this);

		// Guards against a second animation thread. isWaitingForShake is armed only when a new
		// thread starts.
		if (!isRunning) {
			isRunning = true;
			new Thread(this).start();
			isWaitingForShake = true;
		}
    }
}
