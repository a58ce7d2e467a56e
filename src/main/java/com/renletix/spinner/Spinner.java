/*
 * LinearLayout holding one ImageView that cycles through eleven spinner frames. startThread runs a
 * worker thread that sends an empty Message each period. The Handler passes it to the thread that
 * created the view, where animateSpinner shows the frame for _animationCounter and then advances
 * the counter, wrapping from 10 back to 0. stopThread clears the flag so the worker ends after its
 * current sleep.
 */
package com.renletix.spinner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renletix.hbusiness.R;
import com.renletix.log.Logger;

public class Spinner extends LinearLayout implements Runnable
{
	private ImageView _iv;
	/**
	 * frame rate in ms.
	 */
	private long _period;

	/**
	 * Volatile so the worker sees stopThread's write.
	 */
	private volatile boolean _isAlive = false;
	private int _animationCounter = 0;
	/**
	 * Volatile so a worker that has been replaced sees the new thread and stops.
	 */
	private volatile Thread _thread = null;

	// Need handler for callbacks to the UI thread
	private Handler _handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			// Each message advances exactly one frame, whatever it contains.
			animateSpinner();
		}

	};

	public Spinner(Context context)
	{
		super(context);
		_iv = new ImageView(context);
		_iv.setImageResource(R.drawable.spinner_1);
		addView(_iv);
	}

	public void animateSpinner(){
		if(Logger.isDebug)
		{
			Log.w("Spinner: ", "_animationCounter: " + _animationCounter);
		}
		switch (_animationCounter) {
		case 0:
			_iv.setImageResource(R.drawable.spinner_1);
			break;
		case 1:
			_iv.setImageResource(R.drawable.spinner_2);
			break;

		case 2:
			_iv.setImageResource(R.drawable.spinner_3);
			break;

		case 3:
			_iv.setImageResource(R.drawable.spinner_4);
			break;

		case 4:
			_iv.setImageResource(R.drawable.spinner_5);
			break;

		case 5:
			_iv.setImageResource(R.drawable.spinner_6);
			break;
		case 6:
			_iv.setImageResource(R.drawable.spinner_7);
			break;

		case 7:
			_iv.setImageResource(R.drawable.spinner_8);
			break;

		case 8:
			_iv.setImageResource(R.drawable.spinner_9);
			break;

		case 9:
			_iv.setImageResource(R.drawable.spinner_10);
			break;

		case 10:
			_iv.setImageResource(R.drawable.spinner_11);
			break;


		default:
			break;
		}

		// After frame 10 the counter becomes 11 and is reset to 0, so frames cycle 0 to 10.
		_animationCounter++;
		if(_animationCounter > 10){
			_animationCounter = 0;
		}
	}



	public void stopThread()
	{
		_isAlive = false;
	}

	public void startThread(long period)
	{
		// A restart always begins at the first frame.
		_animationCounter = 0;
		_period = period;
		_isAlive = true;
		_thread = new Thread(this);
		_thread.start();
	}

	@Override
	public void run()
	{
		// A worker that startThread has replaced ends too, even if the flag is set again.
		while (_isAlive && _thread == Thread.currentThread())
		{

			// Takes a message from the pool; it carries no data and only signals a tick.
			Message msg = Message.obtain();
			_handler.sendMessage(msg);

			try
			{
				Thread.sleep(_period);
			} catch (Exception ex)
			{
				// An interrupted sleep is printed and the loop checks its conditions again.
				ex.printStackTrace();
			}
		}

	}
}
