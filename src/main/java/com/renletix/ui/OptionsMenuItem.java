/*
 * Describes one options-menu entry: a numeric id, an icon taken from the resource cache or
 * downloaded, and a display name whose command prefix puts the item in the regular, exit or GPS
 * group.
 */
package com.renletix.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;

import com.renletix.cache.ResourceCache;
import com.renletix.common.Util;
import com.renletix.state.Session;

public class OptionsMenuItem 
{

	private int _id;
	private String _name;
	private BitmapDrawable _icon;
	private boolean isExitOption;
	/**
	 * Static, so it holds the text box id from the most recently built GPS item and is shared by
	 * all items.
	 */
	public static String gpsTextBoxId = null;
	public static final int REGULAR_GROUP = 0;
	public static final int EXIT_GROUP = 1;
	public static final int GPS_GROUP = 2;
	private int group;
	private final String EXIT_COMMAND_PREFIX = "cmd_exit_";
	private final String GPS_COMMAND_PREFIX = "cmd_getGPS_";
	
	public OptionsMenuItem(String name, String id, String iconName) 
	{
		// A non-numeric id throws NumberFormatException out of the constructor.
		_id = Integer.parseInt(id);
		
		Bitmap iconBitmap = ResourceCache.get(iconName);
		if (iconBitmap == null)
		{
			StringBuffer normURL = new StringBuffer();
			
			// The icon name is normalized to a resource name; for example, save becomes
			// Images.save.wgx. A name that already contains either part keeps it.
			if (iconName.indexOf("Images.") < 0)
				normURL.append("Images.");
			normURL.append(iconName);
			
			if (iconName.indexOf(".wgx") < 0)
				normURL.append(".wgx");
			
			iconBitmap = Util.downloadImage(Session.getInstance().getResourceUri(normURL.toString()), 
					5000, new StringBuffer());
			
			// A failed download yields a 1×1 placeholder and caches nothing, so the next item with
			// this icon tries the download again.
			if (iconBitmap != null)
				ResourceCache.put(iconName, iconBitmap);
			else
				iconBitmap =  Bitmap.createBitmap(1,1, Bitmap.Config.ARGB_8888);
		}
		
		iconBitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
		_icon = new BitmapDrawable(iconBitmap);
		
		if (name.startsWith(EXIT_COMMAND_PREFIX))
		{
			isExitOption = true;
			_name = name.substring(EXIT_COMMAND_PREFIX.length());
			group=EXIT_GROUP;
		}
		else if (name.startsWith(GPS_COMMAND_PREFIX))
		{
			isExitOption = false;
			// A GPS command is expected as cmd_getGPS_<box id>_<label>. The label is the text
			// after the last underscore, and the third underscore-separated part is the text box
			// id.
			_name = name.substring(name.lastIndexOf("_") + 1);
			String [] nameParts = name.split("_");
			gpsTextBoxId = nameParts[2];
			group=GPS_GROUP;
		}
		else
		{
			isExitOption = false;
		    _name = name;
		    group=REGULAR_GROUP;
		}
		
	}
	
	public String getName() 
	{
		return _name;
	}

	public int getId() 
	{
		return _id;
	}
	
	public BitmapDrawable getIcon() 
	{
		return _icon;
	}
	
	public boolean isExit() 
	{
		return isExitOption;
	}
	
	public int getGroup()
	{
		return group;
	}
	
}
