package com.renletix.common;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * WebLogHandler sends any logging it gets access to to the supplied logserver.
 */
public class WebLogHandler extends Handler
{
	private String _url   = "";
	private int    _timeout  = 1000;
	private String _platform = "";

	/**
	 * Creates a handler that will write all logged records to the supplied url
	 *
	 * @param url URL of the logserver
	 * @param timeout Timeout for web connections
	 * @param platform The platform
	 */
	public WebLogHandler(String url, int timeout, String platform)
	{
		super();
		_url = url;
		_timeout = timeout;
		_platform = platform;
	}

	/**
	 * Sends the log record to a weblogger
	 *
	 * @param logRecord
	 */
	public void publish(LogRecord logRecord)
	{
		// Only records that pass the handler's level and filter are sent.
		if ( !isLoggable( logRecord ) )
			return;
		StringBuffer res    = new StringBuffer();
		HttpURLConnection connection = null;

		try
		{
			StringBuffer poststring = new StringBuffer();
			// HashMap order is undefined, so the order of fields in the body varies.
			HashMap<String, Object> evMap = new HashMap<String, Object>();
			evMap.put("client", "mobile");
			// The one-argument encode uses the platform default charset. Level, time and thread
			// are added without encoding.
			evMap.put("platform", URLEncoder.encode(_platform));
			evMap.put("user", "unknown");
			evMap.put("time", String.valueOf(logRecord.getMillis()));
			evMap.put("level", logRecord.getLevel().toString());
			evMap.put("thread", String.valueOf(logRecord.getThreadID()));
			evMap.put("msg", URLEncoder.encode(logRecord.getMessage()+"\t"+logRecord.getSourceClassName()+"."+logRecord.getSourceMethodName()));
			evMap.put("src", URLEncoder.encode(logRecord.getSourceClassName()+"."+logRecord.getSourceMethodName()));

			for (String key : evMap.keySet())
			{
				if (poststring.length() != 0)
				poststring.append("&");
				poststring.append(key);
				poststring.append("=");
				poststring.append(evMap.get(key).toString());
			}

			// Runs synchronously on the logging thread and opens a new connection per record.
			// Connect and read each get the full timeout.
			URL url = new URL(_url);
			connection=(HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(_timeout);
			connection.setReadTimeout(_timeout);

			connection.setDoOutput(true); //POST
			connection.setRequestProperty("content-type", "application/x-www-form-urlencoded; charset=UTF-8"); //utf8 value
			OutputStream out = connection.getOutputStream();
			out.write(poststring.toString().getBytes("UTF-8"));
			out.close();
			// Reading the response waits for the server to answer; the collected text is never
			// used.
			BufferedReader bReader = new BufferedReader(new InputStreamReader(connection.getInputStream()), 256);
			String line;
			while ((line = bReader.readLine()) != null)
			{
				res.append(line);
			}
			bReader.close();
		}
		catch(Exception e)
		{
			Util.logStackTrace( e );
			// Closes whatever streams the failed request left open.
			if ( connection != null )
				connection.disconnect();
		}
	}

	/**
	 * Flushes all log records
	 */
	public void flush()
	{
		//nothing to do
	}

	/**
	 * Closes this handler
	 */
	public void close()
	{
		// nothing to do
	}
}
