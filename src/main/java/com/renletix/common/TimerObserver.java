/*
 * Callback that receives the Timer each time that timer runs.
 */
package com.renletix.common;

public interface TimerObserver
{
	void onTick( Timer timer );
}
