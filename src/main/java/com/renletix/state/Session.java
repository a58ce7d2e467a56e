/*
 * Keeps one HTTP session with a server that describes the UI as XML, and turns each response into
 * a tree of FormState, ComponentState and ElementState objects. start() fetches a JSON config to
 * choose the CA flag, starts the worker thread and queues init(). init() GETs the entry page to
 * read its base href, then POSTs device data to the Init endpoint and builds the first form.
 * Client events gather in _events, and raiseEvents()/processEvents() POST them as XML to the
 * Content endpoint and merge the reply through handleResponse(). Calls from other threads are
 * queued in _queue and run one at a time on the worker by run()/routeEvent(), and every step is
 * reported to registered observers as a SessionEvent.
 */
package com.renletix.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.renletix.app.App;
import com.renletix.common.DeviceCaps;
import com.renletix.common.Environment;
import com.renletix.common.KeyValue;
import com.renletix.common.Sorter;
import com.renletix.common.Timer;
import com.renletix.common.TimerObserver;
import com.renletix.common.Util;
import com.renletix.common.xml.objectmodel.Node;
import com.renletix.common.xml.objectmodel.TreeBuilder;
import com.renletix.hbusiness.ActivityBase;
import com.renletix.hbusiness.R;
import com.renletix.log.Logger;
import com.renletix.ui.TabPageBinder;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.security.auth.x500.X500Principal;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements TimerObserver so the two idle timers call back into onTick, and Runnable so the
 * worker thread's body is run().
 */
public class Session implements TimerObserver, Runnable
{
	// State
	public static final int STATE_PREINIT = -1;
	/**
	 * _state starts at STATE_PREINIT. routeEvent sets STATE_INIT around init() and STATE_BUSY
	 * around processEvents(), and sets STATE_IDLE after each. raiseEvents() sends only while the
	 * state is STATE_IDLE.
	 */
	public static final int STATE_INIT = 0;
	public static final int STATE_IDLE = 1;
	public static final int STATE_BUSY = 2;
	/**
	 * Values written to appInitStage to record how far the last request got: get() sets
	 * FIRST_CONNECT_STAGE; post() sets REDIRECT_STAGE on entry, SERVER_RESPOND_STAGE after a 200
	 * status and FORM_BUILDING_STAGE once the body is read.
	 */
	public static final int FIRST_CONNECT_STAGE = 1;
    public static final int REDIRECT_STAGE = 2;
    public static final int SERVER_RESPOND_STAGE = 3;
    public static final int FORM_BUILDING_STAGE = 4;	    

    
	/**
	 * Possible values of TypeMessage; createRequestEventXML writes the chosen one as the TP
	 * attribute of the IMCM element.
	 */
	public static final String TP_MESSAGE_LOCATION = "Location";
	public static final String TP_MESSAGE_SELECTION = "Selection";
	public static final String TP_MESSAGE_BENEFITS = "BenefitFilter";
	
	/**
	 * One-shot flag: createRequestEventXML appends the IMCM element only when this is true and
	 * MessageToServer is non-null, then resets the flag to false and leaves MessageToServer as it
	 * is.
	 */
	public static boolean isSendMessageToServer = false;	
	public static String TypeMessage = TP_MESSAGE_LOCATION;
	public static String MessageToServer = null;
	/**
	 * LAUNCH_PARAMETER is sent as USERLOGINDATA in the init POST. LAUNCH_PARAMETER_BALANCER is a
	 * ';'-separated cookie string that init() uses to seed _sessionCookie, after dropping the
	 * server session-id cookie from it.
	 */
	public static String LAUNCH_PARAMETER = null;
	public static String LAUNCH_PARAMETER_BALANCER = null;
	/**
	 * Static, so it reports the stage of the most recent request on any Session instance.
	 */
	public static int appInitStage = 0;
		
	public static boolean isShowProgress = true;
	

	/**
	 * Singleton reference: getInstance() creates it lazily and destroyInstance() clears it after
	 * cleanup().
	 */
	private static Session _this = null;
	/**
	 * Static count of get() calls. get() checks it before incrementing, so calls made at counts 0
	 * through 5 go ahead and the seventh call returns false at once. cleanup() resets it to 0.
	 */
	private static int CountRequests = 0;
	
	static int fileId = 0;
	/**
	 * Recomputed by processEvents for every Content response: true when the parsed response has no
	 * WC:TP children, false otherwise.
	 */
	private static boolean formBeingUpdated=false;
	
	/**
	 * When true, post() echoes the whole response text to standard output character by character.
	 */
	private boolean isPrintXML=false;
	
	/**
	 * Wraps a String so Sorter can order the Hashtable keys in paramsToString. compareTo uses
	 * String.compareTo, so keys are ordered by UTF-16 code unit; for example "SW" sorts before
	 * "a".
	 */
	static class ComparableString implements com.renletix.common.Comparable
	{
		private String _data = "";

		public ComparableString(String data)
		{
			_data = data;
		}

		public int compareTo(Object o)
		{
			return _data.compareTo(((ComparableString) o).getData());
		}

		public String getData()
		{
			return _data;
		}
	}

	/**
	 * Guarded by its own monitor. notifyObserver calls every handler while holding that monitor.
	 */
	private final Vector _observers = new Vector();
	/**
	 * _idleLoggedInDetector also serves as the logged-in marker (see isLoggedIn).
	 * _idleClearTextDetector runs only while the user is not logged in.
	 */
	private Timer _idleLoggedInDetector = null;
	private Timer _idleClearTextDetector = null;
	/**
	 * get() and post() keep the live connection and its streams here so that close() can release
	 * them in their finally blocks.
	 */
	private InputStream _inputStream = null;
	private OutputStream _outputStream = null;
	HttpURLConnection conn = null;
	/**
	 * Concatenated Set-Cookie values, each followed by "; ". get() and post() send it as the
	 * cookie header whenever it is non-null.
	 */
	private String _sessionCookie = null;
	/**
	 * Connect and read timeout for get() and post(), in milliseconds; 300000 is five minutes.
	 * getCommand uses its own 60-second timeouts.
	 */
	private int _connTimeout = 300000;
	/**
	 * Loop condition of the retry loop in init(); cleanup() sets it to false, which ends that
	 * loop.
	 */
	boolean isAlive=true;
	/**
	 * When true, the next post() re-reads cookies from the response headers and then clears the
	 * flag. This class only ever sets it to false.
	 */
	boolean postredirect=false;
	/**
	 * Pending QueueElements for the worker thread, guarded by their own monitor. Urgent elements
	 * go to the front.
	 */
	private final Vector _queue = new Vector();
	/**
	 * Created with the object but started only in start(). A Java Thread cannot be started twice.
	 * The last argument asks for a stack of 10,000,000 bytes, which the JVM may treat as a hint.
	 */
	private Thread _worker = new Thread(new ThreadGroup("Session"), this, "Session", 10000000);
	
	
	private int _state = STATE_PREINIT;
	/**
	 * Client events waiting to be sent. Writers lock on getEvents(), and createRequestEventXML
	 * empties the vector once it has serialized it.
	 */
	private final Vector _events = new Vector();
	/**
	 * Entry URL that init() GETs to find the base href.
	 */
	private String _url = "";
	/**
	 * Replaced in start() by the decision of decideIfToUseCa, and sent to the server as the ISCA
	 * init parameter.
	 */
	private boolean _isCa = true;
	/**
	 * Base href read from the entry page. Endpoints are built as _host + name + "." + _app + _ext,
	 * for example _host + "Init.main.wgx".
	 */
	private String _host = "";
	private String _app = "";
	/**
	 * Extension that replaces ".wgx" in resource names. init() sets it to ".wgx", so that
	 * replacement leaves names as they are.
	 */
	private String _ext = "";
	private DeviceCaps _device = null;
	/**
	 * Incremented once per handleResponse call, so observers can tell successive responses apart.
	 */
	private int _responseId = 0;
	/**
	 * Maps component id strings to ComponentStates. Because it is a WeakHashMap, an entry can drop
	 * out once nothing else holds its key string.
	 */
	private WeakHashMap _components = new WeakHashMap();
	private boolean _isRTLSession = false;
	/**
	 * LR attribute of the last R root element, sent back as the LR attribute of the next ES
	 * request.
	 */
	private String _lastRenderId = "";
	private String _focusedControlId = null;
	/**
	 * Top-level form, created or replaced by handleResponse when a depth-1 WG:F element arrives.
	 */
	private FormState _formState = null;
	private FormStateCollection _forms = null;
	/**
	 * Gathers an ElementState for each IM element found inside a depth-1 CMDS section, across
	 * responses.
	 */
	private Vector _invocationMethods = new Vector();
	private boolean _isSuspended = false;
	private boolean _isOnBeforeRaiseEvents = false;
	private boolean _isEventRaising = false;
	private boolean _raiseEventsIsScheduled = false;
	/**
	 * Organisation of the issuer and common name of the subject of the server certificate,
	 * recorded by an HTTPS get(). init() sends them once and then sets this field to null.
	 */
	private Hashtable<String,String> _sslHeaders = null;
	/**
	 * 1 when the device is taller than it is wide, otherwise 2. This coding differs from the
	 * ORIENTATION parameter, which uses "0" and "1".
	 */
	private int startOrientation = 0;
	/**
	 * Traversal stacks used by handleResponse. Components are pushed onto both pairs and plain
	 * elements only onto the element pair, so the component stacks never hold more entries than
	 * the element stacks.
	 */
	Stack componentPath = new Stack();
	Stack componentDepth = new Stack();
	Stack elementPath = new Stack();
	Stack elementDepth = new Stack();
	/**
	 * ControlStates created during the current handleResponse call; cleared at the start of each
	 * call.
	 */
	Vector addedControls = new Vector(512);
	/**
	 * Preorder list of NodeContainers for the current response, filled by docToList.
	 */
	Vector nodes = new Vector();
	
	/**
	 * Replaces the default socket factory for every later HttpsURLConnection in the process.
	 * init() calls it only when the ssl_fix string resource parses as true. Failures are printed
	 * and the previous factory stays in place.
	 */
	public  static void setSSLConnection() {
		try {
		                        // Create a TLS context that validates certificate chains with the platform trust managers
		                        SSLContext context = SSLContext.getInstance("TLS");
		                        // The empty KeyManager array means no client certificate is
		                        // offered during the handshake.
		                        context.init(new KeyManager[0], null, new SecureRandom());

		                        // Install the TLS socket factory
		                        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		                } catch (Exception e) {
		                        e.printStackTrace();
		                }	
	}
	
	/**
	 * Private constructor: instances come only from getInstance().
	 */
	private Session()
	{   isAlive=true;
	}

	 public String getSessionCookie() {
			return _sessionCookie;
	 }
	 public void setConnTimeout(int connTimeout) { _connTimeout=connTimeout;}
	 
	/**
	 * Creates the instance on first use and returns the same object until destroyInstance() clears
	 * it.
	 */
	public static Session getInstance()
	{
		if (_this == null)
		{ 
			
			_this = new Session();
		}
		return _this;
	}

	/**
	 * Runs cleanup() (timers, connection, cookie, request counter) before dropping the reference,
	 * so the next getInstance() builds a fresh Session with an unstarted worker.
	 */
	public static void destroyInstance()
	{
		if (_this != null)
		{ 
			
			_this.cleanup();
			_this = null;
		}
	}

	/**
	 * Ignores an observer that is already registered. After an add, it broadcasts the new count to
	 * all observers, including the one just added, while still holding the lock.
	 */
	public void addObserver(SessionObserver o)
	{
		synchronized (_observers)
		{
			if (!_observers.contains(o))
			{ 
				
				_observers.addElement(o);
				notifyObserver(new SessionEvent(this, SessionEvent.TYPE_OBSERVERS_COUNT_CHANGED, new Integer(_observers.size())));
			}
		}
	}

	/**
	 * Broadcasts the new observer count only when the observer was actually registered.
	 */
	public void removeObserver(SessionObserver o)
	{
		synchronized (_observers)
		{
			if (_observers.removeElement(o))
			{ 
				
				notifyObserver(new SessionEvent(this, SessionEvent.TYPE_OBSERVERS_COUNT_CHANGED, new Integer(_observers.size())));
			}
		}
	}

	public FormState getFormState()
	{
		return _formState;
	}

	public int getQueueSize()
	{
		synchronized (_queue)
		{
			
			return _queue.size();
		}
	}

	public int getState()
	{
		return _state;
	}

	public String getFocusedControlId()
	{
		return _focusedControlId;
	}

	/**
	 * Maps ".wgx" to _ext and prefixes _host without URL-encoding, unlike getResourceUri; for
	 * example "a.wgx" becomes _host + "a" + _ext.
	 */
	public String getURL(String resource)
	{
		String s = Util.replace(resource, ".wgx", _ext);
		return _host + s;
	}

	public String getBaseURL() {
		int idxUrlEnd = _host.indexOf("/Route");
		return _host.substring(0, idxUrlEnd) ;
		
	}
	
	/**
	 * Builds a URL-encoded query string with the keys in sorted order, so the same table always
	 * yields the same string. Example: {SW=480, BH=800} becomes "BH=800&SW=480".
	 */
	private String paramsToString(Hashtable params)
	{
		StringBuffer sb = new StringBuffer();
		Vector keys = new Vector();
		String key = null;
		String value = null;
		Enumeration en = params.keys();
		while (en.hasMoreElements())
		{
			keys.addElement(new ComparableString((String) en.nextElement()));
		}
		Sorter.sort(keys);
		for (int i = 0; i < keys.size(); i++)
		{
			key = ((ComparableString) keys.elementAt(i)).getData();
			value = (String) params.get(key);
			if (value != null)
			{
				
				sb.append(Util.urlEncoder(key));
				sb.append("=");
				sb.append(Util.urlEncoder(value));
				sb.append("&");
			}
		}
		// Strips the '&' left after the last pair. An empty table yields "".
		if ((sb.length() > 0) && (sb.charAt(sb.length() - 1) == '&'))
		{ 
			
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	/**
	 * POSTs form-encoded data and returns true only for a 200 status whose body was read fully
	 * into response. Other statuses return false and leave response as it was. On an exception,
	 * the message is appended instead (the text "null" when the message is null).
	 */
	private boolean post(String host, String path, String data, StringBuffer response)
	{
		try
		{
			appInitStage = REDIRECT_STAGE;
			if (Logger.isDebug) System.out.println("post >>>");
			byte[] bin;
			String url = host;
			if (!Util.isNullOrEmpty(path))
			{
				url += path;
			}
			if (data != null)
			{
				// With a null data argument, no body is written.
				bin = data.getBytes("UTF-8");
			}
			else
			{
				bin = null;
			}
			
			Log.d("IMPERVA", "METHOD = POST, URL = " + url);
			conn = (HttpURLConnection) new URL(url).openConnection();
	                conn.setConnectTimeout(_connTimeout);
	                conn.setReadTimeout(_connTimeout);
			// With doOutput set, HttpURLConnection sends the request as POST once getOutputStream
			// is called below.
			conn.setDoOutput(true);
			
			conn.setRequestProperty("user-agent", Environment.getValue("user-agent", ""));
			conn.setRequestProperty("content-type", "application/x-www-form-urlencoded; charset=utf-8");
			
			if (_sessionCookie != null)
			{
				conn.setRequestProperty("cookie", _sessionCookie);
			}
			if (bin != null)
			{
				_outputStream = conn.getOutputStream();
				_outputStream.write(bin);
				_outputStream.flush();
			}
			
			// getResponseCode sends the request and waits for the status line, within
			// _connTimeout.
			int rc = conn.getResponseCode();
			
			// Re-reads cookies when none are held, when postredirect is set, or when the held
			// string lacks the server session-id cookie. This runs before the status check, so
			// cookies from a redirect response are kept too.
			if (_sessionCookie == null  ||  postredirect || _sessionCookie.indexOf("ASP.NET_SessionId") < 0) {
				     postredirect=false;
					 _sessionCookie = getAllCookiesFromHeader( conn);
			}
			if (Logger.isDebug) System.out.println("_sessionCookie->" + (_sessionCookie != null ? "***" : null));
			
			if (Logger.isDebug) System.out.println("rc1->" + rc);
			if (Logger.isDebug) System.out.println("_state->" + _state);
			if (Logger.isDebug) System.out.println("Location->" + conn.getHeaderField("Location"));
			// A 302 after initialization (_state of STATE_IDLE or STATE_BUSY) returns false here.
			// Any other non-200 status returns false at the next check.
			if (rc == HttpURLConnection.HTTP_MOVED_TEMP && _state >0) {
				return false;
			}
			
			if (rc != HttpURLConnection.HTTP_OK) {
				return false;
			}
			appInitStage = SERVER_RESPOND_STAGE;
			
			// A 200 response gets a second chance to supply the session-id cookie.
			if (_sessionCookie == null || _sessionCookie.indexOf("ASP.NET_SessionId") < 0  ) {
				     _sessionCookie = getAllCookiesFromHeader( conn);
		    }
			
			// The body is gathered as raw bytes and decoded as UTF-8 only once, so a multi-byte
			// character split across two 1024-byte chunks still decodes correctly.
			_inputStream = new BufferedInputStream(conn.getInputStream(), 512);
			
			ByteArrayOutputStream buff = new ByteArrayOutputStream();
			byte[] chunk = new byte[1024];
			int read;
			while ((read = _inputStream.read(chunk, 0, chunk.length)) != -1)
			{
				buff.write(chunk, 0, read);
			}
			response.append(new String(buff.toByteArray(), "UTF-8"));
			appInitStage = FORM_BUILDING_STAGE;
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			response.append(e.getMessage());
		}
		finally
		{
			// close() runs on every path, releasing the stream and connection before the method
			// returns.
			close();
			if (isPrintXML)
			{
			// Debug dump: the flush runs at index 0 and then every 2048 characters.
			char[] responseBytes = new char[response.length()];
			response.getChars(0,response.length(), responseBytes, 0);
				Logger.printOut("Sesson ResponseBytes length---> "+responseBytes.length);
				Logger.printOut("Sesson has Read from stream--->");
				for(int i=0;i<responseBytes.length;i++)
				{
					System.out.print(responseBytes[i]);
					if(i%2048==0) System.out.flush();
				}
				if (Logger.isDebug) System.out.println();
			}
			
			Logger.printOut("Session.Post() <<<");
		}
		
		return false;
	}

	/**
	 * Scans only header indexes 0 to 14, so a Set-Cookie header after the fifteenth header is not
	 * collected. Values are kept whole, attributes included; for example "a=1; Path=/" and "b=2"
	 * give "a=1; Path=/; b=2; ". Returns "" when there is no Set-Cookie.
	 */
	private String getAllCookiesFromHeader(HttpURLConnection http_conect){
		 String key = null;
		 StringBuffer tmpCookies = new StringBuffer();
		 for (int i = 0; i < 15; i++) {
		 try {
			key = http_conect.getHeaderFieldKey(i);
			if(key != null){
				if (Logger.isDebug) System.out.println( key + " : " + (key.equalsIgnoreCase("set-cookie") ? "***" : http_conect.getHeaderField(i)));
				if(key.equalsIgnoreCase("set-cookie")){
					tmpCookies.append(http_conect.getHeaderField(i));
					tmpCookies.append("; ");
				}
			}
		  }catch(Exception e) {
			    e.printStackTrace(); 
		        break;
		  } 
		}
		 return tmpCookies.toString();
	}
	
	/**
	 * GETs host + path, with params appended as a sorted query string, and reads the body as UTF-8
	 * into response. Returns false when the request limit is reached or the request fails. Unlike
	 * post(), it sends a fixed user-agent string.
	 */
	private boolean get(String host, String path, Hashtable params, StringBuffer response)
	{
		try
		{
			String url = host;
			// Static limit shared by all calls; see CountRequests.
			if(CountRequests>5) return false;
			CountRequests++;
			if (!Util.isNullOrEmpty(path))
			{
				url += path;
			}
			
			String data = "";
			if (params != null)
			{
				data = paramsToString(params);
			}
			if (!Util.isNullOrEmpty(data))
			{ 
				
				url += "?" + data;
			}
			
			appInitStage = FIRST_CONNECT_STAGE;
			
			Log.d("IMPERVA", "METHOD = GET, URL = " + url);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(_connTimeout);
                        conn.setReadTimeout(_connTimeout);
			conn.setRequestProperty("user-agent", "Mozilla/5.0 (Windows; U; Windows NT 5.2; en-US; rv:1.9.0.16) Gecko/2009120208 Firefox/3.0.16 (.NET CLR 3.5.30729)");
			
			if (_sessionCookie != null)
			{
				conn.setRequestProperty("cookie", _sessionCookie);
			}
			if (Logger.isDebug) System.out.println("CountRequests->" + CountRequests);
			if (Logger.isDebug) System.out.println("_sessionCookie->" + (_sessionCookie != null ? "***" : null));
			
			
			// getInputStream sends the request. HttpURLConnection throws here for error statuses,
			// and this branch then returns false without adding any text to response.
			try {
				_inputStream = new BufferedInputStream(conn.getInputStream(), 512);
			} catch (Exception err) {
				err.printStackTrace();
				return false;
			}
			
			// read issuer and subject of the first server certificate
			if (conn instanceof HttpsURLConnection) {
				if (Logger.isDebug) System.out.println("HttpsURLConnection->");
				try {
					final HttpsURLConnection ssl = (HttpsURLConnection) conn;
					final Certificate[] certs = ssl.getServerCertificates();
					for (int i = 0; i < certs.length; i++) {
						final X509Certificate cert = (X509Certificate) certs[i];
						_sslHeaders = new Hashtable();
						Hashtable<String,String> issuer = parseX500Principal(cert.getIssuerX500Principal());
						if (Logger.isDebug) System.out.println("issuer->" + issuer);
						if (issuer.containsKey("o")) { _sslHeaders.put("issuer",issuer.get("o")); }
						Hashtable<String,String> subject = parseX500Principal(cert.getSubjectX500Principal());
						if(subject.containsKey("cn")){_sslHeaders.put("subject",subject.get("cn"));}
						break;
					}
				} catch (Exception e) { e.printStackTrace();}

			}
			
			ByteArrayOutputStream buff = new ByteArrayOutputStream();
			byte[] chunk = new byte[1024];
			int read;
			while ((read = _inputStream.read(chunk, 0, chunk.length)) != -1)
			{
				buff.write(chunk, 0, read);
			}
			response.append(new String(buff.toByteArray(), "UTF-8"));
			// Cookies are taken only while no session-id cookie is held, so an established session
			// keeps its cookie string.
			if (_sessionCookie == null  || _sessionCookie.indexOf("ASP.NET_SessionId") < 0 ) {
				_sessionCookie = getAllCookiesFromHeader( conn);
			}
			
			if (Logger.isDebug) System.out.println("get()->"+ response.toString());
			return true;
		}
		catch (Exception e)
		{
			// The exception message is appended so that init() can report it in TYPE_INIT_FAILED.
			response.append(e.getMessage());
		}
		finally
		{
			close();
			if (Logger.isDebug) System.out.println("get <<<");
		}
		return false;
	}

	/**
	 * Reads the JSON at url, shaped as CAConfig.oss[].apps[], and decides the CA flag. A matching
	 * Android/businessApp entry stores its isCADefault and returns its isCA. An Android entry
	 * without that app returns false and stores nothing. A response with no Android entry stores
	 * false and returns false. An empty response or any parse error, including a missing CAConfig,
	 * returns the stored isCADefault.
	 */
	public boolean decideIfToUseCa(String url)
	{
		boolean useCa = false;
		String JsonStr = getCommand(url);
		if(Util.isNullOrEmpty(JsonStr)) {
			useCa = getSharedPreferencesValue("isCADefault");
		} else {
			if (Logger.isDebug) System.out.print("robin JsonStr ="+ JsonStr);
			try {
				JSONObject MobileProps = new JSONObject(JsonStr);
				if (Logger.isDebug) System.out.print("robin JsonStr ="+ MobileProps.toString());
				JSONObject caConfig = MobileProps.optJSONObject("CAConfig");
				JSONArray osArr = caConfig.getJSONArray("oss");
				
				for(int i = 0; i < osArr.length(); i++) {
					JSONObject androidJson = osArr.optJSONObject(i);
					String osName = androidJson.optString("osName");
					if(osName.equals("Android")) {
						JSONArray appsArr = androidJson.getJSONArray("apps");
						for(int j = 0; j < appsArr.length(); j++) {
							JSONObject appJson = appsArr.optJSONObject(j);
							String appName = appJson.optString("appName");
							if(appName.equals("businessApp")) {
								setSharedPreferencesValue("isCADefault", appJson.optBoolean("isCADefault"));
								return appJson.optBoolean("isCA");
							}
						}
						return useCa;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return getSharedPreferencesValue("isCADefault");
			}
			setSharedPreferencesValue("isCADefault",false);
		}
		return useCa;
	}
	
	
	/**
	 * commit() writes synchronously to the default preferences of the ActivityBase instance's
	 * application context.
	 */
	public static void setSharedPreferencesValue(String key, Boolean value) {
		 SharedPreferences pref =  PreferenceManager.getDefaultSharedPreferences(ActivityBase.getInstance().getApplicationContext());
		 SharedPreferences.Editor editor = pref.edit();
		 editor.putBoolean(key, value.booleanValue());
		 editor.commit();
	}
	/**
	 * Returns false when the key is missing or any exception occurs, for example when ActivityBase
	 * has no instance yet.
	 */
	public static boolean getSharedPreferencesValue(String key) {
		boolean value = false;
		try {
			SharedPreferences pref =  PreferenceManager.getDefaultSharedPreferences(ActivityBase.getInstance().getApplicationContext());
			 value =pref.getBoolean(key, false); 
		} catch(Exception ex) { ex.printStackTrace();}
		return value;
	}

	/**
	 * Plain GET with 60-second connect and read timeouts that returns the body decoded as UTF-8,
	 * or null on any failure. It does not use the session cookie or the request counter.
	 */
	public static String getCommand(String urlString) {
		String  result = null;
		
		try {
			Log.d("IMPERVA", "METHOD = GET, URL = " + urlString);
			URL url = new URL(urlString);
			HttpURLConnection conn =  (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(60000);
	        conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream buff = new ByteArrayOutputStream();
			byte[] chunk = new byte[256];
			int read;
			while ((read = is.read(chunk, 0, chunk.length)) != -1)
			{
				buff.write(chunk, 0, read);
			}
			result = new String(buff.toByteArray(), "UTF-8");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
				
		return result;
	}
	
	/**
	 * Off the worker, only queues TYPE_INIT at the front of the queue. The worker's routeEvent
	 * then calls init() again on its own thread, which takes the else branch and does the
	 * handshake: GET the entry page, POST device data, build the first form.
	 */
	public void init()
	{
        
		if (!Thread.currentThread().equals(_worker))
		{
			scheduleEventExecution(new QueueElement(this, QueueElement.TYPE_INIT), true);
		}
		else
		{  
			// Carries over every cookie piece except the session id. Pieces keep the spaces left
			// by splitting on ';', so "a=1; b=2" becomes "a=1;  b=2; ".
			if(LAUNCH_PARAMETER_BALANCER!=null){
				String[] prevAppCookies=LAUNCH_PARAMETER_BALANCER.split(";");
				StringBuffer tmp=new StringBuffer();
				for(int i=0;i<prevAppCookies.length;i++){
				if(!prevAppCookies[i].contains("ASP.NET_SessionId")) {
					tmp.append(prevAppCookies[i]).append("; ");
				}
				}
				if(tmp.length()>0) _sessionCookie=tmp.toString();
			}
			try
			{
				
				notifyObserver(new SessionEvent(this, SessionEvent.TYPE_INIT_STARTED));
				
				// Boolean.parseBoolean accepts only "true", ignoring case; any other text leaves
				// the default socket factory untouched.
				if (Boolean.parseBoolean(ActivityBase.getInstance().getString(R.string.ssl_fix))) {
					setSSLConnection();
				}

				// Repeats only when handleResponse returns -1 (a root other than R) and isAlive is
				// still true; every failure path leaves through a return.
				do {
					
				StringBuffer response = new StringBuffer();
				
				// A failed GET ends init only once more than one GET has been counted. On the
				// first attempt, the code goes on to parse whatever text response holds.
				if (! get(_url, null, null, response)) {
					if (CountRequests>1)
					{
						  notifyObserver(new SessionEvent(this, SessionEvent.TYPE_INIT_FAILED, response.toString()));
						 return; 
					}
				}  
				try {
					int idxUrlBegin = response.toString().indexOf("<base href=");
					_host = response.toString().substring(idxUrlBegin + 11);
					int idxUrlEnd = _host.indexOf("/>") - 1;
					_host = _host.substring(1, idxUrlEnd);
					_app = "main";
					_ext = ".wgx";
					if (Util.isNullOrEmpty(_host))
					{
						 notifyObserver(new SessionEvent(this, SessionEvent.TYPE_INIT_FAILED, "invalid server response"));
						 return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					 notifyObserver(new SessionEvent(this, SessionEvent.TYPE_INIT_FAILED, "invalid server response"));
					 return;
				}

				if (Logger.isDebug) System.out.println("init host: " + _host);
				if (Logger.isDebug) System.out.println("init app: " + _app);
				if (Logger.isDebug) System.out.println("init ext: " + _ext);

				// _device must already be set, which start() does before init can run.
				if (Logger.isDebug) System.out.println("in Session: width=" + _device.getWidth() + "; height=" + _device.getHeight() 
						+ "; notificationBarHeight=" + _device.getNotificationBarHeight());
				
				Hashtable params = new Hashtable();
				params.put("SAH", String.valueOf(_device.getHeight()));
				params.put("SAW", String.valueOf(_device.getWidth()));
				params.put("SH", String.valueOf(_device.getHeight()));
				params.put("SW", String.valueOf(_device.getWidth()));
				params.put("SCD", "32");
				params.put("BH", String.valueOf(_device.getHeight()));
				params.put("BW", String.valueOf(_device.getWidth()));
				params.put("PLATFORM", _device.getPlatform());
				params.put("PH", String.valueOf(_device.getNotificationBarHeight()));
				// Uses the device serial when there is one; otherwise it uses the hash from
				// getAlternateUDID, and omits SERIAL when that hash is null.
				if (_device.getSerial() != null) {
					params.put("SERIAL", _device.getSerial());
				} else {
					String alternateUdid = getAlternateUDID();
					if (Logger.isDebug) System.out.println("no IMEI found... Alternate UDID(WIFI mac address):"+alternateUdid);
					if (alternateUdid != null) {
						params.put("SERIAL", alternateUdid);
					}
				}
				if (_device.getVersion() != null) {
					params.put("VERSION", String.valueOf(_device.getVersion()));
				}
				params.put("ORIENTATION", (_device.getHeight() > _device.getWidth()) ? "0" : "1"); // 0 = portait / 1 = landscape
				params.put("CUR_VER", Environment.getValue("MVersion", "1"));

				if ( App.USER_SETTINGS != null) params.put("USERPREF", App.USER_SETTINGS);//user pref.
				// Example: with a height of 800 and a width of 480, ORIENTATION is "0" and
				// startOrientation is 1.
				startOrientation = _device.getHeight() > _device.getWidth() ? 1 : 2;
				// The certificate fields go out only with the first init POST after an HTTPS
				// get(), because the table is cleared here.
				if (_sslHeaders != null) {
					params.put("SSLSITE",_sslHeaders.get("subject"));
					params.put("SSLPROVIDER",_sslHeaders.get("issuer"));
					_sslHeaders = null;
				}  
				
				if (LAUNCH_PARAMETER != null)
				{
					params.put("USERLOGINDATA", LAUNCH_PARAMETER);
				}
				params.put("TYME",String.valueOf(System.currentTimeMillis()));
				params.put("OSVER",Util.getAndroidVersionSdkInt());
				params.put("DPI",String.valueOf(App.DPI));
				params.put("ISCA",String.valueOf(_isCa));
				
				// Util.addAndroidDeviceData may return a different table, so the result replaces
				// params.
				params = Util.addAndroidDeviceData(params);
				
				StringBuffer initResponse = new StringBuffer();
				// On failure, retries the Init POST once, and only when the response text equals
				// "found" ignoring case. Any other text is reported through TYPE_INIT_FAILED.
				if (!post(_host + "Init." + _app + _ext, null, paramsToString(params), initResponse))
				{
					if (!initResponse.toString().equalsIgnoreCase("found"))
						 {notifyObserver(new SessionEvent(this, SessionEvent.TYPE_INIT_FAILED, initResponse.toString()));
						 return;
					}
					else {
						if ( !post(_host + "Init." + _app + _ext, null, paramsToString(params), initResponse))
						{
							 notifyObserver(new SessionEvent(this, SessionEvent.TYPE_INIT_FAILED, initResponse.toString()));
							return;
						}
					}
				}
				if (Logger.isDebug) System.out.println("kim:::init(Finish handShake ==> now build tree:)");
				
				// TreeBuilder reads from a Reader, so the response string is re-encoded to UTF-8
				// bytes and read back through a UTF-8 InputStreamReader.
				Node doc = new TreeBuilder().createTree(new InputStreamReader(new ByteArrayInputStream(initResponse.toString().getBytes("UTF-8")), "UTF-8"), false);
				// -1 means the root was not R, for example RE, and makes the do-while start the
				// handshake again.
				int interval = handleResponse(doc, true);
				System.out.println("_components size(1)->" + _components.size());
				 if (-1 != interval)
				{
						notifyObserver(new SessionEvent(this, SessionEvent.TYPE_INIT_COMPLETED));
					break;
				}
				} while (isAlive);
			}
			catch (Exception e)
			{  
				
				e.printStackTrace();
				 notifyObserver(new SessionEvent(this, SessionEvent.TYPE_INIT_FAILED, e.toString()));
			}
			
			// Asks the VM to collect garbage after init; the VM may ignore the request.
			System.gc();
			Runtime.getRuntime().gc();
		}
	}
	
	/**
	 * Builds a fallback device id as the MD5 of fixed strings combined with the Wi-Fi MAC address,
	 * formatted as 32 uppercase hex characters. Any failure, such as a missing Wi-Fi service,
	 * yields null.
	 */
	private String getAlternateUDID() {
		String m_szUniqueID = new String();
		try
		{
			final String m_szBTMAC = "111";
			
			final String m_szAndroidID = "777";
			
			// Get the Hardware IDs through the WifiManager
			WifiManager wm = (WifiManager) ActivityBase.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			final String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
			
			MessageDigest m = null;
			final String m_szImei = "88";
			 final String m_szDevIDShort = "35";
			
			// Create a ID, add various ids, so we get always the same unare ID
			final String m_szLongID = m_szImei + m_szDevIDShort + m_szAndroidID + m_szWLANMAC + m_szBTMAC;
			
			try
			{
				m = MessageDigest.getInstance("MD5");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
			// get md5 bytes
			final byte p_md5Data[] = m.digest();
			// create a hex String
			
			for (int i = 0; i < p_md5Data.length; i++)
			{
				// Masking with 0xFF turns the signed byte into 0 to 255, so 0x0A becomes "0a",
				// padded below, and "0A" after upper-casing.
				final int b = (0xFF & p_md5Data[i]);
				// if it is a single digit, make sure it have 0 in front (proper padding)
				if (b <= 0xF)
				{
					m_szUniqueID += "0";
				}
				// add number to String
				m_szUniqueID += Integer.toHexString(b);
				
			}
			// set the hex String in upper case
			m_szUniqueID = m_szUniqueID.toUpperCase();
		}
		catch (Exception ee)
		{
			ee.printStackTrace();
			m_szUniqueID = null;
		}
		
		return m_szUniqueID;
	}

	public int getStartOrientation() {
		return startOrientation;
	}

	/**
	 * Closes each resource in its own try, so one failing close does not stop the others from
	 * running.
	 */
	private void close()
	{
		try
		{
			if (_inputStream != null)
			{
				_inputStream.close();
			}
		}
		catch (Exception ee)
		{
		}
		
		try
		{
			if (_outputStream != null)
			{
				_outputStream.close();
			}
		}
		catch (Exception ee)
		{
		}
		
		try
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
		catch (Exception ee)
		{
		}
		_outputStream = null;
		conn = null;
		
		// Asks the VM to run pending finalizers and collect garbage; the VM may ignore these
		// requests.
		System.runFinalization();
		System.gc();
		Runtime.getRuntime().gc();
	}

	public static boolean isFormBeingUpdated() {
		return formBeingUpdated;
	}
	
	/**
	 * Sends the queued events and merges the reply. When the app has been paused longer than
	 * idle_loggedin_duration (default 300000 ms), it reports TYPE_SESSION_TIMEOUT and sends
	 * nothing; for example, 360000 ms paused is over that limit. Off the worker, it queues the
	 * call at the front, passing the same events Vector rather than a copy.
	 */
	private void processEvents(String eventQueueId, Vector events)
	{
		if(ActivityBase.pausedTime>0 && (System.currentTimeMillis()-ActivityBase.pausedTime)>Environment.getValue("idle_loggedin_duration", 300000))
            notifyObserver(new SessionEvent(this, SessionEvent.TYPE_SESSION_TIMEOUT, "timeout"));
		else {
		
		   boolean isProgressShown = false;
		   InputStream is = null;
		if (!Thread.currentThread().equals(_worker))
		{
			notifyObserver(new SessionEvent(this, SessionEvent.TYPE_REQUEST_SCHEDULED));
			scheduleEventExecution(new QueueElement(this, QueueElement.TYPE_PROCESS_EVENTS, new KeyValue(eventQueueId, events)), true);
		}
		else
		{
			try
			{ 
				if (Logger.isDebug) System.out.println("freeMemory(1)->"+Runtime.getRuntime().freeMemory());
				// first, lock all user input
				ActivityBase.setLoading(true);
			
				notifyObserver(new SessionEvent(this, SessionEvent.TYPE_REQUEST_STARTED));

				StringBuffer response = new StringBuffer();
				
				
				// INITIATE POST AND RECIEVE INPUT STREAM
				if (!post(_host + "Content." + _app + _ext, null, createRequestEventXML(events, eventQueueId), response))
				{
					
					notifyObserver(new SessionEvent(this, SessionEvent.TYPE_REQUEST_FAILED, "network error"));
					return;
				}
				
				
				
				/* PARSE AND PROCESS RESPONSE */
				Node doc = new TreeBuilder().createTree(new InputStreamReader(new ByteArrayInputStream(response.toString().getBytes("UTF-8")), "UTF-8"),false);
				//if page doesn't have tab conrols - form is under handing
				Vector tabContainers = doc.getChildrenByName("WC:TP");
				if(tabContainers.size()==0){
					formBeingUpdated=true;
					
				}
				else{
					formBeingUpdated=false;
					
				}

				// update=false marks a Content response, as opposed to the first form built by
				// init().
				handleResponse(doc, false);
				notifyObserver(new SessionEvent(this, SessionEvent.TYPE_REQUEST_COMPLETED));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				notifyObserver(new SessionEvent(this, SessionEvent.TYPE_REQUEST_FAILED, e.toString()));
				
			}
			finally
			{
				if (isProgressShown) {
					try {is.close();} catch (IOException ee) {}
				}
				ActivityBase.setLoading(false);
				// Clears the flag that raiseEvents set before this request.
				_isSuspended = false;
				
				
				System.gc();
				Runtime.getRuntime().gc();
			}
		}
		if (Logger.isDebug) System.out.println("freeMemory(1)->"+Runtime.getRuntime().freeMemory());
		}
	}

	/**
	 * Serializes events as <ES LR=…><E SR=… TP=… …/>…</ES>. A source with '_' is split, and only
	 * its first two parts are used; for example "12_5" gives SR=12 and MM=5, matching the ids that
	 * getComponentId joins with '_'. Each event property becomes an attribute of its E element.
	 */
	private String createRequestEventXML(Vector objEventQueue, String strEventQueueId)
	{
		StringBuffer doc = new StringBuffer();
		doc.append("<?xml version='1.0' encoding='UTF-8'?>");
		doc.append(com.renletix.common.xml.Util.startTag("ES", false));
		doc.append(com.renletix.common.xml.Util.attribute("LR", strEventQueueId));
		doc.append(">");
		
		Enumeration en = objEventQueue.elements();
		while (en.hasMoreElements())
		{
			Event objEvent = (Event) en.nextElement();
			doc.append(com.renletix.common.xml.Util.startTag("E", false));
			if (objEvent.getSource().indexOf("_") >= 0)
			{
				String[] arrSource = Util.split(objEvent.getSource(), "_");
				doc.append(com.renletix.common.xml.Util.attribute("SR", arrSource[0]));
				doc.append(com.renletix.common.xml.Util.attribute("MM", arrSource[1]));
			}
			else
			{
				doc.append(com.renletix.common.xml.Util.attribute("SR", objEvent.getSource()));
			}
			doc.append(com.renletix.common.xml.Util.attribute("TP", objEvent.getType()));
			{
				Enumeration enp = objEvent.getProperties();
				while (enp.hasMoreElements())
				
				{
					String prop = (String) enp.nextElement();
					doc.append(com.renletix.common.xml.Util.attribute(prop, objEvent.getProperty(prop)));
				}
			}
			doc.append("/");
			doc.append(">");
		}
		// Empties the caller's vector; from processEvents, that vector is _events itself.
		objEventQueue.removeAllElements();
		
		if(isSendMessageToServer && MessageToServer!=null) {
		  isSendMessageToServer=false;		
		  doc.append("<IMCM TP=\"").append(TypeMessage).append("\" PAYLOAD=\"").append(MessageToServer).append("\" />");
		}
		
		doc.append(com.renletix.common.xml.Util.endTag("ES"));
		return doc.toString();
	}
	
	/**
	 * Flattens the tree in preorder, giving the root depth 0 and each child its parent's depth +
	 * 1. Recursion is as deep as the tree.
	 */
	private void docToList(Node node, int depth, Vector list)
	{
		list.addElement(new NodeContainer(node, depth));
		Vector children = node.getChildren();
		if (children == null || children.size() == 0)
		{
			return;
		}
		else
		{
			Enumeration en = children.elements();
			while (en.hasMoreElements())
			{
				Node c = (Node) en.nextElement();
				docToList(c, depth + 1, list);
			}
		}
	}

	/**
	 * Merges one parsed response into the state tree. It returns the root R's TM value (default
	 * 120000) and returns -1 at once for RE or any other root. An Er root throws with its MS text.
	 * Components are looked up by id and either updated or created and registered; plain elements
	 * are attached under the nearest pushed ancestor.
	 */
	public int handleResponse(Node doc, boolean update) throws Exception
	{
		// increase reconnect timer
		startIdleLoggedInDetector(Environment.getValue("idle_loggedin_duration", 500000));
		
		// When the document's string form contains "LV" after its first character, it empties the
		// children of every registered LV component before they are rebuilt.
		if ( doc!=null)
		if ( doc.toString().indexOf("LV")>0) {
			Enumeration en = getComponents();
			while (en.hasMoreElements()) {
				ComponentState state = (ComponentState) en.nextElement();
				if ("LV".equalsIgnoreCase(state.getName())) {
					state.getComponents().removeAllElements();
				}
			}
		}
		
		int timer = 120000;
		int orderTracker = 0;

		_responseId++;
		
		NodeContainer node;
		ComponentState parentComponentState, currentComponentState;
		ElementState parentElementState, elementState;
		ControlState controlState;
		FormState formState;
		
		String strComponentId;
		
		boolean clientInvocationMode = false;
		// The traversal fields are shared, so each call starts from empty stacks and lists.
		componentPath.removeAllElements();
		componentDepth.removeAllElements();
		elementPath.removeAllElements();
		elementDepth.removeAllElements();
		addedControls.removeAllElements();//for current forms
		// Stays true until a depth-1 WG:F element appears; only then are the form and the form
		// collection committed at the end.
		boolean is_termination = true;//there is no form in the response
		nodes.removeAllElements();
		if (Logger.isDebug) System.out.println("freeMemory(56)->"+Runtime.getRuntime().freeMemory());
		docToList(doc, 0, nodes);
		
		Enumeration en = nodes.elements();
		while (en.hasMoreElements())
		{
			node = (NodeContainer) en.nextElement();
			
			/* PROCESS ELEMENT */
			
			// increase order tracker count
			orderTracker++;
			if (node.getDepth() == 0)
			{
				if (isElement(node, "R"))
				{
					_lastRenderId = node.getData().getAttribute("LR");
					String t = node.getData().getAttribute("TM");
					// A TM value that is not a number throws NumberFormatException out of this
					// method.
					if(!Util.isNullOrEmpty(t)) timer=Integer.parseInt(t);
					// Text direction is read only while no form exists, so it is fixed by the
					// first response.
					if (_formState == null)
					{ 
						_isRTLSession = (node.getData().getAttribute("Dir") != null) && node.getData().getAttribute("Dir").equalsIgnoreCase("RTL");
					}
					continue;
				}
				else if (isElement(node, "Er"))
				{ 
					throw new Exception(node.getData().getAttribute("MS"));
				}
				else if (isElement(node, "RE"))
				{ 
					timer = -1;
				}
				else { timer=-1; }
			
				// Any root other than R ends processing at once; the rest of the tree is skipped.
				return timer;
			}
			
			
			// when an invocation mode has entered, all elements are saved as an
			// ElementState class
			// in an Vector
			if (isElement(node, 1, "CMDS", ""))
			{
				clientInvocationMode = true;
			}
			else if (clientInvocationMode && isElement(node, 2, "IM", ""))
			{
				ElementState invokeMethod = new ElementState(this, null, 0);
				invokeMethod.update(node.getData(), ElementState.UPDATE_MODE_CREATE);
				_invocationMethods.addElement(invokeMethod);
			}
			else if (isElement(node, 1, "F", "WG"))
			{
				is_termination=false;
				// if the main structure of the entity has already been set up,
				// search for the main entity
				if (_formState != null)
				{
					// if user main entity has changed all together, delete the
					// last entity and re-intialize the instance
					String strFormId = node.getData().getAttribute("Id");
					if (!strFormId.equalsIgnoreCase(_formState.getId()))
					{
						_formState.terminate();
						_formState = new FormState(this, null, node.getDepth(), _device);
						_formState.initalize(node.getData());
					}
					else
					{
						// if page has been updated entirely, delete current
						// body and re-update the entity
						if ("1".equals(node .getData().getAttribute("RD")))
						{
							_formState.deleteContentAndControl();
						}
						else
						{
							_formState.deleteContent();
						}
						_formState.update(node.getData(), ElementState.UPDATE_MODE_UPDATE);
					}
				}
				else
				{
					_formState = new FormState(this, null, node.getDepth(), _device);
					_formState.initalize(node.getData());
					_formState.setReady();
				}
				
				componentPath.push(_formState);
				componentDepth.push(new Integer(1));
				elementPath.push(_formState);
				elementDepth.push(new Integer(1));
			}
			else if (node.getDepth() > 1)
			{
				// transverse up the tree until the depth of the element matches
				// the depth on the stack
				if (((Integer) (elementDepth.peek())).intValue() >= node.getDepth())
				{
					// Pops until the top's depth is below the node's. Example: depths [1,2,3] and
					// a node at depth 2 give 3-2+1 = 2 pops, leaving the depth-1 entry as parent.
					// The stacks are the same size only when every entry is a component, so a
					// component is popped only together with its element entry.
					for (int intDepthDiff = ((Integer) (elementDepth.peek())).intValue() - node.getDepth() + 1; intDepthDiff > 0; intDepthDiff--)
					{
						if (componentDepth.size() == elementDepth.size())
						{
							componentPath.pop();
							componentDepth.pop();
						}
						elementDepth.pop();
						elementPath.pop();
					}
				}
				parentComponentState = (ComponentState) componentPath.peek();
				parentElementState = (ElementState) elementPath.peek();
				
				// when an component is present
				strComponentId = Session.getComponentId(node.getData(), parentComponentState);
				if (!Util.isNullOrEmpty(strComponentId))
				{
					currentComponentState = getStateById(strComponentId);
					if (currentComponentState != null)
					{
						// A component found again is kept and updated rather than rebuilt. PRM
						// elements keep their content. A WG-prefixed PRM or a WG:F gets UPDATE
						// mode, and everything else gets REFRESH.
						currentComponentState.undelete(orderTracker); // mark
						// component
						// as undeleted

						// delete content before data are going to be rendered
						// otherwise, content will be deleted but data wont be
						// rendered
						if (!node.getData().getName().equalsIgnoreCase("PRM"))
						{
							currentComponentState.deleteContent();
						}
						// update components children (controls) as well
						if ( (node.getData().getName().equalsIgnoreCase("PRM") && isPrefix(node .getData(), "WG"))  || isElement(node, "F", "WG"))
						{
							currentComponentState.update(node.getData(), ElementState.UPDATE_MODE_UPDATE);
						}
						else
						{
							currentComponentState.update(node.getData(), ElementState.UPDATE_MODE_REFRESH);
						}
						
						componentPath.push(currentComponentState);
						componentDepth.push(new Integer(node.getDepth()));
						elementPath.push(currentComponentState);
						elementDepth.push(new Integer(node.getDepth()));
						continue;
					}
					else
					{
						// A new id-bearing node becomes a nested FormState (WG:F), a ControlState
						// (WC prefix, scaled by the top form's ratios) or a plain ComponentState.
						if (isElement(node, "F", "WG"))
						{
							formState = new FormState(this, parentElementState, node.getDepth(), _device);
							formState.initalize(node.getData());
							parentElementState.appendChild(formState);
							
							currentComponentState = formState;
						}
						else if (isPrefix(node.getData(), "WC"))
						{
							controlState = new ControlState(this, parentElementState, node.getDepth(),_formState.getWidthScaleRatio(),_formState.getHeightScaleRatio());
							controlState.initalize(node.getData());
							// skip L and PBX controls placed directly under an F MXE form
							if (  (controlState.toString().startsWith("<L ") && parentElementState.toString().startsWith("<F MXE=")) ||  
								  (controlState.toString().startsWith("<PBX ") && parentElementState.toString().startsWith("<F MXE="))
							   )
								continue;
							
							addedControls.addElement(controlState);
							parentElementState.appendChild(controlState);
							currentComponentState = controlState;
						}
						else if (isComponent(node.getData()))
						{
							ComponentState componentState = new ComponentState(this, parentElementState, node.getDepth());
							componentState.initalize(node.getData());
							parentElementState.appendChild(componentState);
							currentComponentState = componentState;
						}
						else
						{
							currentComponentState = null;
						}
						
						if (currentComponentState != null)
						{
							componentPath.push(currentComponentState);
							componentDepth.push(new Integer(node.getDepth()));
							elementPath.push(currentComponentState);
							elementDepth.push(new Integer(node.getDepth()));
							// Only states with a non-null id go into _components, where later
							// responses can find them.
							if (currentComponentState.getId() != null)
							registerComponent(currentComponentState);
						}
						continue;
					}
				}
				
				// if element is non-component
				elementState = new ElementState(this, parentElementState, node.getDepth());
				
				elementState.initalize(node.getData());
				
				parentElementState.appendChild(elementState);
				elementPath.push(elementState);
				elementDepth.push(new Integer(node.getDepth()));
				continue;
			}
		}
		if (!is_termination) {
			_formState .commit();//step1
			getForms().commit();//step2
		}
		return timer;
	}

	/**
	 * decideIfToUseCa runs on the calling thread and blocks on its network call before the worker
	 * starts. Any exception, including starting the worker a second time, is swallowed. init()
	 * from this thread only queues TYPE_INIT.
	 */
	public void start(String url, DeviceCaps device,long timeout)
	{  
		try
		{    
		    Boolean isCa = decideIfToUseCa(ActivityBase.getInstance().getString(R.string.ca_url));
			_url = url;
			_device = device;
			_isCa = isCa;
			_worker.start();
			init();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * On the worker, runs the element at once and returns routeEvent's result. Other threads
	 * enqueue it, with urgent elements at the front so the most recent urgent one runs first, wake
	 * the worker and get true.
	 */
	private boolean scheduleEventExecution(QueueElement ev, boolean urgent)
	{
		if (Thread.currentThread().equals(_worker))
		{
			return routeEvent(ev);
		}
		else
		{
			synchronized (_queue)
			{
				
				if (urgent)
				{
					_queue.insertElementAt(ev, 0);
				}
				else
				{
					_queue.addElement(ev);
				}
				
				notifyObserver(new SessionEvent(this, SessionEvent.TYPE_QUEUE_SIZE_CHANGED, new Integer(_queue.size())));
				try
				{
					_queue.notify();
				}
				catch (Exception ee)
				{
				}
				return true;
			}
		}
	}

	/**
	 * Returns false only for TYPE_TERMINATE, which makes run() leave its loop.
	 */
	private boolean routeEvent(QueueElement ev)
	{
		switch (ev.getType())
		{
			case QueueElement.TYPE_INIT:
				setState(STATE_INIT);
				init();
				setState(STATE_IDLE);
				return true;
			case QueueElement.TYPE_PROCESS_EVENTS:
				setState(STATE_BUSY);
				processEvents((String) ((KeyValue) ev.getData()).getKey(), (Vector) ((KeyValue) ev.getData()).getValue());
				setState(STATE_IDLE);
				return true;
			case QueueElement.TYPE_TERMINATE:
				cleanup();
				return false;
			default:
				return true;
		}
	}

	/**
	 * Observers hear TYPE_STATE_CHANGED only when the value actually changes.
	 */
	private void setState(int state)
	{
		if (state != _state)
		{
			_state = state;
			notifyObserver(new SessionEvent(this, SessionEvent.TYPE_STATE_CHANGED));
		}
	}

	/**
	 * Queues TERMINATE at the front so it runs before pending work, then waits for the worker to
	 * finish. The join is skipped on the worker itself, because a thread cannot wait for its own
	 * end.
	 */
	public void stop()
	{
		if ((_worker != null) && _worker.isAlive())
		{ 
			
			scheduleEventExecution(new QueueElement(this, QueueElement.TYPE_TERMINATE), true);
			if (!Thread.currentThread().equals(_worker))
			{
				try
				{
					_worker.join();
				}
				catch (Exception ee)
				{
				}
			}
		}
	}

	/**
	 * Also used by destroyInstance. Setting isAlive to false stops the retry loop in init().
	 */
	private void cleanup()
	{
		CountRequests = 0;
		 isAlive=false;
		stopIdleLoggedInDetector();
		stopTextClearDetector();
		close();
		_sessionCookie = null;
	}

	/* implement Runnable interface */
	public void run()
	{
		// wait() sits in a while loop so a spurious wake-up re-checks the queue. routeEvent runs
		// outside the lock so other threads can enqueue meanwhile. Exceptions from it are
		// swallowed so the worker keeps running.
		boolean done = false;
		while (done == false)
		{
			Object ev;
			synchronized (_queue)
			{
				while (_queue.size() == 0)
				{
					try
					{
						_queue.wait();
					}
					catch (Exception ee)
					{
					}
				}
				
				ev = _queue.firstElement();
				_queue.removeElementAt(0);
				notifyObserver(new SessionEvent(this, SessionEvent.TYPE_QUEUE_SIZE_CHANGED, new Integer(_queue.size())));
			}
			try
			{
				done = !routeEvent((QueueElement) ev);
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * True from the first handleResponse that starts the idle timer until stopIdleLoggedInDetector
	 * or cleanup clears it.
	 */
	public boolean isLoggedIn()
	{
		return (_idleLoggedInDetector != null);
	}

	/**
	 * A timeout of zero or less does nothing. Otherwise, it stamps pausedTime with the current
	 * time and replaces any running timer with a new one-shot timer.
	 */
	protected void startIdleLoggedInDetector(long timeout)
	{
		if (timeout > 0)
		{ 
			ActivityBase.pausedTime=System.currentTimeMillis();//Timeout session upon timer refresh
			stopIdleLoggedInDetector();
			_idleLoggedInDetector = new Timer(this);
			_idleLoggedInDetector.startDisposable(timeout);
		}
	}
	
	public void stopTextClearDetector() {
		if (_idleClearTextDetector != null) {
			_idleClearTextDetector.stop();
			_idleClearTextDetector = null;
		}
	}
	
	/**
	 * Starts a one-shot timer of 1000*60 + 30*1000 = 90000 ms (90 seconds), only when no user is
	 * logged in and no such timer is already running.
	 */
	public void startTextClearDetector(){
		if (!Session.getInstance().isLoggedIn()){
			if (_idleClearTextDetector ==null) {
				final long timeout = 1000 * 60 + 30 * 1000;
				_idleClearTextDetector = new Timer(this);
				_idleClearTextDetector.startDisposable(timeout);
			}
		}
	}

	protected void stopIdleLoggedInDetector()
	{
		if (_idleLoggedInDetector != null)
		{
			_idleLoggedInDetector.stop();
			_idleLoggedInDetector = null;
		}
	}

	/**
	 * Tells the timers apart by identity. The clear-text timer is always stopped; it raises
	 * TYPE_CREDENTIALS_CLEAR_TIMEOUT only when the user is still not logged in.
	 */
	public void onTick(Timer t)
	{
		if (t.equals(_idleLoggedInDetector))
		{
			
			notifyObserver(new SessionEvent(this, SessionEvent.TYPE_SESSION_TIMEOUT, "timeout"));
		}
		else if (t.equals(_idleClearTextDetector))
		{
			if (Logger.isDebug) System.out.println("onTick(4)->");
			if (Session.getInstance().isLoggedIn()) {
				stopTextClearDetector();
			} else {
				//fire event
				stopTextClearDetector();
				
				notifyObserver(new SessionEvent(this, SessionEvent.TYPE_CREDENTIALS_CLEAR_TIMEOUT, "cleartext"));
			}
		}
	}

	protected void notifyObserver(String error)
	{
		notifyObserver(new SessionEvent(this, SessionEvent.TYPE_ERROR, error));
	}

	/**
	 * Handlers run on the caller's thread while the observer lock is held. The monitor is
	 * reentrant, so a handler may add or remove observers on the same thread.
	 */
	public void notifyObserver(SessionEvent e)
	{
		synchronized (_observers)
		{
			Enumeration en = _observers.elements();
			while (en.hasMoreElements())
			{
				((SessionObserver) en.nextElement()).handleEvent(e);
			}
		}
	}

	public int getResponseId()
	{
		return _responseId;
	}

	public void createClickEvent(ElementState componentState)
	{
		createEvent((ComponentState) componentState, "Click");
	}

	public void createDoubleClickEvent(ElementState componentState)
	{
		createEvent((ComponentState) componentState, "DoubleClick");
	}

	/**
	 * Needs a current form: getFormState() must be non-null, because its id becomes the event
	 * source.
	 */
	public void createTimerEvent()
	{
		synchronized (getEvents())
		{
			getEvents().addElement(new TimerEvent(getFormState().getId()));
		}
	}
	
	public void createKeepConnectedEvent(){
		synchronized (getEvents()) {
			getEvents().addElement(new KeepConnectedEvent(getFormState().getId()));
		}
	}
	
	/**
	 * Example: gatewayId "7" and action "Get" give "Component.7.Get" + _ext, which getResourceUri
	 * then URL-encodes and prefixes with _host.
	 */
	public String getGatewayUri(String gatewayId, String action)
	{
		return getResourceUri("Component." + gatewayId + "." + action + _ext);
	}

	
	public String getResourceUri(String resource)
	{
		String uri = getResourceUri(resource,true);
		Log.d("IMPERVA", "METHOD = GET, URL = " + uri);
		return uri;
	}
	
	public String getResourceUri(String resource, boolean applyBase)
	{
		boolean relative = true;
		String url = resource.toLowerCase();
		relative &= !url.startsWith("http");
		relative &= !url.startsWith("ftp");
		relative &= !url.startsWith("file");
		
		String uri = Util.replace(resource, ".wgx", _ext);
		if (relative)
		{
			if (applyBase)
			{
				uri = _host +Util.urlEncoder(uri);
			}
			else
			{  //Actually - for base url
				int routeIndex=_host.indexOf("/Route/")+1;
				uri = _host.substring(0, routeIndex) +Util.urlEncoder(uri);
			}
		}
		return uri;
	}
	

	
	/**
	 * Id wins. Otherwise mId is prefixed with oId, or with the id of the nearest non-member
	 * ancestor component. Examples: mId "5" with oId "12" gives "12_5"; mId "5" with no oId, under
	 * non-member component "3", gives "3_5". Returns Id's value when both are empty.
	 */
	public static String getComponentId(Node node, ComponentState owner)
	{
		String componentId = node.getAttribute("Id");
		if (Util.isNullOrEmpty(componentId))
		{
			componentId = node.getAttribute("mId");
			if (!Util.isNullOrEmpty(componentId))
			{
				String ownerId = node.getAttribute("oId");
				if (!Util.isNullOrEmpty(ownerId))
				{
					componentId = ownerId + "_" + componentId;
				}
				else
				{
					ComponentState nonMemberOwner = Session.getNonMemberState(owner);
					if (nonMemberOwner != null)
					{
						componentId = nonMemberOwner.getId() + "_" + componentId;
					}
				}
			}
		}
		return componentId;
	}

	/**
	 * A null owner matches any parent. States with a null tag or a TabPageBinder tag are skipped.
	 * Map iteration order is unspecified, so if two states share an index, either may be returned.
	 */
	public ComponentState getStateByTabIndex(ComponentState owner, int index)
	{
		ComponentState state;
		Enumeration en = getComponents();
		while (en.hasMoreElements())
		{
			state = (ComponentState) en.nextElement();
			if (((owner != null) && owner.equals(state.getParent())) || (owner == null))
			{ 
				
				if (state.getTabIndex() == index)
				{
					if (!(state.getTag() instanceof TabPageBinder) && (state.getTag() != null))
					{ 
						return state;
					}
				}
			}
		}
		return null;
	}

	public ComponentState getStateById(int componentId)
	{
		return getStateById(String.valueOf(componentId));
	}

	public ComponentState getStateById(String componentId)
	{
		return _components.containsKey(componentId) ? (ComponentState) _components.get(componentId) : null;
	}

	public Object getObjectById(String componentId)
	{
		ComponentState componentState = getStateById(componentId);
		return (componentState != null) ? this.getObjectByState(componentState) : null;
	}

	public Object getObjectByState(ElementState state)
	{ 
		return state.getTag();
	}

	/**
	 * Walks up through parents, skipping non-component elements and member components, and returns
	 * the first non-member ComponentState, or null past the root.
	 */
	public static ComponentState getNonMemberState(ElementState state)
	{
		return (state == null) ? null : (state instanceof ComponentState) ? (((ComponentState) state).isMember())? getNonMemberState((ComponentState) state .getParent()) : (ComponentState) state : getNonMemberState(state
				.getParent());
	}

	/**
	 * An element counts as a component when it has a non-empty Id or mId.
	 */
	static boolean isComponent(Node node)
	{
		return !Util.isNullOrEmpty(node.getAttribute("Id")) || !Util.isNullOrEmpty(node.getAttribute("mId"));
	}
	
	static boolean isElement(NodeContainer node, int depth, String tag)
	{
		return (node.getDepth() == depth) && node.getData().getName().equalsIgnoreCase(tag);
	}

	static boolean isPrefix(Node node, String prefix)
	{
		return (node.getPrefix().equalsIgnoreCase(prefix));
	}
	
	/**
	 * Names and prefixes are compared ignoring case, and the depth must match exactly.
	 */
	static boolean isElement(NodeContainer node, int depth, String tag, String prefix)
	{
		return (node.getDepth() == depth) && node.getData().getName().equalsIgnoreCase(tag) && node.getData().getPrefix().equalsIgnoreCase(prefix);
	}
	
	static boolean isElement(NodeContainer node, String tag, String prefix)
	{
		return node.getData().getName().equalsIgnoreCase(tag) && node.getData().getPrefix().equalsIgnoreCase(prefix);
	}
	
	static boolean isElement(NodeContainer node, String tag)
	{
		return node.getData().getName().equalsIgnoreCase(tag);
	}

	/**
	 * With isUnique and a component source, first removes queued events of the same type: those
	 * from this component, or from any source when isTypeUnique is set. Non-component sources use
	 * id "0". The target's Id, or else its Code attribute, becomes the TRG property. While
	 * _isOnBeforeRaiseEvents is set, the event goes in before the last queued one.
	 */
	public Event createEvent(ElementState state, String type, ElementState target, boolean isUnique, boolean isTypeUnique)
	{
		synchronized (getEvents())
		{
			ComponentState componentState = null;
			if (isUnique && (state instanceof ComponentState))
			{
				componentState = (ComponentState) state;
				Vector eventsToBeRemoved = new Vector();
				Enumeration en = getEvents().elements();
				while (en.hasMoreElements())
				{
					Event existingEvent = ((Event) en.nextElement());
					if ((isTypeUnique || existingEvent.getSource().equals(componentState.getId())) && existingEvent.getType().equals(type))
					{
						eventsToBeRemoved.addElement(existingEvent);
					}
				}
				Enumeration toRemove = eventsToBeRemoved.elements();
				while (toRemove.hasMoreElements())
				{
					getEvents().removeElement(toRemove.nextElement());
				}
			}
			
			String strSourceId;
			if (state instanceof ComponentState)
			{
				strSourceId = ((ComponentState) state).getId();
			}
			else
			{
				strSourceId = "0";
			}
			
			Event objEvent = new Event(strSourceId, type);
			if (target instanceof ComponentState)
			{
				ComponentState targetComponentState = (ComponentState) target;
				String targetId = targetComponentState.getId();
				if (Util.isNullOrEmpty(targetId))
				{
					targetId = targetComponentState.getAttribute("Code");
				}
				if (!Util.isNullOrEmpty(targetId))
				{
					objEvent.setProperty("TRG", targetId);
				}
			}
			if (!_isOnBeforeRaiseEvents)
			{
				getEvents().addElement(objEvent);
			}
			else
			{
				getEvents().insertElementAt(objEvent, (getEvents().size() - 1));
			}
			
			return objEvent;
		}
	}

	public Event createEvent(String id, String type)
	{
		synchronized (getEvents())
		{
			Event objEvent = new Event(id, type);
			if (!_isOnBeforeRaiseEvents)
			{
				getEvents().addElement(objEvent);
			}
			else
			{
				getEvents().insertElementAt(objEvent, (getEvents().size() - 1));
			}
			
			return objEvent;
		}
	}

	public Event createEvent(ElementState state, String type, boolean isUnique)
	{
		return createEvent(state, type, null, isUnique, false);
	}

	public Event createEvent(ElementState state, String type)
	{
		return createEvent(state, type, null, false, false);
	}

	public Event createEvent(ElementState state, String type, ElementState targetState)
	{
		return createEvent(state, type, targetState, false, false);
	}

	/**
	 * The delay argument is not read; this only sets the scheduled flag, and while it is set the
	 * no-argument raiseEvents() sends nothing.
	 */
	public void raiseEvents(long delayInMiliseconds)
	{
		_raiseEventsIsScheduled = true;
	}

	/**
	 * The raising flags are set and cleared right away, so processEvents always sees them false.
	 * _isSuspended stays true until processEvents finishes. Events are sent only when the worker
	 * is idle.
	 */
	public void raiseEvents()
	{
		if (!_raiseEventsIsScheduled && !_isEventRaising)
		{
			_isEventRaising = true;
			_isOnBeforeRaiseEvents = true;
			_isEventRaising = false;
			_isOnBeforeRaiseEvents = false;
			_isSuspended = true;
			if (getState() == STATE_IDLE)
			{
				processEvents(_lastRenderId, getEvents());
			}
		}
	}

	/**
	 * A later state with the same id replaces the earlier entry.
	 */
	public void registerComponent(ComponentState componentState)
	{
		_components.put(componentState.getId(), componentState);
	}

	/**
	 * Only acts on a registered id. It first unregisters child components and, for a ControlState,
	 * its controls, and terminates that control, before removing the entry itself.
	 */
	public void unregisterComponent(ComponentState componentState)
	{
		if (_components.containsKey(componentState.getId()))
		{
			Enumeration en = componentState.getComponents().elements();
			while (en.hasMoreElements())
			{
				unregisterComponent((ComponentState) en.nextElement());
			}
			
			if (componentState instanceof ControlState)
			{
				ControlState controlState = (ControlState) componentState;
				en = controlState.getControls().elements();
				while (en.hasMoreElements())
				{
					unregisterComponent((ComponentState) en.nextElement());
				}
				controlState.terminate();
			}
			
			_components.remove(componentState.getId());
		}
	}

	/**
	 * Returns an enumeration over a copy, so callers may register or unregister components while
	 * iterating.
	 */
	public Enumeration getComponents()
	{
		return (new Vector(_components.values())).elements();
	}

	public boolean isRTLSession()
	{
		return _isRTLSession;
	}

	/**
	 * Created on first use and kept for the life of the session; handleResponse commits it after
	 * each form update.
	 */
	public FormStateCollection getForms()
	{
		if (_forms == null)
		{
			_forms = new FormStateCollection(this);
		}
		return _forms;
	}

	public Vector getEvents()
	{
		return _events;
	}

	public DeviceCaps getDevice()
	{
		return _device;
	}
	/**
	 * Splits the distinguished name on ',' and then '=', lowercasing keys; pieces without exactly
	 * one '=' are dropped and a repeated key keeps its last value. Example: "CN=host,O=Org,C=US"
	 * gives {cn=host, o=Org, c=US}.
	 */
	private Hashtable<String,String> parseX500Principal(X500Principal entity)  {
		Hashtable<String,String> fields = new Hashtable<String,String>();
		String[] name = Util.split(entity.getName(),",");
		for (int i=0;i< name.length; i++) {
			 String[] keyValue = Util.split(name[i],"=");
			 if (2==keyValue.length) {
				 fields.put(keyValue[0].toLowerCase(),keyValue[1]);
			 }
		}
		return fields;
	}

	/**
	 * Pairs a parsed node with its depth in the tree, so handleResponse can work through a flat
	 * preorder list.
	 */
	static class NodeContainer
	{
		private Node _node = null;
		private int _depth = 0;
		
		public NodeContainer(Node node, int depth)
		{
			_node = node;
			_depth = depth;
		}
		
		public Node getData()
		{
			return _node;
		}

		public int getDepth()
		{
			return _depth;
		}
	}
	
	/**
	 * Worker queue item. For TYPE_PROCESS_EVENTS, the data is a KeyValue of the render id and the
	 * events Vector; TYPE_TERMINATE makes routeEvent return false.
	 */
	static class QueueElement extends com.renletix.common.Event
	{
		// types of events
		public static final int TYPE_INIT = 1;
		public static final int TYPE_PROCESS_EVENTS = 2;
		public static final int TYPE_TERMINATE = 0;

		// constructors
		public QueueElement(Session sender, int type)
		{
			super(sender, type);
		}

		public QueueElement(Session sender, int type, Object data)
		{
			super(sender, type, data);
		}
	}
}
