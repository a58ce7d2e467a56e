/*
 * Static logging helpers: printOut writes labelled lines to standard output while isDebug is set,
 * and one URL string is kept through setUrl and getUrl.
 */
package com.renletix.log;

public class Logger
{
	public static boolean isDebug = true;
	private static String _LABEL = "-business-bank-";
	/**
	 * Permission to log
	 * 
	 * @return log enabled
	 */
	public static boolean log(String msg)
	{
		// Returns true whatever message is passed.
		return true;
	}

	public static void printOut(String str)
	{

		if (isDebug)
		{
			System.out.println(_LABEL + " " +  str);
		}
	}

	private static String _url = "";
	public static void setUrl(String url)
	{
		_url = url;
	}
	
	public static String getUrl()
	{
		return _url;
	}
	
	
}
