/*
 * Bound service that watches the accelerometer and keeps the latest network location. While armed,
 * a reading above 17 on any axis counts as a shake: the service disarms itself and notifies its
 * one observer, which is normally the BumpView it installs into BumpActivity. If the network
 * provider is off, an alert on BumpActivity uses this service as its click listener. That click
 * opens location settings for a result, and BumpActivity.onActivityResult then calls startGps
 * again. onCreate publishes the service in the static instance, which BumpView and BumpActivity
 * use.
 */
package com.renletix.ui.custom.bump;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

public class SensorService extends Service implements SensorEventListener,
		LocationListener, DialogInterface.OnClickListener {

	/**
	 * getService returns the outer service object, so clients get direct access; this works only
	 * for callers in the same process.
	 */
	private final IBinder binder = new SensorServiceBinder();

	private SensorManager sensorManager;
	
	private ISensorServiceObserver observer;

	private LocationManager locationManager;

	private Location currentLocation;

	private boolean isGPSActivated;

	private String loginToken;

	private String accountName;

	/**
	 * Armed by the constructor: the bump screen opens waiting for a shake. A shake clears it until
	 * setWaitingForShakeState(true).
	 */
	private boolean isWaitingForShake = false;

	public static SensorService instance;

	/**
	 * Request code for the settings screen; BumpActivity only logs it when the result returns.
	 */
	int LOCATION_PROVIDER_SELECTED_RETURN_CODE = 1;

	public SensorService() {
		isGPSActivated = false;
		// Armed from the start, so the first qualifying shake after creation notifies the
		// observer.
		isWaitingForShake = true;

	}

	/**
	 * Class for clients to access.
	 */
	public class SensorServiceBinder extends Binder {
		public SensorService getService() {
			return SensorService.this;
		}
	}

	public Location getCurrentLocation() {
		return currentLocation;
	}

	public void setWaitingForShakeState(boolean isWaitingForShake) {
		this.isWaitingForShake = isWaitingForShake;
	}

	/**
	 * Each call creates a new view, replaces the activity's content and replaces the observer.
	 * Every reconnection therefore yields a fresh red screen.
	 */
	public void setBumpView() {				
		BumpView bumpView = new BumpView(this.getApplicationContext());
		BumpActivity.instance.setContentView(bumpView);
		addObserver(bumpView);
	}

	public void addObserver(ISensorServiceObserver observer) {
		// Only one observer is held; a later call replaces the earlier one.
		this.observer = observer;
	}

	public void onClick(DialogInterface dialog, int which) {
		Log.w("Dev1", "AlertDialog --> onClick()");
		Intent locationSettingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// The result is delivered to BumpActivity.onActivityResult, which restarts GPS.
		BumpActivity.instance.startActivityForResult(locationSettingsIntent, LOCATION_PROVIDER_SELECTED_RETURN_CODE);
	}

	@Override
	public void onCreate() {
		Log.w("Dev1:", "Initializing performed");
		// Set first, so static callers can reach the service even if a later step throws, since
		// the catch only logs the exception.
		instance = this;
		try {
			locationManager = (LocationManager) getApplicationContext()
					.getSystemService(Context.LOCATION_SERVICE);
			// startGps runs before the sensor manager is fetched, so if it shows the alert, the
			// accelerometer listener is still registered afterwards.
			startGps();
			sensorManager = (SensorManager) getApplicationContext()
					.getSystemService(Context.SENSOR_SERVICE);
			// The listener stays registered when disarmed; onSensorChanged simply ignores readings
			// until isWaitingForShake is true again.
			sensorManager.registerListener(this, sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_FASTEST);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		Log.w("Dev1", "onDestroy() !!!!!!!!!!!!!!!!!!!!!!!");
		// The null check covers an onCreate that threw before sensorManager was assigned.
		stopGps();
		if (sensorManager != null)
			sensorManager.unregisterListener(this);
	}

	@Override
	public IBinder onBind(Intent intent) {

		return binder;
	}

	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER
				&& isWaitingForShake) {
			float x_acceleration = event.values[0];
			float y_acceleration = event.values[1];
			float z_acceleration = event.values[2];
			// Only positive values count. For example, x = 18 triggers and x = -20 does not. A
			// phone at rest reads about 9.81 on one axis, which stays below 17.
			if (x_acceleration > 17 || y_acceleration > 17
					|| z_acceleration > 17) {
				long timestamp = System.currentTimeMillis();
				// The service disarms before notifying, so later readings are ignored until
				// BumpView calls setWaitingForShakeState(true).
				isWaitingForShake = false;
				// notify the observer
				observer.shakeDeviceOccurred();
			}
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void onLocationChanged(Location location) {
		// Each fix replaces the previous one; getCurrentLocation returns null until the first
		// update arrives.
		currentLocation = location;

	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.w("Dev1:", "Status changed");

	}

	public void onProviderEnabled(String provider) {
		Log.w("Dev1:", "Provider enabled");
	}

	public void onProviderDisabled(String provider) {
		Log.w("Dev1:", "Provider disabled");
	}

	public void stopGps() {
		try {
			// The catch also covers locationManager being null when its lookup in onCreate failed.
			locationManager.removeUpdates(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void startGps() {
		try {
			// check if network provider is enabled
			if (locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				Log.w("Dev1:", "Network GPS Provider Enabled");
				// A 1000 ms minimum interval and 0 m minimum distance allow updates as often as
				// once a second, even when the device is not moving.
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 1000, 0, this);
			} 			
			else {
				Log.w("Dev1:", "GPS activation failed");
				// Passing this as the listener routes the dialog's button press to onClick, which
				// opens location settings.
				AlertDialogUtilities
						.showAlert(
								BumpActivity.instance,
								this,
								"Bump",
								"GPS facility cannot be used since appropriate settings are currently in off state. Turn these settings on.");
			}
		} catch (Exception ex) {
			Log.w("Dev1:", "GPS exception: " + ex);
			ex.printStackTrace();
		}
	}
}
