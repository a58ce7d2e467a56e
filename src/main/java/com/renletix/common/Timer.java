package com.renletix.common;

import java.util.TimerTask;

/**
 * Timer class.
 */
public class Timer extends TimerTask
{
	/**
	 * Extends TimerTask, so each instance can be scheduled only once; a second start throws
	 * IllegalStateException.
	 */
	private TimerObserver _target = null;
	private java.util.Timer _timer = null;
	private long _ticks = 0;
	private long _period = 0;

	private Object _tag = null;

	public Timer( TimerObserver target )
	{
		_target = target;
	}

	public void run()
	{
		// The tick is counted before the callback, so the first onTick sees 1.
		_ticks++;
		if ( _target != null )
		{
			_target.onTick( this );
		}
	}

	/**
	 * Starts the timer in periodic mode.
	 * @param wait The initial delay.
	 * @param period The interval between invocations.
	 */
	public void startPeriodic( long wait, long period )
	{
		_period = period;
		// Each start creates its own timer thread, and onTick runs on that thread.
		_timer = new java.util.Timer();
		_timer.scheduleAtFixedRate( this, wait, period );
	}

	/**
	 * Starts the disposable timer.
	 * Use this when you need the timer to fire only once.
	 * @param wait The initial delay.
	 */
	public void startDisposable( long wait )
	{
		// _period stays 0 in this mode.
		_timer = new java.util.Timer();
		_timer.schedule( this, wait );
	}

	/**
	 * Stops the timer from running.
	 */
	public void stop()
	{
		if ( _timer != null )
		{
			_timer.cancel();
		}
		// Calling stop before any start only resets the counter.
		_ticks = 0;
	}

	public Object getTag()
	{
		return _tag;
	}

	public void setTag( Object tag )
	{
		_tag = tag;
	}

	/**
	 * Returns the number of dispatches which were made
	 */
	public long getTickCount()
	{
		return _ticks;
	}

	/**
	 * Returns the interval in ms
	 */
	public long getPeriod()
	{
		return _period;
	}
}
