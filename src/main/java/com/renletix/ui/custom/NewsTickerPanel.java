/*
 * Rotates downloaded banner images in one image view, one at a time on a timer, and raises a form
 * event when the view is touched. initTicker turns the comma-separated names from the metadata
 * into resource names of the form Images.<name>.wgx and downloads them on a new thread into the
 * static news list. It then posts one image change and starts a Timer whose ticks go through
 * _handler to next. The list, the parsed names, the timer, the loader thread and _this are static,
 * so every panel shares them, and stopIt resets them for all panels.
 */
package com.renletix.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.renletix.common.Timer;
import com.renletix.common.TimerObserver;
import com.renletix.common.Util;
import com.renletix.hbusiness.ActivityBase;
import com.renletix.hbusiness.R;
import com.renletix.state.ControlState;
import com.renletix.state.Event;
import com.renletix.state.PropertyChangedEvent;
import com.renletix.state.Session;
import com.renletix.ui.BindingManager;
import com.renletix.ui.ControlBinder;
import com.renletix.ui.FormBinder;

/**
 * News Ticker panel.
 */
public class NewsTickerPanel extends ControlBinder implements View.OnTouchListener, TimerObserver{
	/**
	 * The panel built last; a timer started by any loader reports its ticks to this panel.
	 */
	static NewsTickerPanel _this = null;
	static java.util.Vector<BitmapDrawable> news = new java.util.Vector<BitmapDrawable>(1);
	/**
	 * Parsed names. The constructor parses the metadata only while this is null, so a later panel
	 * reuses them until stopIt clears them.
	 */
	static String[] newsTickerPanelDataStrArr =null;
	
	private static Timer _worker = null;
	/**
	 * The download thread of the latest initTicker. An older thread, or any thread after stopIt,
	 * adds no image and starts no timer.
	 */
	private static volatile Thread _loader = null;
    
	/**
	 * Stops the timer and the download thread and empties the image list and the parsed names.
	 */
	public static synchronized void stopIt(){
		//Stops all worker threads
		if(_worker != null){
			_worker.stop();
			_worker = null;
		}
		// A running download thread sees this at its next check and stops adding images.
		_loader = null;
		if(news!=null){
			news.removeAllElements();
		}
		newsTickerPanelDataStrArr = null;
    }

    /**
     * Creates new panel for displaying news ticker.
     * @param context : current view context
     * @param metadata : the controls state
     */
	public NewsTickerPanel(Handler uiHandler, final Context context, final ControlState metadata) {
		super(uiHandler, new ImageView(context), metadata, true, false);
		_this = this;
		
		try{
		      
	        _control.setOnTouchListener(this);
	        
			// Converts seconds to milliseconds; for example, 5 becomes 5000.
			delay = metadata.getNewsTickerPanelDelay()*1000;
			
			if(newsTickerPanelDataStrArr==null){
				String newsTickerPanelDataStr = metadata.getNewsTickerPanelData();
				if(newsTickerPanelDataStr!=null && !newsTickerPanelDataStr.equals(""))
					newsTickerPanelDataStrArr = newsTickerPanelDataStr.split(",");
			}
			
			final int w = metadata.getWidth();
			final int h = metadata.getHeight();
			final int left = metadata.getLeft();
			final int top = metadata.getTop();

			final ImageView cotnrolImgView = (ImageView)(getControl());
			cotnrolImgView.setLayoutParams(new AbsoluteLayout.LayoutParams(
				w,
		        h, 					
		        left,
		        top));
			
			// The selector background shows until next sets an image.
			cotnrolImgView.setBackgroundResource(R.drawable.list_selector);
	
	        initTicker();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	int delay = 0;

	int bannerWidth = 0;
	int bannerHeight = 0;

	int currentImage = 0;
     
	/**
	 * Bound to the thread that builds the panel, so messages from the timer and the loader run
	 * next on that thread.
	 */
	private Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			next();
		}
    };
	
	@Override
	public void refresh() {

	}
	
	@Override
	protected void handlePropertyChangedInternal(PropertyChangedEvent e) {
		
		if (isParentVisible(_metadata.getParent())) {

			// Restarts only for a panel in the current activity whose parent is visible.
			if(ActivityBase._this == this._control.getContext()){
				stopIt();
				
				// When the data is now empty, the names stay null after stopIt, so initTicker
				// downloads nothing and starts no timer.
				String newsTickerPanelDataStr = _metadata.getNewsTickerPanelData();
				if(newsTickerPanelDataStr!=null && !newsTickerPanelDataStr.equals(""))
					newsTickerPanelDataStrArr = newsTickerPanelDataStr.split(",");
				
				initTicker();
			}
		}
	}
	
	public void next(){
		try{
			// Wraps round: with three images, index 2 goes back to 0. Starting from 0 after
			// initTicker, the first message shows index 1 when there are two or more images and
			// index 0 when there is one.
			if(currentImage < news.size()-1)
				currentImage++;
			else
				currentImage = 0;
	
			final ImageView cotnrolImgView = (ImageView)(getControl());
			// An empty list leaves currentImage at 0 and the view unchanged.
			if(currentImage < news.size()){
				cotnrolImgView.setImageDrawable(news.elementAt(currentImage));
				cotnrolImgView.setBackgroundDrawable(null);
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
	}

	public boolean onTouch(View view, MotionEvent motionEvent) {
	    // A press raises a DoubleClick event on the current form, with BTN set to R and X set to
	    // the news ticker click; other actions are not consumed.
	    if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
	        Event event = BindingManager.createEvent(((FormBinder)Session.getInstance().getFormState().getTag()).getMetadata(), "DoubleClick", true);
	        event.setProperty("BTN", "R");
	        event.setProperty("X", Event.EVENT_ON_NEWS_TICKER_CLICK);
	        BindingManager.raiseEvents();
	        
	        return true;
	    }
	    else{
	    	return false;
	    }
	}

	/**
	 * Downloads run on a new thread. news is emptied first and no earlier run adds to it after
	 * that, so a second panel's run does not add the images again.
	 */
	public void initTicker(){
		currentImage = 0;
		// Clearing _loader under the lock makes any earlier thread stop before it adds to news
		// again.
		synchronized (NewsTickerPanel.class) {
			_loader = null;
			news.removeAllElements();
		}
		Thread t = new Thread(new Runnable(){
			public void run(){
				try{
					if(newsTickerPanelDataStrArr!=null && newsTickerPanelDataStrArr.length>0){
				
				        String actualImageName;
						Bitmap image;
						for ( int i = 0; i< newsTickerPanelDataStrArr.length && _loader == Thread.currentThread(); i++){
							try{
								// Names starting with nan are skipped.
								if(!newsTickerPanelDataStrArr[i].startsWith("nan")){
									StringBuffer tempName = new StringBuffer("Images.");
									tempName.append(newsTickerPanelDataStrArr[i]).append(".wgx");
									actualImageName = tempName.toString();
						        	
						        	String tURL = Session.getInstance().getResourceUri(actualImageName);
						        	
						            // A failure for one name, including a null image that throws
						            // at getWidth, skips only that name.
						            image = Util.downloadImage(tURL, 5000, new StringBuffer());
						            // These keep the largest size seen, and initTicker does not
						            // reset them.
						            bannerWidth = Math.max(bannerWidth, image.getWidth());
						            bannerHeight = Math.max(bannerHeight, image.getHeight());
						            synchronized (NewsTickerPanel.class) {
						            	// Checked under the lock, so after stopIt or a newer
						            	// initTicker clears news under the same lock, no stale
						            	// image can be added.
						            	if (_loader == Thread.currentThread())
						            		news.addElement(new BitmapDrawable(image));
						            }
								}
							}catch(Exception ef){
								ef.printStackTrace();
							}
						}
						// Shows the first image at once. The timer then advances every delay ms,
						// starting after delay ms. A timer of an earlier run is stopped first.
						synchronized (NewsTickerPanel.class) {
							// The timer starts even if every download failed; next then finds an
							// empty list.
							if (_loader == Thread.currentThread()) {
								_handler.sendEmptyMessage(0);
								if (_worker != null)
									_worker.stop();
								_worker = new Timer(_this);
								_worker.startPeriodic(delay, delay);
							}
						}
					}
				}catch(Exception eee){
					eee.printStackTrace();
				}
			}
		});
		// Set before start, so the thread's first check finds itself as the current loader.
		_loader = t;
		t.start();
	}
	
	public void onTick(Timer t) {
		// Runs on the timer's thread; the handler moves the image change to its own thread.
		_handler.sendEmptyMessage(0);
	}
}
