/*
 * Holds app-wide static state for the app: screen size and resolution codes, fonts, the current
 * text box binder and the connection timeout. saveTimeOut writes connectionTimeOut to the private
 * preferences of the ActivityBase instance, and loadTimeOut reads it back. Both need
 * ActivityBase.getInstance() to return a live activity, so they should run only after it exists.
 */
package com.renletix.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.renletix.hbusiness.ActivityBase;
import com.renletix.ui.TextBoxBinder;

public class App {
	public final static String APPLICATION_NAME = "hbusiness";
	public final static String APPLICATION_pdf_folder = "pdf";

	/**
	 * Resolution codes numbered 1 to 9, kept in screenResolution; it stays 0 until some code
	 * assigns one of them.
	 */
	public final static int QVGA = 1;
	public final static int HVGA = 2;
	public final static int WQVGA400 = 3;
	public final static int WQVGA432 = 4;
	public final static int WQVGA800 = 5;
	public final static int WQVGA854 = 6;
	public final static int QHD = 7;
	public final static int WQVGA1024 = 8;
	public final static int WXGA = 9;

	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static int screenResolution = 0;
	public static int DPI = 1;
	public static TextBoxBinder currentTBBinder = null;

	public static String USER_SETTINGS = "";
	public static Typeface font = null;
	public static Typeface fontBold = null;
	public static final String STORAGE_FILE_NAME="hbReg210911";
	public static float densityScale = 1F;
	public static final int DEFAULT_CONNECTION_TIME_OUT = 30 ;
	public static final String ConnectionTimeOutString = "appConnectionTimeOut" ;  
	public static int connectionTimeOut = DEFAULT_CONNECTION_TIME_OUT ;
	
    
	/**
	 * Uses commit, so the value is written before the method returns; any failure is only printed
	 * and the stored value stays as it was.
	 */
	public static void saveTimeOut()
	{
		try {
			SharedPreferences preferences = ActivityBase.getInstance()
					.getPreferences(Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(ConnectionTimeOutString, connectionTimeOut);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Falls back to DEFAULT_CONNECTION_TIME_OUT (30) when the key was never saved or when reading
	 * throws, for example when no activity instance exists yet.
	 */
	public static void loadTimeOut()
	{
		try {
			SharedPreferences preferences = ActivityBase.getInstance().getPreferences(Context.MODE_PRIVATE);
			connectionTimeOut = preferences.getInt(ConnectionTimeOutString, DEFAULT_CONNECTION_TIME_OUT);
		} catch (Exception e) {
			e.printStackTrace() ;
			connectionTimeOut = DEFAULT_CONNECTION_TIME_OUT ;
		}
	}

}
