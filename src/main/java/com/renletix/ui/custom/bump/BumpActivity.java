/*
 * Runs the portrait-locked bump screen, which takes its content from SensorService rather than
 * from its own layout. onCreate publishes the activity in the static instance. onStart then binds
 * to the service, and the connection callback has the service build a BumpView and install it as
 * this activity's content. The back key is swallowed. Any result returning to this activity
 * restarts GPS through the service's static instance. onDestroy unbinds and clears instance.
 */
package com.renletix.ui.custom.bump;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;

public class BumpActivity extends Activity  {

	// instance
	public static BumpActivity instance = null;
	
	
	
	private BumpView bumpView1;

	// flag to indicate if we are connected to service
	private boolean isBoundToSensorService = false;

	private SensorService sensorService = null;

	/**
	 * Casting the binder to SensorServiceBinder works because SensorService.onBind returns that
	 * type. setBumpView reads BumpActivity.instance, which onCreate set before onStart bound.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.w("Dev2:", "onServiceConnected");
			sensorService = ((SensorService.SensorServiceBinder) service)
					.getService();
			sensorService.setBumpView();
		}

		public void onServiceDisconnected(ComponentName className) {
			// Only the reference is dropped; the BumpView already installed stays on screen.
			sensorService = null;
		}
	};

	public void doBindService() {
		bindService(new Intent(this, SensorService.class), mConnection,
				Context.BIND_AUTO_CREATE);
		// The flag is set as soon as the bind is requested, so doUnbindService will unbind even if
		// the connection callback has not yet arrived.
		isBoundToSensorService = true;
	}

	public void doUnbindService() {
		// The guard keeps a second call from unbinding an already released connection.
		if (isBoundToSensorService) {
			unbindService(mConnection);
			isBoundToSensorService = false;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.w("Dev1:", "Any button clicked");
		// Returning true consumes back, so the activity is not closed by it. Other keys return
		// false and go on to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.w("Dev1:", "Back button clicked");
			return true;
		} else
			return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.w("Dev1:", "Activity returned for result code = " + resultCode + "     " +
						"request code = " + requestCode);
		Log.w("Dev1:", "Returned to activity");
		// Neither code is checked, so any returning activity restarts GPS, including the location
		// settings screen that SensorService.onClick opens.
		SensorService.instance.startGps();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);      
        Log.w("Dev1:", "onCreate()");
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // This must be set before onStart binds, because the service's setBumpView and its GPS
        // alert both use BumpActivity.instance.
        instance = this;
    }

	@Override
	protected void onStart() {
		super.onStart();

		doBindService();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {		
		
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.w("Dev1:", "BumpActivity  -->  onDEstrog()");
		super.onDestroy();
		doUnbindService();
		// A newer activity that has already replaced instance is left in place.
		if (instance == this)
			instance = null;
	}
}
