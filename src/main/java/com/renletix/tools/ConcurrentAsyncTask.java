/*
 * Starts an AsyncTask with plain execute up to Honeycomb MR1, and on AsyncTask's shared thread
 * pool on later versions so tasks can run in parallel.
 */
package com.renletix.tools;

import android.os.AsyncTask;
import android.os.Build;

public abstract class ConcurrentAsyncTask {
	public static void execute(AsyncTask<Object, Object, Object> as,
			Object... params) {
		if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.HONEYCOMB_MR1){
			as.execute(params);
		}
		else{
			as.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}			
	}
}
