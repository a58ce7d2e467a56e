/*
 * A bound Android service that owns the app's Session and the device services around it. onCreate
 * loads the saved user settings, gets the sensor and location managers, starts location updates
 * and sets the user agent. It then starts the Session with the app URL and a DeviceCaps built from
 * screen size, density, icon height, device ID, app version and phone number. The service observes
 * the Session so that it can show or cancel a status-bar notification, and restartSession rebuilds
 * the Session the same way. Static fields hold the single instance, the location state and a
 * MediaPlayer, and the static helpers only work once onCreate has set them.
 */
package com.renletix.hbusiness;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.renletix.app.App;
import com.renletix.cache.ResourceCache;
import com.renletix.common.DeviceCaps;
import com.renletix.common.Environment;
import com.renletix.common.Util;
import com.renletix.common.Version;
import com.renletix.log.Logger;
import com.renletix.state.Event;
import com.renletix.state.Session;
import com.renletix.state.SessionEvent;
import com.renletix.state.SessionObserver;
import com.renletix.ui.BindingManager;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.Timer;

public class RenleTixService extends Service implements SessionObserver, LocationListener
{
	/**
	 * onBind returns an instance of this binder, and clients call getService on it to reach the
	 * running service.
	 */
	public class RenleTixServiceBinder extends Binder
	{
		public RenleTixService getService()
		{
			return RenleTixService.this;
		}
	}

	private static final int EXIT_TIMEOUT = 5;

	// Shared
	static RenleTixService	_this				= null;

	/**
	 * Set after startGps() shows the no-GPS alert, so the alert appears only while this flag is
	 * still false.
	 */
	public static boolean		_askedForGPS		= false;
	public static boolean		_gotGPSPosition		= false;
	/**
	 * Keeps startGps(String) from registering for updates twice; stopGps clears it.
	 */
	public static boolean		isGPS_ON = false;

	// GPS
	public static Location		_location;
	public static LocationManager	_locationManager;
	// Sensors
	private static SensorManager	_sensorManager;

	// Sound
	private static MediaPlayer	_soundManager;

	private int					seconds;
	private Timer				exitTimer;

	/**
	 * Any current player is stopped and released first, so at most one MediaPlayer is held, and
	 * each sound plays once without looping.
	 */
	public static void playSound(Context context, int res)
	{
		stopSound();
		_soundManager = MediaPlayer.create(context, res);
		_soundManager.setLooping(false);
		_soundManager.start();
	}

	public static boolean isPlaying()
	{
		return ((_soundManager != null) && _soundManager.isPlaying());
	}

	/**
	 * Clearing the field makes isPlaying return false and makes a repeated call do nothing.
	 */
	public static void stopSound()
	{
		if (_soundManager != null)
		{
			_soundManager.stop();
			_soundManager.release();
			_soundManager = null;
		}
	}

	/**
	 * The fix is always stored; it is sent on only when the form state is ready and names a text
	 * box other than -1.
	 */
	public void onLocationChanged(Location loc)
	{
		_location = loc;
		try
		{
			if (Session.getInstance() != null && Session.getInstance().getFormState()!= null && Session.getInstance().getFormState().isReady()
					&& Integer.valueOf(Session.getInstance().getFormState().getTextBoxIdToServerComunication())!= -1)
			{
				Event ev = BindingManager.createEvent(Session.getInstance().getStateById(Integer.valueOf(Session.getInstance().getFormState().getTextBoxIdToServerComunication())), "ValueChange", true);
				// The position is sent as "latitude_longitude", so 48.1 and 11.5 become
				// "48.1_11.5".
				ev.setProperty("TX", loc.getLatitude() + "_" + loc.getLongitude());
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void onProviderDisabled(String provider)
	{
	}

	public void onProviderEnabled(String provider)
	{
	}

	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	/**
	 * Removes nothing before onCreate has set _this. Clearing isGPS_ON lets startGps register again.
	 */
	public static void stopGps()
	{
		try
		{
			// Nothing is removed before onCreate has set _this.
			if (_this != null)
				_locationManager.removeUpdates(_this);
			isGPS_ON = false;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Returns at once if there is no location manager or updates are already on. The flag is set
	 * before the request is made.
	 */
	public static void startGps(String providerString)
	{
		try
		{
			if (Logger.isDebug)
				System.out.println("startGps()->start...");
			if (_locationManager != null)
			{
				if (!isGPS_ON)
				{
					isGPS_ON = true;
					// A minimum interval of 1000 ms and a minimum distance of 0 m deliver fixes at
					// most about once a second, whatever the movement.
					_locationManager.requestLocationUpdates(providerString, 1000, 0,
							_this);

					if (Logger.isDebug)
						System.out.println("startGps()->1");
				}
			}

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Uses the network provider when it is enabled, without touching isGPS_ON; otherwise it asks
	 * the current activity to show the no-GPS alert once.
	 */
	public static void startGps()
	{
		try
		{

			if (_locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			{
				_locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0,
						_this);
			}
			else
			if (!_askedForGPS)
			{
				ActivityBase.getInstance().buildAlertMessageNoGps();
				_askedForGPS = true;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void loadUserSettings()
	{
		try
		{
			// Reads a single string written with DataOutputStream.writeUTF from an app-private
			// file. A missing file leaves App.USER_SETTINGS unchanged and only prints the
			// exception.
			FileInputStream fIn = this.openFileInput("hbReg210911");
			DataInputStream strmDataType = new DataInputStream(fIn);
			App.USER_SETTINGS = strmDataType.readUTF();
			if (Logger.isDebug)
				System.out.println("loadUserSettings->" + App.USER_SETTINGS);

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Registers the listener for the accelerometer at normal delay; onCreate must have set
	 * _sensorManager first.
	 */
	public static void setSensorListener(SensorEventListener listener)
	{
		_sensorManager.registerListener(listener,
				_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	public static void stopSensorListener(SensorEventListener listener)
	{
		if (_sensorManager != null)
			_sensorManager.unregisterListener(listener);
	}

	public static RenleTixService getInstance()
	{
		return _this;
	}

	private void createLargeGraphBitmap()
	{
	}

	/**
	 * Check if SIM is available.
	 * 
	 * @param appcontext
	 *            Application context
	 */
	public static Boolean isMobileAvailable(Context appcontext)
	{
		// A null context gives false, and only a SIM in the READY state gives true.
		boolean isAvailable = false;
		if (appcontext != null)
		{
			TelephonyManager tel = (TelephonyManager) appcontext.getSystemService(Context.TELEPHONY_SERVICE);
			isAvailable = (tel.getSimState() == TelephonyManager.SIM_STATE_READY);
		}

		return isAvailable;
	}

	public static void startLocationSequence()
	{
		// Falls back to the GPS provider when there is no manager, the network provider is off, or
		// no SIM is ready. For example, network enabled but no SIM gives GPS.
		if (_locationManager == null
			|| !_locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
			|| !isMobileAvailable(ActivityBase.getInstance()))
		{
			startGps(LocationManager.GPS_PROVIDER);
		}
		else
		{
			startGps(LocationManager.NETWORK_PROVIDER);
		}
	}

	public void onCreate()
	{
		// Set first because startLocationSequence registers _this as the location listener.
		_this = this;

		if (ActivityBase.getInstance() == null)
		{
			Logger.log("FYI --> ActivityBase.getInstance() == null");
			// stopSelf only requests a stop, so the rest of onCreate still runs.
			this.stopSelf();
		}

		loadUserSettings();

		_sensorManager = (SensorManager) getApplicationContext().getSystemService(Activity.SENSOR_SERVICE);

		// A location failure is only printed, so the Session still starts below.
		try
		{
			_locationManager = (LocationManager) this.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
			startLocationSequence();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		super.onCreate();

		ResourceCache.open();

		// An empty user_agent resource falls back to "RenleTix".
		String ua = getString(R.string.user_agent);
		if (Util.isNullOrEmpty(ua))
		{
			ua = "RenleTix";
		}
		Environment.setValue("user-agent", ua);

		_notifManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		_session = Session.getInstance();
		_session.addObserver(this);
		// The timeout is configured in seconds and converted to milliseconds, so 30 becomes 30000.
		_session.setConnTimeout(App.connectionTimeOut * 1000);

		// The intrinsic height of the system phone-call icon is passed to DeviceCaps.
		Drawable phoneCallIcon = getResources().getDrawable(android.R.drawable.stat_sys_phone_call);
        int iconHeight = phoneCallIcon.getIntrinsicHeight();
        
        double actualHeight = 0;
        double actualWidth = 0;
        
        float density = 1;
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		// The density comes from the default display; the width and height below are taken in
		// pixels from the resource display metrics and then truncated to int.
		density = dm.density;
		
		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
		actualHeight = metrics.heightPixels;
		actualWidth = metrics.widthPixels;

		_session.start(
			getString(R.string.app_url),
			new DeviceCaps(
				(int) actualWidth,
				(int) actualHeight,
				iconHeight,
				density,
				((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId(),
				getVersion(),
				((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number()),
			10000L);
	}

	public void onDestroy()
	{
		super.onDestroy();

		// The static GPS and sound resources are released before the Session is torn down.
		stopGps();
		stopSound();

		if (_session != null)
		{
			// The observer is removed before stop, so this service is no longer registered as an
			// observer of the Session while it stops; the singleton is then destroyed so that a
			// later getInstance creates a new one.
			_session.removeObserver(this);
			_session.stop();
			_session = null;
			Session.destroyInstance();
		}
		_notifManager.cancelAll();

		ResourceCache.clear();
	}

	public IBinder onBind(Intent intent)
	{
		return _binder;
	}

	public boolean onUnbind(Intent intent)
	{
		return false;
	}

	/**
	 * Returns the current Session, which is replaced each time restartSession runs.
	 */
	protected Session getSession()
	{
		return _session;
	}

	protected Version getVersion()
	{
		try
		{
			// Looks up this class's package name; any failure returns Version 1.0.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					this.getClass().getPackage().getName(), 0);
			return new Version(packageInfo.versionName);
		}
		catch (Exception e)
		{
			Util.logStackTrace(e);
		}

		return new Version(1, 0);
	}

	protected int getVersionCode()
	{
		try
		{
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					this.getClass().getPackage().getName(), 0);
			// Any failure returns version code 1.
			return packageInfo.versionCode;
		}
		catch (Exception e)
		{
			Util.logStackTrace(e);
		}

		return 1;
	}

	/**
	 * Reacts only to observer-count changes. A count of 1, once the Session is past STATE_PREINIT,
	 * posts notification 1 that opens ActivityLauncher; any other count, or a Session still in
	 * PREINIT, cancels all notifications.
	 */
	public void handleEvent(SessionEvent e)
	{
		switch (e.getType())
		{
			case SessionEvent.TYPE_OBSERVERS_COUNT_CHANGED:
				if ((Integer) e.getData() == 1)
				{
					if (Session.STATE_PREINIT != _session.getState())
					{
						Notification notification = new Notification(
								R.drawable.status, getText(R.string.app_name),
								System.currentTimeMillis());
						PendingIntent contentIntent = PendingIntent
								.getActivity(this, 0, new Intent(this,
										ActivityLauncher.class), 0);
						notification
								.setLatestEventInfo(this,
										getText(R.string.app_name), "",
										contentIntent);
						_notifManager.notify(1, notification);
						// The break skips cancelAll, so the notification just posted stays
						// visible.
						break;
					}
				}
				_notifManager.cancelAll();
		}
	}

	private Session				_session			= null;
	private NotificationManager	_notifManager		= null;
	private final IBinder		_binder				= new RenleTixServiceBinder();

	/**
	 * Stops and destroys the current Session, then gets a new singleton and starts it with
	 * DeviceCaps built as in onCreate. Anyone holding the old Session must register on the new
	 * one, as ActivityLauncher does.
	 */
	public void restartSession()
	{
		if (Logger.isDebug)
			System.out.println("IdepMobileservice restartSession");
		_session.removeObserver(this);
		_session.stop();
		_session = null;
		Session.destroyInstance();

		_session = Session.getInstance();
		_session.addObserver(this);

		Drawable phoneCallIcon = getResources().getDrawable(android.R.drawable.stat_sys_phone_call);
        int iconHeight = phoneCallIcon.getIntrinsicHeight();
        if (Logger.isDebug)
        	System.out.println("phone call ico height: " + iconHeight);
        
        double notificationBarHeight = 0;
        double actualHeight = 0;
        double totalHeight = 0;
        double actualWidth = 0;
		
        float density = 1;
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		
		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
		actualHeight = metrics.heightPixels;
		actualWidth = metrics.widthPixels;
	    
		if (Logger.isDebug)
			System.out.println("in service; density: " + density
					+ "; densityx:" + metrics.xdpi + "; densityy:" + metrics.ydpi
					+ "; widthPixels:" + metrics.widthPixels + "; heightPixels:"
					+ metrics.heightPixels + "; actualWidth:" + actualWidth
					+ "; actualHeight:" + actualHeight
					+ "; notificationBarHeight:" + notificationBarHeight
					+ "; totalHeight:" + totalHeight);

		_session.start(
				getString(R.string.app_url),
				new DeviceCaps((int) actualWidth, (int) actualHeight,
						iconHeight, density, ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId(),
						getVersion(), ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number()),
				10000L);
	}
}
