/*
 * Hosts a form whose layout and behaviour come from a server session. The activity binds to
 * RenleTixService and watches its Session. It rebuilds the screen from the session's form state
 * through BindingManager when an init or request completes. Session events can arrive on any
 * thread, so they are posted to the UI handler, which then shows progress, error, timeout and
 * update dialogs. Menu picks, back and search keys, rotations and shakes become events on the form
 * metadata, sent with BindingManager.raiseEvents. Statics hold the live instance, orientation,
 * loading flag and main form binder; exit and exitWithoutLogOut end the process.
 */
package com.renletix.hbusiness;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renletix.app.App;
import com.renletix.cache.Cache;
import com.renletix.common.Environment;
import com.renletix.common.HebrewSupporter;
import com.renletix.common.Timer;
import com.renletix.common.TimerObserver;
import com.renletix.common.Util;
import com.renletix.loadingbar.LoadingBar;
import com.renletix.log.Logger;
import com.renletix.state.ComponentState;
import com.renletix.state.ControlState;
import com.renletix.state.Event;
import com.renletix.state.Session;
import com.renletix.state.SessionEvent;
import com.renletix.state.SessionObserver;
import com.renletix.ui.BindingManager;
import com.renletix.ui.ContextMenuBinder;
import com.renletix.ui.ControlBinder;
import com.renletix.ui.FormBinder;
import com.renletix.ui.HorizontalPagerBinder;
import com.renletix.ui.OptionsMenuItem;
import com.renletix.ui.TabControlBinder;
import com.renletix.ui.TextBoxBinder;
import com.renletix.ui.custom.NewsTickerPanel;
import com.renletix.ui.custom.bump.BumpPanelBinder;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Three listener roles: SessionObserver gets session events, TimerObserver gets delay-timer ticks
 * that can raise the loading dialog, and SensorEventListener gets accelerometer readings for shake
 * detection.
 */
public class ActivityBase extends Activity implements SessionObserver,TimerObserver , SensorEventListener {
	/**
	 * Milliseconds. LogoutThread sleeps this long between checks, and
	 * getConnectionTimeOutFromServer falls back to TIME_OUT/1000 = 30 when the server's value
	 * cannot be parsed.
	 */
	private static final int TIME_OUT = 30000;
	/**
	 * Set once by exit or exitWithoutLogOut. After that, a second exit call does nothing and
	 * handleEventInrternal ignores every event.
	 */
	private boolean _terminating = false;
	/**
	 * Non-null only between startDelayTimer and stopDelayTimer. onTick shows the loading dialog
	 * only while it is still set, so stopping the timer in time means no dialog appears.
	 */
	private Timer _delayTimer = null;
	private ProgressDialog _progress = null;
	/**
	 * Created in onCreate and passed to BindingManager. Session events, timer ticks and the
	 * deferred part of restoreUi are posted through it so they run on the main thread.
	 */
	private Handler _handler = null;
	private RenleTixService _service = null;
	private AlertDialog timeOutAlert = null;
	// attaches to the running session and rebuilds the UI if a form is already available
	private ServiceConnection _connection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// The observer added is _this, the current instance, and not necessarily the activity
			// that made this connection.
			_service = ((RenleTixService.RenleTixServiceBinder)service).getService();
			_service.getSession().addObserver(_this);
			// If an init or request is already running when the connection comes up, its start is
			// replayed as a SessionEvent through handleEvent, as if the activity had been
			// observing from the beginning.
			switch(_service.getSession().getState())
			{
				case Session.STATE_INIT:
					_this.handleEvent(new SessionEvent(_service.getSession(), SessionEvent.TYPE_INIT_STARTED));
					break;
				case Session.STATE_BUSY:
					_this.handleEvent(new SessionEvent(_service.getSession(), SessionEvent.TYPE_REQUEST_STARTED));
					break;
				default:
					break;
			}
			// The form is rebuilt right away only when one exists, which means the session is idle
			// or busy. In the init state, the UI waits for TYPE_INIT_COMPLETED instead.
			switch(_service.getSession().getState())
			{
				case Session.STATE_IDLE:
				case Session.STATE_BUSY:
					restoreUi();
					if(Logger.isDebug)System.out.println("restoreUi finished");
					break;
				default:
					break;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			// getService returns null from here on, until the service binds again.
			_service = null;
		}
	};
	/**
	 * Request code for the location settings screen opened from isLocationWorking.
	 * onActivityResult reacts to it by calling handleGpsString. openSettingsGPS uses request code
	 * 0, so returning from that screen does nothing extra.
	 */
	public static final int LOCATION_Activity = 99;
	/**
	 * The diagonal in inches is computed on the first call and cached in screenInches. The result
	 * is true for a diagonal above 6.8 or a device without telephony. For example, 800x1280 px at
	 * 213 dpi with no status bar gives 3.76² + 6.01² ≈ 50.2, whose root rounds to 7.1, so it
	 * counts as a tablet. Any exception, such as getInstance still being null, returns false.
	 */
	public static boolean isForTablet(){
		boolean ret = false;
		try{
			boolean isTelephony = getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
			if(screenInches==0){
				DisplayMetrics dm = new DisplayMetrics();
		        getInstance().getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		        double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		        // The status bar height is added to the reported pixel height before it is divided
		        // by the vertical dpi.
		        double y = Math.pow((dm.heightPixels+Util.getStatusBarHeight(getInstance()))/dm.ydpi,2);
		        screenInches = Math.sqrt(x+y);
		        // Rounds to one decimal: 7.087 becomes 70.87, which rounds to 71 and gives 7.1.
		        screenInches = Math.round(screenInches*10)/10.0;
			}
			ret = (screenInches>6.8) || !isTelephony;
		}catch (Exception e) {
		}
        return ret;
	}
	/**
	 * The most recently created instance. onCreate finishes the previous one and replaces it, and
	 * handleEvent drops events for any instance that is not this one.
	 */
	public static ActivityBase _this = null;
	
	
	/**
	 * Set when the session-timeout dialog is shown. It is null until then.
	 */
	public AlertDialog getTimeOutAlert(){
		return timeOutAlert;
	}

	public RenleTixService getService()
	{
		return _service;
	}
	
	public static ActivityBase getInstance(){
		return _this;
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Asks for a 32-bit RGBA window surface once the window exists.
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}
	/**
	 * Static, so the marker-file check in clearCacheIsNewApp runs at most once per process,
	 * however many times the activity is recreated.
	 */
	private static boolean _firstTime = true;
	/**
	 * The dialog cannot be dismissed with back. The positive button opens the system location
	 * settings with request code 0, and the negative one only cancels.
	 */
	public void buildAlertMessageNoGps() {
	    final AlertDialog.Builder builder = new AlertDialog.Builder(_this);
	    builder.setMessage(Html.fromHtml(getInstance().getString(R.string.activate_gps_services)))
	           .setCancelable(false)
	           .setPositiveButton("הגדרות", new DialogInterface.OnClickListener() {
	               public void onClick(final DialogInterface dialog, final int id) {
	                   openSettingsGPS();
	               }
	           })
	           .setNegativeButton("ביטול", new DialogInterface.OnClickListener() {
	               public void onClick(final DialogInterface dialog, final int id) {
	                    dialog.cancel();
	               }
	           });
	    final AlertDialog alert = builder.create();
	    alert.show();
	}
	public void openSettingsGPS(){
		startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
	    // Only a return from the screen opened with LOCATION_Activity triggers handleGpsString. It
	    // then sends the location, or NOGPS, whatever the user changed in settings.
	    switch (requestCode) { 
	    	
			case LOCATION_Activity: 
				handleGpsString();
				break;
				
			default: 
				break;
	    } 
	    Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
	}
	/**
	 * A private file named app_data marks that the app has run before. If it cannot be opened, as
	 * on the first launch after install or after the app data was cleared, Cache is cleared and
	 * the marker is written. If writing the marker fails, that is only logged, and the cache is
	 * cleared again on the next launch.
	 */
	private void clearCacheIsNewApp(){
		if(_firstTime){
			String FILENAME = "app_data";
			try {
				openFileInput(FILENAME).close();
				_firstTime = false;
	
			} catch (Exception e) {
				e.printStackTrace();
				Cache.clear();
				_firstTime = false;
				try{
					FileOutputStream fos = openFileOutput(FILENAME, Context.MODE_PRIVATE);
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					oos.writeBoolean(true);
					oos.close();
					fos.close();
				} catch(Exception ex){
					ex.printStackTrace();
				}
	
	
			}
		}


	}
	@Override
	public void onCreate(Bundle icicle)
	{
		// Installed before anything else, so a crash during the rest of onCreate or later on any
		// thread shows a long centered "Error" toast and then goes through exit(), which logs out
		// and ends the process.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable ex) {
				ex.printStackTrace();
				Toast toast = Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG);
	        	toast.setDuration(6000);
	            toast.setGravity(Gravity.CENTER, 0, 0 );
	            toast.show();
				exit();
			}
		});
		clearCacheIsNewApp();
		super.onCreate(icicle);
		// Besides dismissing any dialog, hideProgress resets Session.isShowProgress to true and
		// starts or stops the shake listener to match the current form, if one exists.
		hideProgress();
		// Only one instance stays alive. An older activity still on screen is finished before this
		// one takes its place in _this.
		if ( _this != null )
		{
			_this.finish();
		}
		_this = this;
		
		_handler = new Handler();
		BindingManager.setHandler(_handler);
		
		// The fonts are kept in App statics for the binders. A missing asset throws here and ends
		// in the uncaught handler above.
		App.font = Typeface.createFromAsset(getAssets(), "Arial.ttf");
	    App.fontBold = Typeface.createFromAsset(getAssets(), "ArialBold.ttf");
		
	    // Stays true until restoreUi clears it, so rotations while the splash is showing are
	    // ignored by onConfigurationChanged.
	    isLoading = true;
		
		// Captured only on the first creation in a process, or after exit has reset counter and
		// initialOrientation. Later recreations keep the launch orientation.
		if (counter==0 && initialOrientation==0){
			initialOrientation = getResources().getConfiguration().orientation;
		}
		
		// Must run before any setContentView, which happens in setSplashImage below, or the
		// platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    Display display = getWindowManager().getDefaultDisplay(); 
	    App.loadTimeOut();
	    
	    // Pixel sizes follow the current rotation, which is why each resolution check below
	    // accepts both orders.
	    App.screenWidth = display.getWidth();
	    App.screenHeight = display.getHeight();
	    
	    DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    
	    // Maps low to xxxhigh densities onto 0 through 5. Any other density, such as 400 dpi,
	    // leaves App.DPI unchanged.
	    switch( metrics.densityDpi ) 
	    {
	        case DisplayMetrics.DENSITY_LOW:
	            App.DPI = 0;
	            break;
	            
	        case DisplayMetrics.DENSITY_MEDIUM:
	            App.DPI = 1;
	            break;
	            
	        case DisplayMetrics.DENSITY_HIGH:
	            App.DPI = 2;
	            break;

	        case DisplayMetrics.DENSITY_XHIGH:
	            App.DPI = 3;
	            break;
	            
	        case DisplayMetrics.DENSITY_XXHIGH:
	            App.DPI = 4;
	            break;
	            
	        case DisplayMetrics.DENSITY_XXXHIGH:
	            App.DPI = 5;
	            break;
	    }

	    // Each exact pixel size gets its own screenResolution code. Only codes 5 to 9 also set
	    // densityScale to 1.5; codes 1 to 4 leave it as it was, and every unlisted size falls to
	    // the final else.
	    if (
	    		(App.screenWidth==240 && App.screenHeight==320)||
	    		(App.screenWidth==320 && App.screenHeight==240)
	          )
		{
			App.screenResolution = 1;

	    }else if (
	    		(App.screenWidth==320 && App.screenHeight==480)||
	    		(App.screenWidth==480 && App.screenHeight==320)
	          )
		{
			App.screenResolution = 2;
		}else if (
	    		(App.screenWidth==240 && App.screenHeight==400)||
	    		(App.screenWidth==400 && App.screenHeight==240)
	          )
		{
			App.screenResolution = 3;
		}else if ( 
				(App.screenWidth==240 && App.screenHeight==432)||
				(App.screenWidth==432 && App.screenHeight==240)
			  )
		{
			App.screenResolution = 4;
		}else if ( 
				(App.screenWidth==480 && App.screenHeight==854)||
				(App.screenWidth==854 && App.screenHeight==480)
			  )
		{
			App.screenResolution = 6;
			App.densityScale = 1.5f;
			
		}else if (
				(App.screenWidth==600 && App.screenHeight==1024)||
				(App.screenWidth==1024 && App.screenHeight==600)
			  )
		{
			App.screenResolution = 8;
			App.densityScale = 1.5f;
		}else if ( 
				(App.screenWidth==1280 && App.screenHeight==800)||
				(App.screenWidth==800 && App.screenHeight==1280)
			  )
		{
			App.screenResolution = 9;
			App.densityScale = 1.5f;
		}else if (
	    		(App.screenWidth==480 && App.screenHeight==800)||
	    		(App.screenWidth==800 && App.screenHeight==480)
	          )
		{
			App.screenResolution = 5;
			App.densityScale = 1.5f;
		}else if (
				(App.screenWidth==540 && App.screenHeight==960)||
				(App.screenWidth==960 && App.screenHeight==540)
			  )
		{
			App.screenResolution = 7;
			App.densityScale = 1.5f;
		}else
		{
			// Scale relative to 240 dpi: 320 dpi gives 1.333 and 480 dpi gives 2.0. getInstance is
			// already this, since _this was set above.
			DisplayMetrics dm = new DisplayMetrics();
			ActivityBase.getInstance().getWindowManager().getDefaultDisplay().getMetrics(dm);
			App.densityScale = dm.densityDpi/240f;
	    }

	    
	    // Cleared again in onDestroy, so anything reading this key sees null once the activity is
	    // gone.
	    Environment.setValue("activity", this);
	    
	    // Runs after App.screenWidth and App.screenHeight are set, because the splash layout is
	    // sized from them. On the first launch currentOrientation is still undefined, so the
	    // portrait image is used.
	    setSplashImage();
	    
	    try
	    {
	    	// An optional numeric resource. A negative value, or a value that cannot be parsed,
	    	// leaves splash_delay unset.
	    	int delay = Integer.parseInt(getString(R.string.splash_delay));
	    	if(delay>=0)
	    	{
	    		Environment.setValue("splash_delay", delay);	
	    	}
	    }catch(Exception e){}
	    
	    try
	    {
	    	// Stored as a string. TYPE_INIT_COMPLETED parses it back to compare with the server's
	    	// version.
	    	Environment.setValue("MVersion", String.valueOf( getPackageManager().getPackageInfo( getPackageName(),0 ).versionCode ));
	    } catch (final PackageManager.NameNotFoundException e) 
	      {
	            e.printStackTrace();
	      }
	    
	  
	    
	    try
	    {
	    	// Boolean.parseBoolean gives false for anything but "true" in any letter case, so the
	    	// catch only matters if the resource is missing.
	    	boolean anim = Boolean.parseBoolean(getString(R.string.view_switch_animation));
	    	Environment.setValue("view_switch_animation", anim);
	    }catch(Exception e){}	
	    
	    try{
	    	boolean rtl = Boolean.parseBoolean(getString(R.string.RTL));
	    	Environment.setValue("RTL", rtl);
	    }catch(Exception e){}	
	    
	    try{
	    	boolean cache = Boolean.parseBoolean(getString(R.string.persistent_cache));
	    	Environment.setValue("persistent_cache", cache);
	    }catch(Exception e){}	
	    
	    try
	    {
		    // The service is started as well as bound, so it keeps running apart from this
		    // binding. The UI is restored from the connection callback, not from here.
		    Intent intent = new Intent(this, RenleTixService.class);
		    startService(intent);
		    bindService(intent, _connection, Context.BIND_AUTO_CREATE);
	    }catch(Exception e)
	    {
	    	Util.logStackTrace(e);
	    }
	    
	    try{
	    	// Milliseconds of inactivity allowed, read in onResume. When this key is absent,
	    	// onResume uses 500000.
	    	int duration = Integer.parseInt(getString(R.string.idle_loggedin_duration));
	    	if(duration>=0)
	    	{
	    		Environment.setValue("idle_loggedin_duration", duration);	
	    	}
	    }catch(Exception e){}	
	}
	
	
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try{
			menuOptions = menu;
		
			Vector<OptionsMenuItem> options = TabControlBinder.getOptions();
			
			if(options.size()!=0){
				menu.clear();
			}
			// In portrait, the server's items are added enabled, with Exit as the fallback when
			// the menu would otherwise be empty. In landscape, the same items are added but
			// disabled, and no Exit item is added.
			if (!isLandscapeMode()){
	
				for(int i = 0; i < options.size(); i++){
					OptionsMenuItem currentOption = options.elementAt(i);
					MenuItem menuItem = menu.add(currentOption.getGroup(), currentOption.getId(), Menu.NONE, currentOption.getName());
					if(currentOption.getIcon()!=null){
						menuItem.setIcon(currentOption.getIcon());
					}
					menuItem.setEnabled(true);
				}
				if (menu.size()==0){
					menu.add(OptionsMenuItem.EXIT_GROUP,0,0,this.getResources().getText(R.string.exit)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
					
				}
			}
			
	
			else{
				for(int i = 0; i < options.size(); i++){
					OptionsMenuItem currentOption = options.elementAt(i);
					MenuItem menuItem = menu.add(currentOption.getGroup(), currentOption.getId(), Menu.NONE, currentOption.getName());
					if(currentOption.getIcon()!=null){
						menuItem.setIcon(currentOption.getIcon());
					}
					menuItem.setEnabled(false);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return true;
	}
	/**
	 * Set only by showServerContextMenu and cleared by onContextMenuClosed. While it is set,
	 * onCreateContextMenu fills in the server's items instead of asking the server for a menu.
	 */
	private ContextMenuBinder contextMenu = null;
	/**
	 * Every control is registered for a context menu, so this runs for the pressed control and for
	 * each registered container above it (some views are tagged with a string instead of their
	 * binder). Without a menu, a control whose events include the right click sends it; with the
	 * menu the server answered, its items go on the invoker only.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		Object control = v.getTag();
		if(contextMenu == null && control instanceof ControlBinder && ((ControlBinder) control).isContextMenuAvailable()){
			((ControlBinder) control).invokeContextMenu();
		}else if(contextMenu != null && control == Environment.getValue("context-menu-invoker")){
			for(int i = 0; i < contextMenu.getItems().size(); i++){
				// The item id and order equal the item's index, which is what handleClick receives
				// in onContextItemSelected.
				menu.add(Menu.NONE, i, i, contextMenu.getItems().elementAt(i).toString());
			}
		}
	}
	/**
	 * After a right click, the visible menu control of the server's answer is shown on the invoker.
	 */
	private void showServerContextMenu() {
		Enumeration en = Session.getInstance().getComponents();
		// Stops as soon as one menu binder is created, or at once when no invoker has been
		// recorded in Environment.
		while(contextMenu == null && Environment.contains("context-menu-invoker") && en.hasMoreElements()){
			ComponentState menu = (ComponentState) en.nextElement();
			if("CM".equalsIgnoreCase(menu.getName()) && menu.isVisible()){
				contextMenu = new ContextMenuBinder(_handler, this, (ControlState) menu);
				openContextMenu(((ControlBinder) Environment.getValue("context-menu-invoker")).getControl());
			}
		}
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The id is the item's index in contextMenu's item list, set in onCreateContextMenu.
		return contextMenu.handleClick(item.getItemId());
	}
	/**
	 * Picking an item closes the menu and so does the dismissed dialog: only the first call disposes.
	 */
	@Override
	public void onContextMenuClosed(Menu menu) {
		if(contextMenu != null){
			contextMenu.dispose();
			contextMenu = null;
		}
	}
	/**
	 * Remembered so that handleGpsString, which can run later from onActivityResult or a dialog
	 * button, can send the id of the item that started it.
	 */
	MenuItem selectedItem = null;
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try{
			selectedItem = item;
			
			int id = item.getItemId();
			// Three kinds of menu item. The exit group logs out and ends the app. The GPS group
			// fills the configured text box with the location. Every other item becomes a
			// right-button DoubleClick on the form, with X set to the menu-click code and Y set to
			// the item id.
			if(item.getGroupId()==OptionsMenuItem.EXIT_GROUP){ // EXIT btn
				exit();
			}else if(item.getGroupId()==OptionsMenuItem.GPS_GROUP){ // GPS option btn
				if(OptionsMenuItem.gpsTextBoxId!=null && OptionsMenuItem.gpsTextBoxId.length()>0){
					// If no location provider is on, isLocationWorking shows a dialog and returns
					// false. Both of that dialog's buttons lead to handleGpsString later, either
					// through the settings result or directly on cancel.
					if(isLocationWorking()){
						
						handleGpsString();
					}
				}
			} else {
	
				Event ev = BindingManager.createEvent(((FormBinder)Session.getInstance().getFormState().getTag()).getMetadata(), "DoubleClick", true);
	
				ev.setProperty("BTN", "R");
				ev.setProperty("X", Event.EVENT_ON_MENU_ITEM_CLICK);
				ev.setProperty("Y", String.valueOf(id));
			
				BindingManager.raiseEvents();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Writes the location into the text box named by OptionsMenuItem.gpsTextBoxId as
	 * "latitude_longitude", for example "32.08_34.78", or NOGPS when there is no fix. It then
	 * sends the same right-button menu event an ordinary item would, with selectedItem's id. Any
	 * exception in the outer block aborts the whole step, and nothing is sent.
	 */
	public void handleGpsString(){
		try{
		int id = selectedItem.getItemId();
			ComponentState textBoxMeta = BindingManager.getStateById(OptionsMenuItem.gpsTextBoxId);
			StringBuilder sb = new StringBuilder();
			try{
				if(RenleTixService._location==null){
					sb.append("NOGPS");
				}else{
					sb.append(RenleTixService._location.getLatitude());
					sb.append("_");
					sb.append(RenleTixService._location.getLongitude());
				}
			}catch(Exception e){
				sb = new StringBuilder();
				sb.append("NOGPS");
			}
			
			((TextBoxBinder)textBoxMeta.getTag()).setResult(sb.toString());
			Event ev = BindingManager.createEvent(((FormBinder)Session.getInstance().getFormState().getTag()).getMetadata(), "DoubleClick", true);

			ev.setProperty("BTN", "R");
			ev.setProperty("X", Event.EVENT_ON_MENU_ITEM_CLICK);
			ev.setProperty("Y", String.valueOf(id));
		
			BindingManager.raiseEvents();
		}catch(Exception ex){
			ex.printStackTrace();
		
	    }
	
	}
	/**
	 * Checks both the GPS and network providers. A provider check that throws counts as disabled.
	 * Only when both are off does it show the dialog, whose settings button uses LOCATION_Activity
	 * so the return lands in onActivityResult.
	 */
	public boolean isLocationWorking(){
		LocationManager lm = null;
		boolean gps_enabled = false;
		boolean network_enabled = false;
		if (lm == null) {
			lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		}
		try {
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		try {
			network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}
		
		if (!gps_enabled && !network_enabled){
			AlertDialog.Builder dialog = new AlertDialog.Builder(_this);
			dialog.setMessage(this.getResources().getString(R.string.gps_network_not_enabled));
			dialog.setPositiveButton(this.getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int whichButton) {
					Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(myIntent, LOCATION_Activity);
				}
			});
			dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int whichButton) {
					handleGpsString();
				}
			});
			dialog.create().show();
		}
		return gps_enabled || network_enabled;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing _paused lets onConfigurationChanged act on rotations again.
		_paused = false;
		
		if(Logger.isDebug)System.out.println("------------------------------------onResume()-------------------------------");
		if(Session.getInstance()!=null && Session.getInstance().getFormState()!=null &&Session.getInstance().getFormState().getTag()!=null && ((FormBinder)Session.getInstance().getFormState().getTag()).isShakeEventEnabled()){
			startShakeListener();
		}
		
		Log.w("DevLog: ", "pausedTime: "+pausedTime);
		// Idle check. A pausedTime of zero skips it. With the default of 500000 ms, resuming
		// 600000 ms after pausedTime shows a dialog that cannot be cancelled and whose only button
		// exits.
		if(pausedTime > 0 && System.currentTimeMillis()-pausedTime > Environment.getValue("idle_loggedin_duration", 500000)){
			hideProgress();
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
	        alert.setTitle(this.getText(R.string.app_name));
	        alert.setMessage(getString(com.renletix.hbusiness.R.string.has_no_activity_msg));
		    alert.setIcon(android.R.drawable.ic_dialog_alert);
		    
		    alert.setCancelable(false);
		    alert.setPositiveButton(getString(com.renletix.hbusiness.R.string.exit),
	        		new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int whichButton) {
	        	 exit();
	         }
	        });
	       alert.show();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		 if(Logger.isDebug)System.out.println("------------------------------------onPause()-------------------------------");
		 // While paused, onConfigurationChanged passes every change straight to super. The shake
		 // listener is also stopped so no shakes are detected in the background.
		 _paused = true;
		 
		 if(Session.getInstance()!=null && Session.getInstance().getFormState()!=null &&Session.getInstance().getFormState().getTag()!=null && ((FormBinder)Session.getInstance().getFormState().getTag()).isShakeEventEnabled()){
				stopShakeListener();
			}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(Logger.isDebug)System.out.println("------------------------------------onStop()-------------------------------");
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(Logger.isDebug)System.out.println("------------------------------------onDestroy()-------------------------------");
		Environment.setValue("activity",null);
		
		// The service is unbound only while a service instance exists.
		if(RenleTixService.getInstance()!=null){
			unbindService(_connection);
		}
	}
	
	@Override
	public void handleEvent(final SessionEvent e) {
		if ( this == _this )
		{
			_handler.post(new Runnable()
			{
				public void run() {
					try
					{
						handleEventInrternal(e);
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
	}
	    
	    
	    /**
	     * Shake detection is stopped while loading; hideProgress turns it back on. The dialog
	     * appears only while Session.isShowProgress is true. That flag is cleared by a back-key
	     * close of a popup whose click is critical, and set again by hideProgress.
	     */
	    private void displayProgressDialog(String msg)
	    {
	    	
	    	if(
	    			Session.getInstance()!=null && 
	    			Session.getInstance().getFormState()!=null &&
	    			Session.getInstance().getFormState().getTag()!=null && 
	    			((FormBinder)Session.getInstance().getFormState().getTag()).isShakeEventEnabled()){
			
				
				stopShakeListener();
			}
	    	
	    	
			if(Session.isShowProgress)
			{
				_progress = ProgressDialog.show(this,this.getText(R.string.app_name),msg,true);
				// The dialog is not cancellable, so back does not dismiss it.
				_progress.setCancelable(false);
				_progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						
						exit();
					}
				});
			}
	    }
	
	
	  
	/**
	 * A wall-clock timestamp in milliseconds. A value of zero disables the idle check in onResume.
	 */
	public static long pausedTime = 0L;
	/**
	 * Stays undefined until the first onConfigurationChanged copies initialOrientation into it.
	 * isLandscapeMode and the menu code read this value, not the live configuration.
	 */
	public static int currentOrientation=Configuration.ORIENTATION_UNDEFINED;
	private static int initialOrientation=Configuration.ORIENTATION_UNDEFINED;
	public static boolean isLoading = false;
	private Menu menuOptions;
	/**
	 * Counts onConfigurationChanged calls. onCreate only asks whether it is zero, and exit resets
	 * it to zero.
	 */
	private static int counter = 0;
	private void handleEventInrternal(SessionEvent e)
	{
		
		// Nothing is handled once exit has started. Event types not listed below fall through the
		// switch and do nothing.
		if ( !_terminating && _this != null )
		{
			try
			{
				switch ( e.getType() )
				{
						//wrong date issue
						case SessionEvent.TYPE_WRONG_DATE: {
							if (Logger.isDebug) Log.w("DevLog: To Check --> ", "Wrong date Detected");
							// The toast text is whatever data the event carries.
							Toast toast = Toast.makeText(getApplicationContext(), e.getData().toString(), Toast.LENGTH_LONG);
				        	toast.setDuration(6000);
				            toast.setGravity(Gravity.CENTER, 0, 0 );
				            toast.show();
				            break;
						}
				
						case SessionEvent.TYPE_CREDENTIALS_CLEAR_TIMEOUT: {
				            mainForm.clearTextBox();
				            break;
						}
							   
						case SessionEvent.TYPE_SESSION_TIMEOUT:
						{
							// The timeout dialog has a single Exit button and cannot be cancelled.
							// It is kept in timeOutAlert for callers of getTimeOutAlert.
							if(Session.getInstance()!=null && Session.getInstance().getFormState()!=null &&Session.getInstance().getFormState().getTag()!=null && ((FormBinder)Session.getInstance().getFormState().getTag()).isShakeEventEnabled()){
								stopShakeListener();
							}
							
							hideProgress();
							AlertDialog.Builder alert = new AlertDialog.Builder(this);
					        alert.setTitle(this.getText(R.string.app_name));
					        alert.setMessage(getString(com.renletix.hbusiness.R.string.has_no_activity_msg));
						    alert.setIcon(android.R.drawable.ic_dialog_alert);
						    alert.setPositiveButton(getString(com.renletix.hbusiness.R.string.exit),
					        		new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int whichButton) {
					                
					                	exit();
					             }
					        });
						    
						    alert.setCancelable(false);
						    timeOutAlert = alert.show();
						    break;
						}
						case SessionEvent.TYPE_INIT_COMPLETED: // session initialised, check the server version
						{
							hideProgress();
						
							try
							{
								if(Logger.isDebug)System.out.println("verFromServer->"+Session.getInstance().getFormState().getCurrentVersion());
								if(Logger.isDebug)System.out.println("currVer->"+(String)Environment.getValue("MVersion"));
								// Both versions are parsed as integers. For example, server "12"
								// against app "10" shows the update dialog, whose only button
								// opens the server's update URL and exits, so the user cannot
								// continue. If either parse fails, the catch goes straight to
								// startNextView, and the connection timeout is not read.
								int verFromServer = Integer.parseInt(Session.getInstance().getFormState().getCurrentVersion());
								int currVer = Integer.parseInt((String)Environment.getValue("MVersion"));
								
								if(Logger.isDebug)System.out.println("verFromServer->"+verFromServer);
								if(Logger.isDebug)System.out.println("currVer->"+currVer);
								if (verFromServer>currVer){
									// A tab character in the resource string stands for a line
									// break and becomes <br> before the text is rendered as HTML.
									String endLine = "\t";
									FrameLayout fl = new FrameLayout(this);
									TextView tv = new TextView(this);
									String text = getString(R.string.newer_version_available);
									text = Util.replaceSubstring(text, endLine, "<br>");
									tv.setText(Html.fromHtml(text));
									tv.setTextSize(18);
									tv.setPadding(5, 5, 5, 5);

		
									try{
										// Forces right alignment when HebrewSupporter says so.
										// Otherwise it asks HebrewSupporter for the alignment of
										// the given text.
										if(HebrewSupporter.shouldFixAlignmentInAlert){
											tv.setGravity(Gravity.RIGHT);
										}else{
											tv.setGravity(HebrewSupporter.getComponentAlignment(Gravity.RIGHT, getString(com.renletix.hbusiness.R.string.has_no_activity_msg)));
										}
									}catch(Exception e1){
										e1.printStackTrace();
									}

									fl.addView(tv);
									AlertDialog.Builder alert = new AlertDialog.Builder(this);
									alert.setView(fl);
									
									alert.setCancelable(false);
									alert.setIcon(android.R.drawable.ic_dialog_alert);
									alert.setNegativeButton(getString(R.string.update),
									new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									ActivityBase.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Session.getInstance().getFormState().getUrlForUpdate())));
									exit();
									}
									});
									alert.show();
								}else{
									startNextView();
								}
								//read timeOut
								getConnectionTimeOutFromServer();
					        }catch(Exception e1)
					        {
					        	e1.printStackTrace();
					        	startNextView();
					        }
							break;
						}
						case SessionEvent.TYPE_REQUEST_COMPLETED: // view changed
				        {
							// The timer is stopped first so a pending tick cannot open the loading
							// dialog. When the view-switch animation is on and the restore-ui flag
							// was set, the flag is used up once and the whole form is rebuilt.
							// Otherwise only progress, the orientation lock, a modal form and a
							// server context menu are dealt with.
							stopDelayTimer();
							if(Environment.getValue("view_switch_animation",false)==true && Environment.getValue("restore-ui",false)==true)
							{
								Environment.remove("restore-ui");
								startNextView();
							}else
							{
						        hideProgress();
						        updateOrientationChangeSupport();
						        if(BindingManager.modalForm != null)
						        {
						        	BindingManager.modalForm.show(_this);
						        }
						        showServerContextMenu();
					        }
							break;
				        }
						case SessionEvent.TYPE_INIT_FAILED: // initialisation failure
				        {

							String message = "";
							try
							{
								// The message is the text between the CDATA markers in the page at
								// ddos_url. For example, "<m><![CDATA[Busy]]></m>" gives "Busy". A
								// network error or a missing "]]>" throws and falls back to
								// comm_init_error.
								String urlString  = Util.getTextFromURL(getText(R.string.ddos_url).toString());
								urlString = urlString.substring(urlString.indexOf("<![CDATA[")+"<![CDATA[".length());
								urlString = urlString.substring(0,urlString.indexOf("]]>"));
								message = urlString;
							}catch(Exception ex)
							{
								ex.printStackTrace();
								message = getText(R.string.comm_init_error).toString();
							}

				            stopDelayTimer();
				            hideProgress();
				            AlertDialog.Builder alert = new AlertDialog.Builder(this);
				            alert.setTitle(this.getText(R.string.app_name));
				            alert.setMessage(message);
				            alert.setIcon(android.R.drawable.ic_dialog_alert);
				            alert.setPositiveButton(getString(R.string.exit),
				                   new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int whichButton) {
				                    	exit();
				                }
				            });
				            alert.show();
				            break;
				        }
						case SessionEvent.TYPE_REQUEST_FAILED: // no connection
				        {
				        	// A failed request leaves no way to continue: the dialog cannot be
				        	// cancelled and offers only Exit.
				        	stopDelayTimer();
				        	hideProgress();
				            FrameLayout fl = new FrameLayout(this);
								TextView tv = new TextView(this);
								tv.setText(getString(R.string.comm_error));
								tv.setTextSize(18);
								tv.setPadding(5, 5, 5, 5);

	
								try{
									if(HebrewSupporter.shouldFixAlignmentInAlert){
										tv.setGravity(Gravity.RIGHT);
									}else{
										tv.setGravity(HebrewSupporter.getComponentAlignment(Gravity.RIGHT, getString(com.renletix.hbusiness.R.string.comm_error)));
									}
								}catch(Exception e1){
									e1.printStackTrace();
								}

								fl.addView(tv);
							AlertDialog.Builder alert = new AlertDialog.Builder(this);
				            alert.setView(fl);
				            alert.setIcon(android.R.drawable.ic_dialog_alert);
				            alert.setCancelable(false);
								alert.setPositiveButton(getString(R.string.exit),
								new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								exit();
								}
								});
				            alert.show();
				            break;
				        }
						case SessionEvent.TYPE_REQUEST_SCHEDULED: // delay begin
				        {
				        	// Starts the timer whose tick shows the loading dialog, unless the
				        	// request completes first.
				        	startDelayTimer();
				            break;
				        }
				}
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	   	   /**
	   	    * Every 30 seconds it checks doLogout. If the flag is still true, it exits; otherwise
	   	    * it sets the flag to true and waits again. doLogout starts as true, so the first check
	   	    * exits unless setDoLogout(false) was called during that first window. An interrupted
	   	    * sleep only starts the wait again.
	   	    */
	   	   public class LogoutThread implements Runnable
	     
	      {
	         @Override
	         public void run() 
	         {   
	        	 while(true){
	        		 try{
	        			
		        		 Thread.sleep(TIME_OUT);
		        		 
		        		 
		        	}catch(Exception ex){
		        		continue;
		        	}
	        		 
	        		 if(getDoLogout()){
	        			 exit();
	        			 return;
	        		 }
	        		 setDoLogout(true);
	        		 
	        	 }
	         }
	      }
	   
		/**
		 * The server sends the timeout as text. An empty value becomes "30", a value that cannot
		 * be parsed falls back to 30, and the result is then saved by App.saveTimeOut.
		 */
		private void getConnectionTimeOutFromServer(){
			String connectionTimeOut = Session.getInstance().getFormState().getConnectionTimeOut();
			
			if(connectionTimeOut.length()==0){
				connectionTimeOut = "30";
			}
			try
			{
				App.connectionTimeOut = Integer.parseInt(connectionTimeOut);
			}catch(Exception ex){
				ex.printStackTrace();
				App.connectionTimeOut = TIME_OUT/1000;
			}
			
			App.saveTimeOut();
		}
		/**
		 * Rebuilds the form, then dismisses any progress dialog.
		 */
		private void startNextView()
		{
            restoreUi();
            hideProgress();
		}
		
		
		
		/**
		 * Only a logged-in session is told about the logout. The exit click is raised on the form
		 * state, the calling thread is then blocked for two seconds, and only after that is the
		 * session destroyed.
		 */
		private void sendLogoutEvent(){
			if (Session.getInstance() != null && Session.getInstance().isLoggedIn())
			{
			Event ev = BindingManager.createEvent(Session.getInstance().getFormState(), "DoubleClick", true);
			ev.setProperty("BTN", "R");
			ev.setProperty("X", Event.EVENT_ON_CLICK_EXIT);
			BindingManager.raiseEvents();
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			Session.destroyInstance();
			}
		}
		
		/**
		 * Same teardown as exit, but without sendLogoutEvent. The static orientation and loading
		 * state is reset, both services are stopped, and System.exit(0) ends the process.
		 */
		public void exitWithoutLogOut() {
			
			if ( !_terminating )
			{
				_terminating = true;
				if(BumpPanelBinder.instance != null)
		        {
					BumpPanelBinder.instance.stopBump();
		        }
				BindingManager.clearMessages();
				
				isLoading = false;
				currentOrientation = Configuration.ORIENTATION_UNDEFINED;
				initialOrientation = Configuration.ORIENTATION_UNDEFINED;
				counter = 0;
				
				stopService(new Intent(this, RenleTixService.class));
				stopService(new Intent(this, ActivityView.class));
				
				
				finish();
				System.exit(0);
			}
		}
		public void exit()
		{
			if ( !_terminating )
			{
				_terminating = true;
				if(BumpPanelBinder.instance != null)
		        {
					BumpPanelBinder.instance.stopBump();
		        }
				// The logout event has to be raised before clearMessages runs.
				sendLogoutEvent();
				BindingManager.clearMessages();
				
				isLoading = false;
				currentOrientation = Configuration.ORIENTATION_UNDEFINED;
				initialOrientation = Configuration.ORIENTATION_UNDEFINED;
				counter = 0;
				
				stopService(new Intent(this, RenleTixService.class));
				stopService(new Intent(this, ActivityView.class));
				
				finish();
				System.exit(0);
			}
		}
		
		/**
		 * Besides dismissing the dialog, this turns progress display back on for the next request
		 * and keeps the shake listener in line with whether the current form wants shake events.
		 */
		public void hideProgress()
	    {
			Session.isShowProgress = true;
	    	if(_progress != null)
	    	{
	    		_progress.dismiss();
	    		_progress = null;
	    	}
	    	
	    	if(Session.getInstance()!=null && Session.getInstance().getFormState()!=null &&Session.getInstance().getFormState().getTag()!=null){
	    		
	    		if( ((FormBinder)Session.getInstance().getFormState().getTag()).isShakeEventEnabled()){
	    			startShakeListener();
	    		}else{
	    			stopShakeListener();
	    		}
	    	}
	    	
	    }
		
		
		public static void setLoading(boolean newIsLoading)
		{
			isLoading = newIsLoading;
		}
		
		/**
		 * Reads the orientation tracked by onConfigurationChanged, which can differ from the live
		 * configuration.
		 */
		public static boolean isLandscapeMode()
		{
			return currentOrientation == Configuration.ORIENTATION_LANDSCAPE;
			
		}
		
		public int getLastOrientation()
		{
			return currentOrientation;
		}
		
		/**
		 * Runs the current configuration through onConfigurationChanged. restoreUi uses this when
		 * the device turned while the form was being rebuilt.
		 */
		public void reloadPage()
	    {
	        onConfigurationChanged(getResources().getConfiguration());
	    }
		
		private boolean doLogout = true;
		/**
		 * Static, so every instance shares it; it is true between onPause and onResume.
		 */
		private static boolean _paused = false;
		/**
		 * This is only reached for configuration changes the activity handles itself. While
		 * paused, it just passes the change to super. A real orientation change is acted on only
		 * when isLoading is false. Only when it is reported to the server are the controls
		 * cleared and isLoading set to true; it stays true until restoreUi clears it, so further
		 * rotations are ignored until the form is rebuilt.
		 */
		@Override
		public void onConfigurationChanged(final Configuration newConfig)
		{
			if(Logger.isDebug)System.out.println("------------------------------------onConfigurationChanged()-------------------------------"+newConfig);
			if(_paused){
				super.onConfigurationChanged(newConfig);
				return;
			}
			
			boolean isLandscapeNotSupported = false;
			counter++;
			
			// Before the first rotation, the launch orientation stands in as the current one, so
			// the first change is compared against it.
			if (currentOrientation==Configuration.ORIENTATION_UNDEFINED) { // when phone not turned yet
				currentOrientation = initialOrientation;
			}
			
			    // counter was just incremented, so it is always at least 1 here. For example,
			    // launched in portrait and turned to landscape while not loading: the orientation
			    // differs and isLoading is false, so the rotation is handled.
			    if ((currentOrientation != newConfig.orientation) && (!isLoading) && counter>=1)
			    {
				    currentOrientation = newConfig.orientation;
				    // Landscape counts as supported only when both the form and the horizontal
				    // pager allow it.
				    if( (((FormBinder)mainForm).isLandscapeSupport())&& (HorizontalPagerBinder.isLandscapeSupported)){
				    	isLandscapeNotSupported = false;
				    }else{
				    	isLandscapeNotSupported = true;
				    }
				    
				    if(isLandscapeNotSupported){
				    	// When landscape is not allowed, turning back to portrait rebuilds the
				    	// form, while turning to landscape keeps the current views. In both cases
				    	// the menu is rebuilt, so its items are disabled in landscape.
				    	if (currentOrientation!=Configuration.ORIENTATION_LANDSCAPE){
					    	startNextView();
					    }
				    	if(menuOptions!=null){
				    		onPrepareOptionsMenu(menuOptions);
				    	}
				    	super.onConfigurationChanged(newConfig);
						return;
				    }else {
				    	// The form allows landscape but not portrait, so only the menu is
				    	// refreshed and the form is left alone.
				    	if(( ((FormBinder)mainForm).isPortraitNotSupported()) ){
				    		if(menuOptions!=null){
				    			onPrepareOptionsMenu(menuOptions);
				    		}
				    		super.onConfigurationChanged(newConfig);
				    		return;
				    	}
				    }
				   
			        // Controls are cleared before super and the event. The requested orientation
			        // is locked to the new one until the next rebuild calls
			        // updateOrientationChangeSupport.
			        isLoading = true;
			        BindingManager.clearUiControls();
			        super.onConfigurationChanged(newConfig);
			        Event ev = BindingManager.createEvent(Session.getInstance().getFormState(), "DoubleClick", true);
			        ev.setProperty("BTN", "R");
			         if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 
			         {
			         	ev.setProperty("X", Event.EVENT_ON_CLICK_ORIENTATION_LANDSCAPE);
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			         }
			         else
			         {
			         	ev.setProperty("X", Event.EVENT_ON_CLICK_ORIENTATION_PORTRAIT);
			         	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			         }
			         BindingManager.raiseEvents();
			         return;
			     }
			    super.onConfigurationChanged(newConfig);
		}
		
		/**
		 * Synchronized because LogoutThread reads and writes the flag from its own thread.
		 */
		public synchronized void setDoLogout(boolean shouldLogout){
			doLogout = shouldLogout;
		}

		public synchronized boolean getDoLogout(){
			return doLogout;
		}

		/**
		 * Writes the main form's user-settings string with writeUTF into a private file, replacing
		 * any earlier one. A null string is skipped. writeUTF throws when the encoded text exceeds
		 * 65535 bytes; that error is only logged.
		 */
		public void SaveUserSettings()
		{
			try
			{

				String udata = mainForm.getMetadata().getUserSettings();
				if ( Logger.isDebug )System.out.println("SaveUserSettings->"+udata);
				if ( udata != null )
				{

					FileOutputStream fOut = openFileOutput("hbReg210911",MODE_PRIVATE);
					DataOutputStream strmDataType = new DataOutputStream(fOut);
					strmDataType.writeUTF(udata);

					strmDataType.flush(); 
					strmDataType.close();
				}
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		
		private static Thread logoutThread = null;
		/**
		 * Root binder of the form on screen. It is replaced on each restoreUi and read by the
		 * orientation, keyboard-watch and credentials code.
		 */
		static ControlBinder mainForm=null;
		private void restoreUi()
		{
			try
			{
				if(Logger.isDebug)System.out.println("restoreUi()->");
				// The delay timer runs during the rebuild so the loading dialog can appear if it
				// takes a tick. Every path below stops the timer again.
				startDelayTimer();
				// The old form's binders are cleared while the tags still lead to them, so none
				// of them goes on observing its state.
				if ( mainForm!=null )
				{
					mainForm.unbind();
				}
				BindingManager.clearUiControls();
				mainForm = null;
				if(BumpPanelBinder.instance != null)
		        {
					BumpPanelBinder.instance.stopBump();
		        }
				NewsTickerPanel.stopIt();
				
				// Cleared before building, so rotations are handled again once this rebuild is
				// done.
				isLoading = false;
				
				// Builds the binder tree from the session's form state and focuses the control
				// whose id the session reports. A null result means nothing could be built.
				mainForm = BindingManager.createControl(this, Session.getInstance().getFormState(), Session.getInstance().getFocusedControlId()); 
				
				if(mainForm != null)
				{
					updateOrientationChangeSupport();
					
					
					
					SaveUserSettings();
					
					if(((FormBinder)Session.getInstance().getFormState().getTag()).isShakeEventEnabled()){
						startShakeListener();
					}else{
						stopShakeListener();
					}
					
					// The view is set later on the handler. If the device turned in the meantime,
					// that is, the live orientation no longer matches the tracked one, the page is
					// reloaded for the new orientation instead.
					_handler.post(new Runnable()
					{
						public void run() 
						{
							if( ActivityBase.currentOrientation!=Configuration.ORIENTATION_UNDEFINED && getResources().getConfiguration().orientation != ActivityBase.currentOrientation)
							{
								stopDelayTimer();
								hideProgress();
								reloadPage();
								
							}
							else
							{	
								stopDelayTimer();
								setContentView(mainForm.getControl());
									hideProgress();
									if(logoutThread==null)
									{
										logoutThread = new Thread (new LogoutThread());
									}
									
									if(BindingManager.modalForm != null)
									{
										BindingManager.modalForm.show(_this);
									}
								}
							}
						}
					);
				}
				else
				{
					stopDelayTimer();
					hideProgress();
				}
				
				if(RenleTixService._location!=null){
					try{
						// Only when the form is ready and names a real text box, meaning the id is
						// not -1, is a ValueChange event created on it carrying
						// "latitude_longitude" in TX.
						if( Session.getInstance()!=null &&
							Session.getInstance().getFormState()!=null &&
							Session.getInstance().getFormState().isReady() &&
							Integer.valueOf(Session.getInstance().getFormState().getTextBoxIdToServerComunication()).intValue()!=-1) {
							Event ev = BindingManager.createEvent(Session.getInstance().getStateById(Integer.valueOf(Session.getInstance().getFormState().getTextBoxIdToServerComunication()).intValue()), "ValueChange", true);
							ev.setProperty("TX", RenleTixService._location.getLatitude()+"_"+RenleTixService._location.getLongitude());
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}catch(Exception e)
			{
				e.printStackTrace();
				stopDelayTimer();
				hideProgress();
			}
		}
	
		
		/**
		 * Each call replaces the reference, and onTick reacts only to the timer currently held in
		 * _delayTimer.
		 */
		protected synchronized void startDelayTimer()
		{
			_delayTimer = new Timer(this);
			_delayTimer.startDisposable(0);
		}
		
		protected synchronized void stopDelayTimer()
		{
			if(_delayTimer != null)
			{
				_delayTimer.stop();
				_delayTimer = null;
			}
		}
		@Override
		public synchronized void onTick(Timer t) 
		{
			// Ticks from replaced timers are ignored. The posted code checks _delayTimer again
			// because stopDelayTimer may run before the handler gets to it.
			if(t.equals(_delayTimer))
			{
				_handler.post(new Runnable()
				{
					public void run()
					{
						if(_delayTimer != null)
						{
							displayProgressDialog(getString(R.string.loading));
						}
					}
				});
			}
		}
		
		/**
		 * A full-screen splash image with a 204x20 loading bar centered horizontally, 100 px above
		 * the bottom. On a 480x800 screen, the bar sits at x = 240 - 102 = 138 and y = 700.
		 */
		protected void setSplashImage()
		{
			
			ImageView logo = new ImageView(getApplicationContext());
			
			
			if(currentOrientation==Configuration.ORIENTATION_LANDSCAPE){
				logo.setBackgroundResource(R.drawable.splash_l);
			}else{
				logo.setBackgroundResource(R.drawable.splash);
			}
			
			LoadingBar loadingBar = new LoadingBar(getApplicationContext());
			
			int h = 20;
			int w = 204;
			int x = App.screenWidth / 2 - w / 2;
			int y = App.screenHeight - 100;
			
			if(Logger.isDebug)Log.w("DevLog: "," Loading Bar X: "+x);
			if(Logger.isDebug)Log.w("DevLog: "," Loading Bar Y: "+y);
			if(Logger.isDebug)Log.w("DevLog: "," Loading Bar W: "+w);
			if(Logger.isDebug)Log.w("DevLog: "," Loading Bar H: "+h);
			
			AbsoluteLayout al = new AbsoluteLayout(getApplicationContext());
			AbsoluteLayout.LayoutParams logoParams = new AbsoluteLayout.LayoutParams(App.screenWidth, App.screenHeight, 0, 0);
			AbsoluteLayout.LayoutParams loadingBarParams = new AbsoluteLayout.LayoutParams(w, h, x, y);
			
			al.addView(logo,logoParams);
			al.addView(loadingBar,loadingBarParams);
			this.setContentView(al);
			
			loadingBar.start(100);
	        
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			// Until a form is bound, every key gets the default handling.
			if(Session.getInstance().getFormState()==null || Session.getInstance().getFormState().getTag()==null)
			{
				return super.onKeyDown(keyCode, event);
			}
			// The menu key is swallowed in landscape, where the options menu items are disabled
			// anyway.
			if(keyCode==KeyEvent.KEYCODE_MENU && currentOrientation==Configuration.ORIENTATION_LANDSCAPE)
			{
				return true;
			}
			if(keyCode==KeyEvent.KEYCODE_BACK)
			{
				String command = ((FormBinder)Session.getInstance().getFormState().getTag()).getBackButtonCommand();
				if(Logger.isDebug)System.out.println("onKeyDown==>KEYCODE_BACK==> command="+command);
				if(command!=null)
				{
					if(Logger.isDebug)System.out.println("onKeyDown==>KEYCODE_BACK==> command="+command);
					boolean isClosePopup = false;
					// command format: <action>_<popupId>[_<closeButtonId>]
					if(command.indexOf("_")>0)
					{
						// For example, "<action>_12_15" gives popup id "12" and close-button id
						// "15". Without a third token, the close id stays "-1".
						String[] tokens = command.split("_");
						String id = tokens[1];
						String closeBtnId = "-1";
						if(tokens.length>2)
						{
							closeBtnId = tokens[2];
						}
						ComponentState component = Session.getInstance().getStateById(id);
						// A visible popup is hidden, faded first if it is set to fade. A click is
						// then sent for its close button, if that button exists. If the click is
						// critical, the loading dialog is suppressed.
						if(component!=null && component.isVisible())
						{
							if(Logger.isDebug)System.out.println("onKeyDown==>KEYCODE_BACK==> popup closed=");
							if(component.isPopUpPanelFade())
							{
								addFadeAnimationToPopUp(component, true);
							}
							component.setVisible(false);
							ComponentState closeComponent = Session.getInstance().getStateById(closeBtnId);
							if(closeComponent!=null)
							{
								if(Logger.isDebug)System.out.println("onKeyDown==>closeComponent:"+closeComponent.toString());
								BindingManager.createEvent(closeComponent, "Click", true);
								if(closeComponent.isCriticalEvent(ComponentState.EVENT_CLICK))
								{
									Session.isShowProgress = false;
								}
								BindingManager.raiseEvents();
							}
							isClosePopup = true;
						}
						else if(Logger.isDebug)
						{
							System.out.println("onKeyDown==>KEYCODE_BACK==> popup is invisible or null.");
						}
					}
					if(Logger.isDebug)System.out.println("onKeyDown==>KEYCODE_BACK==> isClosePopup="+isClosePopup);
					if(!isClosePopup)
					{
						// Back does nothing further when the command is neither a back nor an exit
						// command. The key is consumed in every case once a form is bound.
						if(command.startsWith(Event.EVENT_ON_CLICK_BACK))
						{
							Event ev = BindingManager.createEvent(((FormBinder)Session.getInstance().getFormState().getTag()).getMetadata(), "DoubleClick", true);
							ev.setProperty("BTN", "R");
							ev.setProperty("X", Event.EVENT_ON_CLICK_BACK);
							BindingManager.raiseEvents();
						}
						else if(command.startsWith(Event.EVENT_ON_CLICK_EXIT))
						{
							FrameLayout fl = new FrameLayout(this);
							TextView tv = new TextView(this);
							tv.setText(getString(R.string.msg_is_exit));
							// The size is in density-independent pixels, unlike the plain
							// setTextSize(18) used in the other dialogs.
							tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
							tv.setPadding(5, 5, 5, 5);
							try{
								tv.setGravity(Gravity.CENTER);
							}catch(Exception ex){
								ex.printStackTrace();
							}
							fl.addView(tv);
							AlertDialog.Builder alert = new AlertDialog.Builder(this);
							alert.setView(fl);
							alert.setCancelable(true);
							try{
								Logger.log("Hide Keyboard1->");
								InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(tv.getWindowToken(), 0);
							}catch(Exception ex){
								ex.printStackTrace();
							}
							alert.setPositiveButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							});
							alert.setNegativeButton(getString(R.string.exit),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									exit();
								}
							});
							alert.show();
						}
					}
				}
				return true;
			}
			if(keyCode==KeyEvent.KEYCODE_SEARCH)
			{
				// A disabled search button still consumes the key.
				if(((FormBinder)Session.getInstance().getFormState().getTag()).isSearchButtonEnabled())
				{
					Event ev = BindingManager.createEvent(((FormBinder)Session.getInstance().getFormState().getTag()).getMetadata(), "DoubleClick", true);
					ev.setProperty("BTN", "R");
					ev.setProperty("X", Event.EVENT_ON_CLICK_SEARCH);
					BindingManager.raiseEvents();
				}
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		
		public static Context getCurrentActivityContext(){
			return _this;
		}


		 public static void addFadeAnimationToPopUp(ComponentState component, boolean isFade)
		 {
			 addFadeAnimationToPopUp(((ControlBinder)component.getTag()).getControl(), isFade);
		 }
		 /**
		  * A fade-out runs alpha from 1 to 0 and a fade-in runs from 0 to 1, each lasting 1000 ms
		  * after a 100 ms offset. Any exception, such as a null view, is ignored.
		  */
		 public static void addFadeAnimationToPopUp(final View view, final boolean isFade)
		 {
			float start = (isFade ? 1.0f : 0.0f);
		    float end = (isFade ? 0.0f : 1.0f);
		   
		    try
		    {
		    	Animation animation = new AlphaAnimation(start, end);
		        animation.setDuration(1000);
		        animation.setStartOffset(100);
		        
		        view.startAnimation(animation);
		    }
		    catch(Exception e){}
		 }
		 
		 private float mAccel; // acceleration apart from gravity
		   private float mAccelCurrent; // current acceleration including gravity
		   private float mAccelLast = 0.0f; // last acceleration including gravity
		   /**
		    * Only while this is true is a reading checked against the shake threshold.
		    */
		   private boolean isWaitingForShake = false;
		   int defaultViewPositionY = 0;
		   /**
		    * Shake detection. The magnitude of the acceleration vector includes gravity, so a
		    * device at rest reads about 9.81. mAccel = 0.9 * mAccel + delta keeps sudden changes
		    * and lets steady values decay. For example, a jerk from 9.81 to 19.0 gives a delta of
		    * about 9.2, which pushes mAccel over the threshold of 8 and counts as a shake. A shake
		    * is ignored while RenleTixService reports a sound playing.
		    */
		   @Override  
		   public void onSensorChanged(SensorEvent sensorEvent) {  
		      if (sensorEvent != null) {
		         float x = sensorEvent.values[0];
		         float y = sensorEvent.values[1];
		         float z = sensorEvent.values[2];
		         mAccelLast = mAccelCurrent;
		         mAccelCurrent = (float) Math.sqrt(x*x + y*y + z*z);
		         float delta = mAccelCurrent - mAccelLast;
		         mAccel = mAccel * 0.9f + delta; // perform low-cut filter
		         
		         if(isWaitingForShake){
		        	 isWaitingForShake = false;
		        	 // Threshold on the filtered change, in m/s². Nothing is raised while a sound
		        	 // is playing, so the sound played on a shake cannot lead to a second shake
		        	 // event.
		        	 if (mAccel > 8) {
		        		 if(!RenleTixService.isPlaying()){
		        			 shakeDeviceOccurred();
		        			 stopShakeListener();
		        		 }
		            
		           }
		        	 isWaitingForShake = true;
		           
		         }
		        
		         
		      }
		   }
		   @Override
		   public void onAccuracyChanged(Sensor sensor, int i) {}
		   /**
		    * Plays the shake sound, then raises a right-button DoubleClick on the form with X set
		    * to the shake code.
		    */
		   private void shakeDeviceOccurred() {
			   RenleTixService.playSound(this, R.raw.open_soda_can);
			   Event ev = BindingManager.createEvent(((FormBinder)Session.getInstance().getFormState().getTag()).getMetadata(), "DoubleClick", true);
				ev.setProperty("BTN", "R");
				ev.setProperty("X", Event.EVENT_ON_SHAKE);
				
				BindingManager.raiseEvents();
		   }
		   public void startShakeListener(){
			   if(Logger.isDebug)System.out.println("startShakeListener()->");
			   
			   // The filter is reset to a device at rest, so mAccelLast equals gravity. If it
			   // started from zero instead, the first reading would give a delta of about 9.81,
			   // which is over 8, and would count as a false shake.
			   mAccel = 0.00f;
			
			   mAccelCurrent = SensorManager.GRAVITY_EARTH;
			   mAccelLast = SensorManager.GRAVITY_EARTH;
			   RenleTixService.setSensorListener(this);
			   isWaitingForShake = true;
		   }
		   
		   public void stopShakeListener(){
			   if(Logger.isDebug)System.out.println("stopShakeListener()->");
			   RenleTixService.stopSensorListener(this);
			   isWaitingForShake = false;
		   }
		   
		   /**
		    * Opens any URI in a matching app. A failure, such as no app being able to handle it,
		    * is only logged.
		    */
		   public void startWeb(String txt){
				
				try{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(txt)));
	
				}catch(Exception e){
					e.printStackTrace();
				}
					
				
			}
		   
		   /**
		    * Three outcomes. Landscape is forced when the form supports only landscape. The
		    * orientation is left free when both are allowed. Portrait is forced when the form or
		    * the pager does not support landscape.
		    */
		   public void updateOrientationChangeSupport()
		   {
			   
			   if(Logger.isDebug)System.out.println("updateOrientationChangeSupport()->");
				if(mainForm!=null)
		        {
					
					if( (((FormBinder)mainForm).isLandscapeSupport())&& (HorizontalPagerBinder.isLandscapeSupported))
					{
						if(( ((FormBinder)mainForm).isPortraitNotSupported()) )
						{
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						}
						else
						{
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
						}
						
					}
					else
					{
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				}
		   }
		   /**
		    * A diagonal of zero means it has not been measured yet; isForTablet fills it in once.
		    */
		   private static double screenInches = 0;
		 
		   
			// soft keyboard watcher state
			static int defaultBottom = 0;
			static int defaultSlidePanelTop = 0;
			static int defaultSlidePanelBottom = 0;
			static boolean isKeyboardHidden = false;
			static boolean isKeyboardOpened = false;
			
			/**
			 * isWatch allows only one watcher at a time. Each start resets the baseline and flags.
			 * stopSoftKeyboardWatcher only clears the flag, so the thread ends at its next loop
			 * check, within about 500 ms.
			 */
			public void startSoftKeyboardWatcher()
			{
				if(!isWatch)
				{
					isWatch = true;
					defaultBottom = 0;
					defaultSlidePanelTop = 0;
					defaultSlidePanelBottom = 0;
					isKeyboardHidden = false;
					isKeyboardOpened = false;
					
					new Thread(new KeyboardWatchThread()).start();
					
				}
			}
			public static void stopSoftKeyboardWatcher()
			{
				isWatch = false;
			}
			static boolean isWatch = false;
			static boolean shouldClearFocus = false;
			
			// Polls the visible frame; clears text box focus once the keyboard has been closed
			public class KeyboardWatchThread  implements Runnable
			{

				@Override
				public void run()
				{	
					Rect rectMainForm;
					
					rectMainForm = new Rect();
					
					while (isWatch)
					{
						try
						{
							Thread.sleep(500);
							
							if(mainForm != null && mainForm.getControl() != null)
							{
								mainForm.getControl().getWindowVisibleDisplayFrame(rectMainForm);
								// The first measurement becomes the baseline bottom. A smaller
								// bottom later means the keyboard covers part of the window. For
								// example, a baseline of 1184 that drops to 650 counts as opened.
								// When the bottom returns to 1184, the current text box loses
								// focus once, on the UI thread.
								if(defaultBottom==0)
								{
									defaultBottom = rectMainForm.bottom;
								}
								
								if(defaultBottom>rectMainForm.bottom)
								{
									if(Logger.isDebug)System.out.println("KeyboardWatchThread==>keyboard opened");
									shouldClearFocus = true;
								}
								else
								{
									if(Logger.isDebug)System.out.println("KeyboardWatchThread==>keyboard closed");
									
									if(App.currentTBBinder!=null && shouldClearFocus)
									{
										getInstance().runOnUiThread(new Runnable()
										{
											public void run() {
								        		 App.currentTBBinder.getControl().clearFocus();
								        		 if(Logger.isDebug)System.out.println("KeyboardWatchThread==>focus cleared from TB...");
								        		 shouldClearFocus = false;
										    }
										});
										
									}
									
									
								}
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();	
						}
					}
				}		
			}


}
