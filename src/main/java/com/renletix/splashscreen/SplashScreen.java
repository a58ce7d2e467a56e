/*
 * Shows a full-screen splash image with a progress bar, redrawn on a fixed timer until the view is
 * detached. Start launches a background thread whose run loop calls postInvalidate every period,
 * so onDraw runs on the UI thread once per tick. In portrait each draw adds one bar segment until
 * eleven are shown, then adds the right cap. In landscape only the frame and left cap are drawn
 * and progress does not advance. The loop and onDetachedFromWindow share the isAlive flag, which
 * alone ends the thread.
 */
package com.renletix.splashscreen;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import com.renletix.hbusiness.ActivityBase;
import com.renletix.hbusiness.R;
import com.renletix.log.Logger;

public class SplashScreen extends View implements Runnable{
	/**
	 * Volatile because the UI thread clears it in onDetachedFromWindow while the worker thread
	 * reads it in run.
	 */
	private volatile boolean isAlive = false;
	private Thread _thread = null;

	private Context _context;
	/**
	 * Milliseconds the worker sleeps between redraw requests.
	 */
	private long _period;
	/**
	 * Number of bar segments drawn so far; onDraw raises it by one per portrait draw, up to 11.
	 */
	private int _progress;
	
	private Bitmap _splashBitmap;
	private Bitmap _splashBitmapLandscape;

	private Bitmap _frameBitmap;
	private Bitmap _leftBitmap;
	private Bitmap _rightBitmap;
	private Bitmap _segmentBitmap;
	
	public SplashScreen(Context context) {
		super(context);
		_context = context;
		loadResources();
	}
	
	private void loadResources()
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// All six bitmaps are decoded once, in the constructor, so onDraw never decodes.
		options.inPurgeable = true;

		_splashBitmapLandscape = BitmapFactory.decodeResource(this.getResources(), R.raw.splash_l, options);
		_splashBitmap = BitmapFactory.decodeResource(this.getResources(), R.raw.splash, options);
		_frameBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.frame, options);
		_rightBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.right, options);
		_leftBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.left, options);
		_segmentBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.segment, options);
	}
	
	public void Start(long period)
	{
		// Progress is reset and the flag set before the thread starts, so the first tick draws an
		// empty bar.
		_period = period;
		_progress = 0;
		isAlive = true;
		_thread = new Thread(this);
		_thread.start();
	}

	/**
	 * This is Main thread method.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if(Logger.isDebug) Log.w("Dev: ","onDraw - Called!");

		int left, top;

		if(ActivityBase.currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			canvas.drawBitmap(_splashBitmapLandscape, 0, 0, null);   
			
			left = _splashBitmapLandscape.getWidth()/2 - _frameBitmap.getWidth()/2;
			// The frame is centred horizontally and placed at (h - h/4)/2; for a 480-pixel-high
			// image that is (480 - 120)/2 = 180.
			top = (_splashBitmapLandscape.getHeight() - (_splashBitmapLandscape.getHeight()/4))/2;

			canvas.drawBitmap(_frameBitmap, left, top, null);
			canvas.drawBitmap(_leftBitmap, left + 2, top, null);
		}
		else		// default is portrait
		{
			canvas.drawBitmap(_splashBitmap, 0, 0, null);   
			
			left = _splashBitmap.getWidth()/2 - _frameBitmap.getWidth()/2;
			// Places the frame at three quarters of the height: for h = 800, 800 - (800 - 400)/2 =
			// 600.
			top = _splashBitmap.getHeight() - (_splashBitmap.getHeight() - (_splashBitmap.getHeight()/2))/2;
			
			canvas.drawBitmap(_frameBitmap, left, top, null);

			// Moves down so the caps and segments sit vertically centred inside the frame.
			top += (_frameBitmap.getHeight()/2) - (_leftBitmap.getHeight()/2);
			left += 5;
				
			canvas.drawBitmap(_leftBitmap, left, top, null);
			left += _leftBitmap.getWidth();

			// Segments are laid end to end, each starting where the previous one ended.
			for(int i = 0; i < _progress; i++)
			{
				canvas.drawBitmap(_segmentBitmap, left, top, null);   
				left += _segmentBitmap.getWidth();
			}

			// Once 11 segments are drawn the count stops growing and every later draw adds the
			// right cap after the last segment.
			if(_progress < 11)
				_progress++;
			else
				canvas.drawBitmap(_rightBitmap, left, top, null);
		}
	}

	/**
	 * Ends every thread that Start began once the view leaves the window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		isAlive = false;
		super.onDetachedFromWindow();
	}

	/**
	 * This is thread run method.
	 */
	public void run() {
		while(isAlive)
		{
			// postInvalidate is used because this runs off the UI thread; it queues an onDraw call
			// there.
			postInvalidate();
			try {
				// An interrupt is only logged. Only isAlive, cleared when the view is detached, ends
				// the loop.
				Thread.sleep(_period);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
