/*
 * Draws a loading bar as a frame bitmap with a row of segment bitmaps on top, one segment per unit
 * of _progress. start() runs a worker thread that asks for a redraw every period ms until
 * stopThread() clears the flag. Each onDraw paints the current segments and then adds one to
 * _progress, up to a cap set by Session.appInitStage. The bar therefore fills one segment per
 * frame until it reaches the cap for the current stage.
 */
package com.renletix.loadingbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.renletix.hbusiness.R;
import com.renletix.state.Session;

public class LoadingBar extends View implements Runnable {

	private Bitmap _frameBitmap;
	private Bitmap _segmentBitmap;

	/**
	 * Segments start 2 px right of and below the frame's top-left corner.
	 */
	private static int START_SHIFT 	= 2;

	/**
	 * Number of segments drawn; reset by start and raised only in onDraw, to at most 20.
	 */
	private int _progress;

	/**
	 * frame rate in ms.
	 */
	private long _period;

	private boolean isAlive = false;
	private Thread _thread = null;

	public LoadingBar(Context context) {
		super(context);

		loadResources();
	}

	private void loadResources() {

		BitmapFactory.Options o = new BitmapFactory.Options();
		// Lets the system reclaim the decoded pixel memory when it runs short.
		o.inPurgeable = true;

		_frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.frame, o);
		_segmentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.segment, o);
	}

	/**
	 *
	 * @param period - frames rate in ms.
	 */
	public void start(long period){

		_period = period;

		// Each start begins with an empty bar.
		_progress = 0;
		isAlive = true;
		_thread = new Thread(this);
		_thread.start();
	}


	@Override
	protected void onDraw(Canvas c) {

		int x = START_SHIFT; int y = START_SHIFT;

		c.drawBitmap(_frameBitmap, 0, 0, null);

		// Segments sit side by side; with a segment 10 px wide and _progress 3 they are drawn at x
		// = 2, 12 and 22.
		for (int i = 0; i < _progress; i++) {
			c.drawBitmap(_segmentBitmap, x, y, null);
			x += _segmentBitmap.getWidth();
		}

		// Progress grows only when a frame is drawn, so in REDIRECT_STAGE going from 8 to 16
		// segments takes eight redraws.
		switch (Session.appInitStage) {
		case Session.FIRST_CONNECT_STAGE:
			if(_progress < 8) _progress++;
			break;

		case Session.REDIRECT_STAGE:
			if(_progress < 16) _progress++;
			break;

		case Session.SERVER_RESPOND_STAGE:
			if( _progress < 18) _progress++;
			break;

		case Session.FORM_BUILDING_STAGE:
			if( _progress < 20) _progress++;
			break;

		default:
			break;
		}
	}

	public void stopThread(){
		isAlive = false;
	}

	@Override
	public void run() {
		// postInvalidate may be called from this worker thread and queues the redraw on the UI
		// thread.
		while(isAlive){
			postInvalidate();
			try
			{
				// An interrupted sleep is printed and the loop goes on while the flag is still
				// set.
				Thread.sleep(_period);
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

	}

}
