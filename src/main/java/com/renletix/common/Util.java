/*
 * Gathers static helpers for device and build details, status-bar height, named and #RRGGBB color
 * conversion, percent-encoding, plain HTTP GET and form POST calls, image download with retry and
 * screen-sized downsampling, date, time and duration formatting, little-endian byte and hex
 * conversions, and string splitting and replacement. Two static values are filled on first use and
 * kept for the life of the process: the status-bar height and the color-name table. Several
 * network helpers send the cookie held by the Session singleton, and the status-bar and image code
 * read resources through the ActivityBase singleton, so both must exist before those calls. Color
 * parsing runs from getColorFromHtmlStyle through getColorFromKnown to hexString2ByteArray, image
 * downloads end in decodeByteArray, and the byteArray2* readers invert the *2ByteArray writers.
 */
package com.renletix.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.renletix.hbusiness.ActivityBase;
import com.renletix.log.Logger;
import com.renletix.state.Session;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Everything here is static except loadResource, and no per-instance state is kept, so an instance
 * is needed only for that one method.
 */
public class Util {

    /**
     * Extra attempts the three-argument downloadImage allows after the first one fails; with 1, an
     * image is fetched at most twice.
     */
    public static final int NumberOfRetry = 1;

    public static final byte ALERT_SOUND_INFO = 0;
    public static final byte ALERT_SOUND_WARNING = 1;

    /**
     * Name-to-hex table built on the first getColorFromKnown call and then kept; its keys are
     * case-sensitive.
     */
    private static Hashtable KNOWN_COLORS = null;
    
    /**
     * Cached status bar height in pixels; 0 means not found yet, and getStatusBarHeight reuses the
     * value only when it is positive.
     */
    private static int statusBarHeight = 0;
    
    /**
     * Looks up the platform dimension by name and, when that id is missing or any step throws,
     * falls back to measuring a system status icon. The fallback can return -1; that value is
     * stored but never reused, because the cache check needs a value above 0, so the next call
     * tries the lookup again.
     */
    public static int getStatusBarHeight(Context context) {
    	if (statusBarHeight > 0) return statusBarHeight;
    	int result = 0;
    	int resourceId = 0;
        try {
        	resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        	if (resourceId > 0) {
        		// The pixel size is read through ActivityBase.getInstance(), so that instance must
        		// exist whenever the value is not cached yet; a throw here lands in the catch
        		// below and takes the fallback.
        		result = ActivityBase.getInstance().getResources().getDimensionPixelSize(resourceId);
        		statusBarHeight = result;
        		return result;
        	} else {
        		result = statusBarHeight = getStatusBarHeightFallback(context);
        		return result;
        	}
        } catch (Exception e) {
        	result = statusBarHeight = getStatusBarHeightFallback(context);
        	return result;
        }
    }
    
    /**
     * Estimates the bar height from the intrinsic height of the first drawable in the list that
     * loads and reports a height other than -1. Ids missing on the device throw NotFoundException
     * and are skipped; if none qualifies, -1 is returned.
     */
    public static int getStatusBarHeightFallback(Context context) {
		int result = -1;
		int[] notificationBarResources = { android.R.drawable.stat_sys_phone_call, android.R.drawable.stat_notify_call_mute, android.R.drawable.stat_notify_sdcard, android.R.drawable.stat_notify_sync, android.R.drawable.stat_notify_missed_call, android.R.drawable.stat_sys_headset, android.R.drawable.stat_sys_warning,};
		for(int i = 0; i < notificationBarResources.length; i++) {
			try {
				Drawable notificationBarDrawable = context.getResources().getDrawable(notificationBarResources[i]);
				result = notificationBarDrawable.getIntrinsicHeight();
				if(result != -1)
					return result;
			} catch(Resources.NotFoundException ignore) {}
		}
		return result;
	}
    
    public static String getAndroidRelease(){
        return Build.VERSION.RELEASE;
    }

    public static String getAndroidModel(){
        return Build.MODEL;
    }

    public static String getAndroidSerial(){
        return Build.SERIAL;
    }

    public static String getAndroidBrand(){
        return Build.BRAND;
    }

    public static String getAndroidDevice(){
        return Build.DEVICE;
    }

    /**
     * Returned as a String so it can sit beside the other Build strings in the parameter table
     * filled by addAndroidDeviceData.
     */
    public static String getAndroidVersionSdkInt(){
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * Adds SDK_INT, DEVICE, BRAND, MODEL and RELEASE to the given table and returns that same
     * table, so the caller's map is changed in place and any earlier entries under these keys are
     * overwritten.
     */
    public static Hashtable addAndroidDeviceData(Hashtable params){
        // Debug-only dump of Build fields and version-code constants to standard output; it has no
        // effect on the table.
        if(Logger.isDebug){
            System.out.println("Build.MODEL:" + Build.MODEL);
            System.out.println("Build.BRAND:" + Build.BRAND);
            System.out.println("Build.DEVICE:" + Build.DEVICE);
            System.out.println("Build.PRODUCT:" + Build.PRODUCT);
            System.out.println("Build.VERSION.RELEASE:" + Build.VERSION.RELEASE);
            System.out.println("Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
            System.out.println("Build.VERSION.VERSION_CODES:"+ "BASE = " + Build.VERSION_CODES.BASE + ";" +
                "        BASE_1_1 = " + Build.VERSION_CODES.BASE_1_1 + ";" +
                "        CUPCAKE = " + Build.VERSION_CODES.CUPCAKE + ";" +
                "        DONUT = " + Build.VERSION_CODES.DONUT + ";" +
                "        ECLAIR = " + Build.VERSION_CODES.ECLAIR + ";" +
                "        ECLAIR_0_1 = " + Build.VERSION_CODES.ECLAIR_0_1 + ";" +
                "        ECLAIR_MR1 = " + Build.VERSION_CODES.ECLAIR_MR1 + ";" +
                "        FROYO = " + Build.VERSION_CODES.FROYO + ";" +
                "        GINGERBREAD = " + Build.VERSION_CODES.GINGERBREAD + ";" +
                "        GINGERBREAD_MR1 = " + Build.VERSION_CODES.GINGERBREAD_MR1 + ";" +
                "        HONEYCOMB = " + Build.VERSION_CODES.HONEYCOMB + ";" +
                "        HONEYCOMB_MR1 = " + Build.VERSION_CODES.HONEYCOMB_MR1 + ";" +
                "        HONEYCOMB_MR2 = " + Build.VERSION_CODES.HONEYCOMB_MR2 + ";" +
                "        ICE_CREAM_SANDWICH = " + Build.VERSION_CODES.ICE_CREAM_SANDWICH + ";" +
                "        ICE_CREAM_SANDWICH_MR1 = " + Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 + ";" +
                "        JELLY_BEAN = " + Build.VERSION_CODES.JELLY_BEAN + ";");
        }


        params.put("SDK_INT", getAndroidVersionSdkInt());
        params.put("DEVICE", getAndroidDevice());
        params.put("BRAND", getAndroidBrand());
        params.put("MODEL", getAndroidModel());
        params.put("RELEASE", getAndroidRelease());

        return params;
    }

    /**
     * Maps a color name to its #RRGGBB string, or returns the input unchanged when no entry
     * matches, so a hex string such as #123456 passes straight through. Matching is exact and
     * case-sensitive: Red matches, red does not. Hashtable rejects null keys, so known must not be
     * null.
     */
    public static String getColorFromKnown(String known) {
        // The table is filled once, on the first call, and every later call only reads it.
        if (KNOWN_COLORS == null) {
            KNOWN_COLORS = new Hashtable();
            KNOWN_COLORS.put("buttonface", "#C0C0C0");
            KNOWN_COLORS.put("AliceBlue", "#F0F8FF");
            KNOWN_COLORS.put("AntiqueWhite", "#FAEBD7");
            KNOWN_COLORS.put("Aqua", "#00FFFF");
            KNOWN_COLORS.put("Aquamarine", "#7FFFD4");
            KNOWN_COLORS.put("Azure", "#F0FFFF");
            KNOWN_COLORS.put("Beige", "#F5F5DC");
            KNOWN_COLORS.put("Bisque", "#FFE4C4");
            KNOWN_COLORS.put("Black", "#000000");
            KNOWN_COLORS.put("BlanchedAlmond", "#FFEBCD");
            KNOWN_COLORS.put("Blue", "#0000FF");
            KNOWN_COLORS.put("BlueViolet", "#8A2BE2");
            KNOWN_COLORS.put("Brown", "#A52A2A");
            KNOWN_COLORS.put("BurlyWood", "#DEB887");
            KNOWN_COLORS.put("CadetBlue", "#5F9EA0");
            KNOWN_COLORS.put("Chartreuse", "#7FFF00");
            KNOWN_COLORS.put("Chocolate", "#D2691E");
            KNOWN_COLORS.put("Coral", "#FF7F50");
            KNOWN_COLORS.put("CornflowerBlue", "#6495ED");
            KNOWN_COLORS.put("Cornsilk", "#FFF8DC");
            KNOWN_COLORS.put("Crimson", "#DC143C");
            KNOWN_COLORS.put("Cyan", "#00FFFF");
            KNOWN_COLORS.put("DarkBlue", "#00008B");
            KNOWN_COLORS.put("DarkCyan", "#008B8B");
            KNOWN_COLORS.put("DarkGoldenrod", "#B8860B");
            KNOWN_COLORS.put("DarkGray", "#A9A9A9");
            KNOWN_COLORS.put("DarkGreen", "#006400");
            KNOWN_COLORS.put("DarkKhaki", "#BDB76B");
            KNOWN_COLORS.put("DarkMagenta", "#8B008B");
            KNOWN_COLORS.put("DarkOliveGreen", "#556B2F");
            KNOWN_COLORS.put("DarkOrange", "#FF8C00");
            KNOWN_COLORS.put("DarkOrchid", "#9932CC");
            KNOWN_COLORS.put("DarkRed", "#8B0000");
            KNOWN_COLORS.put("DarkSalmon", "#E9967A");
            KNOWN_COLORS.put("DarkSeaGreen", "#8FBC8F");
            KNOWN_COLORS.put("DarkSlateBlue", "#483D8B");
            KNOWN_COLORS.put("DarkSlateGray", "#2F4F4F");
            KNOWN_COLORS.put("DarkTurquoise", "#00CED1");
            KNOWN_COLORS.put("DarkViolet", "#9400D3");
            KNOWN_COLORS.put("DeepPink", "#FF1493");
            KNOWN_COLORS.put("DeepSkyBlue", "#00BFFF");
            KNOWN_COLORS.put("DimGray", "#696969");
            KNOWN_COLORS.put("DodgerBlue", "#1E90FF");
            KNOWN_COLORS.put("Firebrick", "#B22222");
            KNOWN_COLORS.put("FloralWhite", "#FFFAF0");
            KNOWN_COLORS.put("ForestGreen", "#228B22");
            KNOWN_COLORS.put("Fuchsia", "#FF00FF");
            KNOWN_COLORS.put("Gainsboro", "#DCDCDC");
            KNOWN_COLORS.put("GhostWhite", "#F8F8FF");
            KNOWN_COLORS.put("Gold", "#FFD700");
            KNOWN_COLORS.put("Goldenrod", "#DAA520");
            KNOWN_COLORS.put("Gray", "#808080");
            KNOWN_COLORS.put("Green", "#008000");
            KNOWN_COLORS.put("GreenYellow", "#ADFF2F");
            KNOWN_COLORS.put("Honeydew", "#F0FFF0");
            KNOWN_COLORS.put("HotPink", "#FF69B4");
            KNOWN_COLORS.put("IndianRed", "#CD5C5C");
            KNOWN_COLORS.put("Indigo", "#4B0082");
            KNOWN_COLORS.put("Ivory", "#FFFFF0");
            KNOWN_COLORS.put("Khaki", "#F0E68C");
            KNOWN_COLORS.put("Lavender", "#E6E6FA");
            KNOWN_COLORS.put("LavenderBlush", "#FFF0F5");
            KNOWN_COLORS.put("LawnGreen", "#7CFC00");
            KNOWN_COLORS.put("LemonChiffon", "#FFFACD");
            KNOWN_COLORS.put("LightBlue", "#ADD8E6");
            KNOWN_COLORS.put("LightCoral", "#F08080");
            KNOWN_COLORS.put("LightCyan", "#E0FFFF");
            KNOWN_COLORS.put("LightGoldenrodYellow", "#FAFAD2");
            KNOWN_COLORS.put("LightGray", "#D3D3D3");
            KNOWN_COLORS.put("LightGrey", "#D3D3D3");
            KNOWN_COLORS.put("LightGreen", "#90EE90");
            KNOWN_COLORS.put("LightPink", "#FFB6C1");
            KNOWN_COLORS.put("LightSalmon", "#FFA07A");
            KNOWN_COLORS.put("LightSeaGreen", "#20B2AA");
            KNOWN_COLORS.put("LightSkyBlue", "#87CEFA");
            KNOWN_COLORS.put("LightSlateGray", "#778899");
            KNOWN_COLORS.put("LightSteelBlue", "#B0C4DE");
            KNOWN_COLORS.put("LightYellow", "#FFFFE0");
            KNOWN_COLORS.put("Lime", "#00FF00");
            KNOWN_COLORS.put("LimeGreen", "#32CD32");
            KNOWN_COLORS.put("Linen", "#FAF0E6");
            KNOWN_COLORS.put("Magenta", "#FF00FF");
            KNOWN_COLORS.put("Maroon", "#800000");
            KNOWN_COLORS.put("MediumAquamarine", "#66CDAA");
            KNOWN_COLORS.put("MediumBlue", "#0000CD");
            KNOWN_COLORS.put("MediumOrchid", "#BA55D3");
            KNOWN_COLORS.put("MediumPurple", "#9370DB");
            KNOWN_COLORS.put("MediumSeaGreen", "#3CB371");
            KNOWN_COLORS.put("MediumSlateBlue", "#7B68EE");
            KNOWN_COLORS.put("MediumSpringGreen", "#00FA9A");
            KNOWN_COLORS.put("MediumTurquoise", "#48D1CC");
            KNOWN_COLORS.put("MediumVioletRed", "#C71585");
            KNOWN_COLORS.put("MidnightBlue", "#191970");
            KNOWN_COLORS.put("MintCream", "#F5FFFA");
            KNOWN_COLORS.put("MistyRose", "#FFE4E1");
            KNOWN_COLORS.put("Moccasin", "#FFE4B5");
            KNOWN_COLORS.put("NavajoWhite", "#FFDEAD");
            KNOWN_COLORS.put("Navy", "#000080");
            KNOWN_COLORS.put("OldLace", "#FDF5E6");
            KNOWN_COLORS.put("Olive", "#808000");
            KNOWN_COLORS.put("OliveDrab", "#6B8E23");
            KNOWN_COLORS.put("Orange", "#FFA500");
            KNOWN_COLORS.put("OrangeRed", "#FF4500");
            KNOWN_COLORS.put("Orchid", "#DA70D6");
            KNOWN_COLORS.put("PaleGoldenrod", "#EEE8AA");
            KNOWN_COLORS.put("PaleGreen", "#98FB98");
            KNOWN_COLORS.put("PaleTurquoise", "#AFEEEE");
            KNOWN_COLORS.put("PaleVioletRed", "#DB7093");
            KNOWN_COLORS.put("PapayaWhip", "#FFEFD5");
            KNOWN_COLORS.put("PeachPuff", "#FFDAB9");
            KNOWN_COLORS.put("Peru", "#CD853F");
            KNOWN_COLORS.put("Pink", "#FFC0CB");
            KNOWN_COLORS.put("Plum", "#DDA0DD");
            KNOWN_COLORS.put("PowderBlue", "#B0E0E6");
            KNOWN_COLORS.put("Purple", "#800080");
            KNOWN_COLORS.put("Red", "#FF0000");
            KNOWN_COLORS.put("RosyBrown", "#BC8F8F");
            KNOWN_COLORS.put("RoyalBlue", "#4169E1");
            KNOWN_COLORS.put("SaddleBrown", "#8B4513");
            KNOWN_COLORS.put("Salmon", "#FA8072");
            KNOWN_COLORS.put("SandyBrown", "#F4A460");
            KNOWN_COLORS.put("SeaGreen", "#2E8B57");
            KNOWN_COLORS.put("SeaShell", "#FFF5EE");
            KNOWN_COLORS.put("Sienna", "#A0522D");
            KNOWN_COLORS.put("Silver", "#C0C0C0");
            KNOWN_COLORS.put("SkyBlue", "#87CEEB");
            KNOWN_COLORS.put("SlateBlue", "#6A5ACD");
            KNOWN_COLORS.put("SlateGray", "#708090");
            KNOWN_COLORS.put("Snow", "#FFFAFA");
            KNOWN_COLORS.put("SpringGreen", "#00FF7F");
            KNOWN_COLORS.put("SteelBlue", "#4682B4");
            KNOWN_COLORS.put("Tan", "#D2B48C");
            KNOWN_COLORS.put("Teal", "#008080");
            KNOWN_COLORS.put("Thistle", "#D8BFD8");
            KNOWN_COLORS.put("Tomato", "#FF6347");
            KNOWN_COLORS.put("Turquoise", "#40E0D0");
            KNOWN_COLORS.put("Violet", "#EE82EE");
            KNOWN_COLORS.put("Wheat", "#F5DEB3");
            KNOWN_COLORS.put("White", "#FFFFFF");
            KNOWN_COLORS.put("WhiteSmoke", "#F5F5F5");
            KNOWN_COLORS.put("Yellow", "#FFFF00");
            KNOWN_COLORS.put("YellowGreen", "#9ACD32");
            // Transparent maps to -1, which does not start with #, so getColorFromHtmlStyle treats
            // it as unparseable and returns its default instead.
            KNOWN_COLORS.put("Transparent","-1");
        }
        return KNOWN_COLORS.containsKey(known)?(String)KNOWN_COLORS.get(known):known;
    }

    public static void playAlertSound(byte type, int volume) {
    }

    /*
     *    Percent-encodes every character outside the set kept as-is below.
     *    Returns null if encoding fails.
     */
    public static String urlEncoder(String s) {
        if (s != null) {
            // Capacity assumes each char grows to at most %XX; the buffer still grows on its own
            // when a multi-byte char needs more room.
            StringBuffer sb = new StringBuffer(s.length() * 3);
            try {
                for (int i = 0; i < s.length(); i++) {
                    char c = s.charAt(i);
                    // Letters, digits and $-_.!*'(), pass through unchanged. '+' is escaped, as a
                    // form body reads it as a space, and a space becomes %20.
                    if (('0' <= c) && (c <= '9') || ('A' <= c) && (c <= 'Z') || ('a' <= c) && (c <= 'z') || ('$' == c) || ('-' == c) || ('_' == c) || ('.' == c) || ('!' == c) || ('*' == c) || ('\'' == c) || ('(' == c) || (')' == c) || (',' == c)) {
                        sb.append(c);
                    } else {
                        // Each char is written as its UTF-8 bytes (the form posts declare utf-8), so
                        // U+00E9 gives %C3%A9 and U+05D0 gives %D7%90. A surrogate pair is one char.
                        int n = Character.charCount(s.codePointAt(i));
                        byte[] utf8 = s.substring(i, i + n).getBytes("UTF-8");
                        // Skips the low surrogate that was just encoded with its pair, since the
                        // loop's i++ moves only one char forward.
                        i += n - 1;
                        for (int j = 0; j < utf8.length; j++) {
                            int b = utf8[j] & 0xFF;
                            sb.append('%');
                            // Pads single-digit bytes so every escape has two hex digits: 0x0A
                            // becomes %0A, not %A.
                            if (b > 15) {
                                sb.append(Integer.toHexString(b).toUpperCase());
                            } else {
                                sb.append("0" + Integer.toHexString(b).toUpperCase());
                            }
                        }
                    }
                }
                s = sb.toString();
            } catch (Exception ex) {
                // getBytes with a charset name declares a checked exception; any exception yields
                // null rather than a partly encoded string.
                return null;
            }
        }
        // A null input comes back as null, unchanged.
        return s;
    }

    /**
     * Uses 5000 ms for both the connect and the read timeout.
     */
    public static boolean openUrl(String address, StringBuffer response) 
    {
        return openUrl(address, 5000, response);
    }

    /**
     * Performs a GET and appends the body to response line by line; readLine drops line
     * terminators, so a multi-line body arrives joined with nothing between the lines. On any
     * exception it appends the exception message after whatever lines were already read and
     * returns false, so callers should check the result before using response.
     */
    public static boolean openUrl(String address, int timeout, StringBuffer response) 
    {
        try 
        {
            URL url = new URL(address);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()), 256);
            String line;
            while ((line = rd.readLine()) != null) 
            {
                response.append(line);
            }
            rd.close();
            return true;
        } 
        catch (Exception ex) 
        {
        	ex.printStackTrace();
        	response.append(ex.getMessage());
        	return false;
        }
    }

    public static boolean postUrl(String address, StringBuffer request, StringBuffer response) 
    {
        return postUrl(address, 5000, request, response);
    }

    /**
     * Sends request as a UTF-8 form-encoded POST body and reads the reply the same way openUrl
     * does. setDoOutput(true) makes HttpURLConnection use POST, and the body is written as given,
     * so its values should already be percent-encoded, for example by urlEncoder.
     */
    public static boolean postUrl(String address, int timeout, StringBuffer request, StringBuffer response) 
    {
        try 
        {
            URL url = new URL(address);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoOutput(true);

            conn.setRequestProperty("content-type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body must be written before getInputStream, which sends the request and reads
            // the reply; HttpURLConnection refuses a request body once the response has been read.
            conn.getOutputStream().write(request.toString().getBytes("UTF-8"));

            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()), 256);
            String line;
            while ((line = rd.readLine()) != null) 
            {
                response.append(line);
            }
            rd.close();

            return true;
        } 
        catch (Exception ex) 
        {
        	ex.printStackTrace();
        	// As in openUrl, the message follows any partial reply already in response, and false
        	// tells the caller which case it got.
        	response.append(ex.getMessage());
        	return false;
        }
    }

    /**
     * GETs url with 60-second timeouts and the session cookie, and returns the whole body decoded
     * as UTF-8. A failure while connecting or opening the stream returns null; a failure during
     * the read returns the bytes received so far. The finally block closes the buffer, the stream
     * and the connection on every path.
     */
    public static String downloadText(String url) {
        HttpURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream data = null;
        try {
            Log.d("IMPERVA", "METHOD = GET, URL = " + url);
            conn = (HttpURLConnection) (new URL(url)).openConnection();
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            // The cookie is sent only when the session holds one, so the server treats this
            // request as part of the current session.
            if(Session.getInstance().getSessionCookie() != null){
                conn.setRequestProperty("cookie", Session.getInstance().getSessionCookie());
            }

            if(Logger.isDebug){
                Log.w("Orin: downloadText --->", "1");
            }

            is = conn.getInputStream();

            if(Logger.isDebug){
                Log.w("Orin: downloadText --->", "2");
            }

            data = new ByteArrayOutputStream();
            byte[] chunk = new byte[256];
            int count;
            // A read error keeps whatever was received so far
            try {
                while ((count = is.read(chunk, 0, chunk.length)) != -1) {
                    data.write(chunk, 0, count);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Bytes are decoded only after the whole read, so a multi-byte UTF-8 sequence split
            // across two 256-byte chunks still decodes as one character.
            return new String(data.toByteArray(), "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (data != null) {
                try {
                    data.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Reached only through the outer catch, after the finally block has closed whatever had
        // been opened.
        return null;
    }

    /**
     * Opens a GET and returns a buffered stream only when the server answers 200; any other status
     * gives null. Errors after the connection object exists are logged and also give null, while a
     * malformed URL, a failed openConnection or a non-HTTP scheme throws IOException. The caller
     * owns the returned stream and must close it.
     */
    public static InputStream openHttpConnection(String urlStr) 
    throws IOException 
    {
        InputStream inp = null;
        URL url = new URL(urlStr);
        Log.d("IMPERVA", "METHOD = GET, URL = "+urlStr);
        URLConnection conn = url.openConnection();
        if (!(conn instanceof HttpURLConnection))
            throw new IOException("Not an HTTP connection!");
        try {
            HttpURLConnection httpConn = (HttpURLConnection)conn;
            httpConn.setAllowUserInteraction(false);
            // Redirects are not followed, so a 3xx reply yields null rather than the content at
            // the target address.
            httpConn.setInstanceFollowRedirects(false);
            httpConn.setRequestMethod("GET");
            httpConn.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (iPhone; U; CPU iPhone OS 3_0 like Mac OS X; en-us) AppleWebKit/528.18 (KHTML, like Gecko) Version/4.0 Mobile/7A341 Safari/528.16");
            httpConn.setRequestProperty("Http-version", "HTTP/1.1");
            httpConn.setRequestProperty("Keep-Alive", "60000");
            httpConn.setRequestProperty("connection", "Keep-Alive");
            if(Session.getInstance().getSessionCookie() != null){
                httpConn.setRequestProperty("cookie", Session.getInstance().getSessionCookie());
            }

            if(Logger.isDebug){
                Log.w("Orin: StringGraphBinder --->", "Cookie: " + (Session.getInstance().getSessionCookie() != null ? "set" : "none"));
            }

            httpConn.connect();
            // getResponseCode waits for the reply status; only HTTP_OK leads to a stream, so error
            // pages are never returned as content.
            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inp = new BufferedInputStream(conn.getInputStream(), 512);
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
        return inp;
    }

    /**
     * Reads the whole reply from openHttpConnection as UTF-8 text. Every failure path ends in an
     * empty string, including a null stream from a non-200 reply, which makes the read throw into
     * the catch, so callers cannot tell an empty body from an error.
     */
    public static String getTextFromURL(String url){
        InputStream inp = null;
        StringBuffer sb;
        try {
            inp = openHttpConnection(url);
        }catch (Exception ex){
            ex.printStackTrace();
            return "";
        }
        sb = new StringBuffer();
        try {
            ByteArrayOutputStream buff = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int count;
            while ((count = inp.read(chunk, 0, chunk.length)) != -1) {
                buff.write(chunk, 0, count);
            }
            sb.append(new String(buff.toByteArray(), "UTF-8"));
            return sb.toString();
        }catch(Exception ex){
            ex.printStackTrace();
        } finally {
            if (inp != null) {
                try {
                    inp.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Runs the retrying overload with NumberOfRetry extra attempts and turns any exception that
     * escapes it, such as one from a null address, into a null result.
     */
    public static Bitmap downloadImage(String address, int timeout, StringBuffer response) {
        try {
            return downloadImage(address, timeout, response, NumberOfRetry);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Fetches an image and decodes it scaled against the screen. On an exception it retries with
     * the timeout multiplied by 1.5 and tryAgain reduced by one, so with 10000 ms and tryAgain 1
     * the second attempt uses 15000 ms and no third attempt is made.
     */
    public static Bitmap downloadImage(String address, int timeout, StringBuffer response, int tryAgain) {
        // A path that does not start with http is turned into a full URL by the session before
        // connecting; a null address throws here, outside the try, so no retry happens for it.
        if(!address.startsWith("http")){
            address=Session.getInstance().getResourceUri(address);
        }
        if(Logger.isDebug){
            System.out.println("downloadImage(2)->"+address);
        }
        HttpURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream buff = new ByteArrayOutputStream();
        try {
            conn = (HttpURLConnection) (new URL(address)).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoInput(true);


            if(Session.getInstance().getSessionCookie() != null){
                conn.setRequestProperty("cookie", Session.getInstance().getSessionCookie());
            }

            is = conn.getInputStream();

            byte[] chunk = new byte[1024];
            int count;
            while ((count = is.read(chunk, 0, chunk.length)) != -1) {
                buff.write(chunk, 0, count);
            }

            if(Logger.isDebug){
                System.out.println("freeMemory(2)->" + Runtime.getRuntime().freeMemory());
            }

            // Data that downloads but does not decode makes decodeByteArray return null without
            // throwing, so it is returned as null and not retried.
            return decodeByteArray(buff);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Only the first failure's message reaches the caller, since each retry gets a fresh
            // StringBuffer of its own.
            response.append(ex.getMessage());
            if (tryAgain > 0) {
                // The retry runs inside this catch, before the finally below, so the failed
                // attempt's stream and connection are closed only after the retry has returned.
                return downloadImage(address, (int)(timeout * 1.5), new StringBuffer(), tryAgain - 1);
            } else
                return null;
        } finally {
            if (buff != null) {
                try {
                    buff.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Decodes in two passes: the first reads only the image size, the second decodes with a sample
     * size chosen against the larger screen dimension. Display metrics come through
     * ActivityBase.getInstance(), and any exception during decoding yields null.
     */
    private static Bitmap decodeByteArray(ByteArrayOutputStream bao) {
        Bitmap b = null;
        Resources r = ActivityBase.getInstance().getApplicationContext().getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();

        int actualHeight = metrics.heightPixels;
        int actualWidth = metrics.widthPixels;

        double factor = 1.0;
        // With factor 1.0 the limit is simply the larger screen side; a 1080x1920 screen gives
        // 1920.
        int IMAGE_MAX_SIZE = Math.max((int) (actualHeight * factor), (int) (actualWidth * factor));

        try {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            o.inPurgeable = true;

            BitmapFactory.decodeByteArray(bao.toByteArray(), 0, bao.size(), o);

            // Power-of-two sample size so the image fits the larger screen dimension
            int scale = 1;
            if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
                // The exponent is the rounded base-2 log of image side over limit. For a
                // 4000-pixel side and a 1920 limit, 1920/4000 = 0.48 gives about 1.06, rounded to
                // 1, so scale 2; an 8000-pixel side gives about 2.06, so scale 4. Because of
                // rounding, a side under about 1.41 times the limit, such as 2500, rounds to 0 and
                // keeps scale 1.
                scale = (int) Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // Scratch buffer of 16384 bytes the decoder uses while reading the data.
            o2.inTempStorage = new byte[16384];
            o2.inPurgeable = true;

            b = BitmapFactory.decodeByteArray(bao.toByteArray(), 0, bao.size(), o2);

        } catch (Exception e) {
        }
        return b;
    }

    /**
     * Logs each stack frame as its own WARNING record through java.util.logging, indenting each
     * one a space further than the one before, so the first frame has one leading space and the
     * tenth has ten.
     */
    public static void logStackTrace(Exception e) 
    {
        StackTraceElement[] trace = e.getStackTrace();
        String offset = "";
        for (int i = 0; i < trace.length; i++) 
        {
            offset += " ";
            String s = offset + trace[i].toString();
            java.util.logging.Logger.getLogger("com.renletix").logp(java.util.logging.Level.WARNING, "", "", s);
        }
    }

    /**
     * Formats as day/month/year. MONTH is zero-based, hence the +1, and %02d only sets a minimum
     * width, so a four-digit year prints in full. A null calendar means the current time, as in
     * the other formatters below.
     */
    public static String formatDate(Calendar cal) {

        if (cal == null) cal = Calendar.getInstance();

        return String.format("%02d/%02d/%02d"
                , new Object[] {
                        cal.get(Calendar.DAY_OF_MONTH)
                        , cal.get(Calendar.MONTH) + 1
                        , cal.get(Calendar.YEAR)
        });
    }

    /**
     * Year-month-day with dashes; its %02d year differs from the %04d of formatDateISO4DigitYear
     * only for years below 1000, which this one prints with fewer digits.
     */
    public static String formatDateISO(Calendar cal) {

        if (cal == null) cal = Calendar.getInstance();

        return String.format("%02d-%02d-%02d"
                , new Object[] {
                        cal.get(Calendar.YEAR)
                        , cal.get(Calendar.MONTH) + 1
                        , cal.get(Calendar.DAY_OF_MONTH)
        });
    }

    public static String formatDateISO4DigitYear(Calendar cal) {

        if (cal == null) cal = Calendar.getInstance();

        return String.format("%04d-%02d-%02d"
                , new Object[] {
                        cal.get(Calendar.YEAR)
                        , cal.get(Calendar.MONTH) + 1
                        , cal.get(Calendar.DAY_OF_MONTH)
        });
    }

    /**
     * Date as in formatDateISO followed by a 24-hour time; HOUR_OF_DAY runs 0 to 23, and each time
     * field is zero-padded to two digits.
     */
    public static String formatDateTimeISO(Calendar cal) {

        if (cal == null) cal = Calendar.getInstance();

        return String.format("%02d-%02d-%02d %02d:%02d:%02d"
                , new Object[] {
                        cal.get(Calendar.YEAR)
                        , cal.get(Calendar.MONTH) + 1
                        , cal.get(Calendar.DAY_OF_MONTH)
                        , cal.get(Calendar.HOUR_OF_DAY)
                        , cal.get(Calendar.MINUTE)
                        , cal.get(Calendar.SECOND)
        });
    }

    /**
     * Same layout as formatDateTime, built from epoch milliseconds and converted in the default
     * time zone of Calendar.getInstance().
     */
    public static String getFormatedDateTime(long time){
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        return String.format("%02d/%02d/%02d %02d:%02d:%02d"
                , new Object[] {
                        cal.get(Calendar.DAY_OF_MONTH)
                        , cal.get(Calendar.MONTH) + 1
                        , cal.get(Calendar.YEAR)
                        , cal.get(Calendar.HOUR_OF_DAY)
                        , cal.get(Calendar.MINUTE)
                        , cal.get(Calendar.SECOND)
        });
    }

    public static String formatDateTime(Calendar cal) {

        if (cal == null) cal = Calendar.getInstance();

        return String.format("%02d/%02d/%02d %02d:%02d:%02d"
                , new Object[] {
                        cal.get(Calendar.DAY_OF_MONTH)
                        , cal.get(Calendar.MONTH) + 1
                        , cal.get(Calendar.YEAR)
                        , cal.get(Calendar.HOUR_OF_DAY)
                        , cal.get(Calendar.MINUTE)
                        , cal.get(Calendar.SECOND)
        });
    }

    /**
     * With showMillisec false it delegates to formatDateTime; otherwise it adds a three-digit
     * millisecond field, so 7 ms prints as .007.
     */
    public static String formatDateTime(Calendar cal, boolean showMillisec) {
        String res;
        if (!showMillisec)
            res = formatDateTime(cal);
        else {
            if (cal == null) cal = Calendar.getInstance();

            res = String.format("%02d/%02d/%02d %02d:%02d:%02d.%03d"
                    , new Object[] {
                            cal.get(Calendar.DAY_OF_MONTH)
                            , cal.get(Calendar.MONTH) + 1
                            , cal.get(Calendar.YEAR)
                            , cal.get(Calendar.HOUR_OF_DAY)
                            , cal.get(Calendar.MINUTE)
                            , cal.get(Calendar.SECOND)
                            , cal.get(Calendar.MILLISECOND)
            });
        }
        return res;
    }

    public static String formatTime(Calendar cal) {

        if (cal == null) cal = Calendar.getInstance();

        return String.format("%02d:%02d:%02d"
                , new Object[] {
                        cal.get(Calendar.HOUR_OF_DAY)
                        , cal.get(Calendar.MINUTE)
                        , cal.get(Calendar.SECOND)
        });
    }

    /**
     * The null check runs before the delegation, so both branches format the current time when cal
     * is null.
     */
    public static String formatTime(Calendar cal, boolean showMillisec) {

        if (cal == null) cal = Calendar.getInstance();

        return !showMillisec
                ? formatTime(cal)
                : String.format("%02d:%02d:%02d.%03d"
                , new Object[] {
                        cal.get(Calendar.HOUR_OF_DAY)
                        , cal.get(Calendar.MINUTE)
                        , cal.get(Calendar.SECOND)
                        , cal.get(Calendar.MILLISECOND)
        }
        );
    }

    /**
     * Splits a duration into days, hours, minutes and seconds by subtracting each larger unit in
     * turn. Example: 90061500 ms gives 90061 s, that is 1 day of 86400 s, 1 hour, 1 minute, 1
     * second and 500 ms, printed as 1.01:01:01.500 with millis shown or 1.01:01:01 without. The
     * day prefix appears only when days is above 0, so hours stay below 24.
     */
    public static String formatTimeSpan(long diffMillisec, boolean showMillisec) {

        long totalSeconds = diffMillisec / 1000;

        long days = totalSeconds / (24 * 3600);
        long hours = (totalSeconds -  (24 * days * 3600))/ 3600;
        long min = (totalSeconds - (24 * days * 3600) - (3600 * hours))/60;
        long sec = (totalSeconds - (24 * days * 3600) - (3600 * hours) - 60 * min);

        long millisec = (diffMillisec % 1000);

        return String.format("%s%02d:%02d:%02d%s"
                , new Object[] {
                        days > 0 ? String.format("%d.", days) : "",
                        hours, min, sec
                        , showMillisec ? String.format(".%03d", millisec) : ""
        }
        );

    }

    public static String formatTimeSpan(Calendar from, Calendar to) {
        return formatTimeSpan(from, to, false);
    }

    /**
     * Unlike formatTimeSpan, hours are not folded into days: 90061000 ms gives 25 hours, 1 minute
     * and 1 second, printed as 25:01:01. Leftover milliseconds are dropped.
     */
    public static String formatHourTimeSpan(long diffMillisec) {
        long totalSeconds = diffMillisec / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds - (3600 * hours)) / 60;
        long seconds = (totalSeconds - (3600 * hours)) - (minutes * 60);
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Takes the absolute difference, so passing the calendars in either order gives the same span;
     * both must be non-null.
     */
    public static String formatTimeSpan(Calendar from, Calendar to, boolean showMillisec) {

        return formatTimeSpan(
            Math.abs(to.getTimeInMillis() - from.getTimeInMillis())
            , showMillisec
        );
    }

    /**
     * An instance method because the lookup goes through this.getClass(). Resources are read from
     * /com/renletix/res/.
     */
    public byte[] loadResource(String resourceName) throws Exception {

        // Stays null when the resource is missing, empty or fails to read; every exception is
        // caught, so the declared Exception is never thrown from here.
        byte[] returnBytes = null;
        InputStream ins = null;

        try {

            // The leading slash makes the path absolute on the class path instead of relative to
            // this class's package.
            ins = this.getClass().getResourceAsStream("/com/renletix/res/" + resourceName);
            if (ins != null)  {

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] nextByte = new byte[1];
                // Reads one byte per call until the stream reports end of data.
                while ((ins.read(nextByte, 0, 1)) != -1) {
                    baos.write(nextByte[0]);
                }

                // An empty resource leaves returnBytes null, so callers see empty and missing
                // resources the same way.
                if (baos.size() > 0)
                    returnBytes = baos.toByteArray();
            }

        } catch (Exception e) {
            returnBytes = null;
            e.printStackTrace();
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return returnBytes;
    }

    /**
     * Lists each byte as its unsigned decimal value followed by a space, so {-1, 16} gives "255 16
     * "; null gives an empty string.
     */
    public static String byteArrayString(byte[] arr) 
    {
        String rc = "";
        if (arr != null) 
        {
            for (int i = 0; i < arr.length; i++) 
            {
                rc += (arr[i] >= 0) ? arr[i] : (arr[i]+256);
                rc += " ";
            }
        }
        return rc;
    }

    /**
     * Joins two uppercase hex digits per byte with no separator: {-1, 10} gives FF0A; null gives
     * an empty string.
     */
    public static String byteArray2HexString(byte[] arr) 
    {
        String rc = "";
        if (arr != null) 
        {
            for (int i = 0; i < arr.length; i++) 
            {
                rc += byte2HexString(arr[i]);
            }
        }
        return rc;
    }

    /**
     * Turns the byte into 0 to 255, then emits the high nibble (s >> 4) before the low nibble (s &
     * 0xf); -1 becomes 255 and prints FF. Each nibble is 0 to 15, so one switch case always
     * matches and the result is always two characters.
     */
    public static String byte2HexString(byte b) 
    {
        String rc = "";
        short s = (short)((b >= 0) ? b : (b+256));

        for (int i = 0; i < 2; i++) 
        {
            byte bytePart;
            if (1 == i) 
            {
                bytePart = (byte)(s & 0xf);
            } 
            else 
            {
                bytePart = (byte)(s >> 4);
            }
            switch(bytePart) 
            {
                case (0) : rc += "0" ; break;
                case (1) : rc += "1" ; break;
                case (2) : rc += "2" ; break;
                case (3) : rc += "3" ; break;
                case (4) : rc += "4" ; break;
                case (5) : rc += "5" ; break;
                case (6) : rc += "6" ; break;
                case (7) : rc += "7" ; break;
                case (8) : rc += "8" ; break;
                case (9) : rc += "9" ; break;
                case (10) : rc += "A"; break;
                case (11) : rc += "B"; break;
                case (12) : rc += "C"; break;
                case (13) : rc += "D"; break;
                case (14) : rc += "E"; break;
                case (15) : rc += "F"; break;
            }
        }
        return rc;
    }

    /**
     * Least significant byte first: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}. The byteArray2*
     * readers below use the same order, so they undo these writers.
     */
    public static byte[] integer2ByteArray(int val) 
    {
        byte[] arr = new byte[4];
        for (int i = 0; i < arr.length; i++) 
        {
            arr[i] = (byte)(val >>> (i*8));
        }
        return arr;
    }

    /**
     * Little-endian like integer2ByteArray, over all eight bytes of the long.
     */
    public static byte[] long2ByteArray(long val) 
    {
        byte[] arr = new byte[8];
        for (int i = 0; i < arr.length; i++) 
        {
            arr[i] = (byte)(val >>> (i*8));
        }
        return arr;
    }

    /**
     * Little-endian like integer2ByteArray; val is widened to int before the shift, and only its
     * low 16 bits end up in the two bytes.
     */
    public static byte[] short2ByteArray(short val) 
    {
        byte[] arr = new byte[2];
        for (int i = 0; i < arr.length; i++) 
        {
            arr[i] = (byte)(val >>> (i*8));
        }
        return arr;
    }

    /**
     * Reads two little-endian bytes from startPos. Each byte is made unsigned before shifting, and
     * += on a short narrows back to 16 bits, so {0x34, 0x12} gives 4660 and {0xFF, 0xFF} gives -1.
     * source needs two bytes from startPos or arraycopy throws.
     */
    public static short byteArray2Short(byte[] source, int startPos) 
    {
        short curr;
        short val = 0;
        byte[] arr = new byte[2];
        System.arraycopy(source, startPos, arr, 0, arr.length);
        for (int i = 0; i < arr.length; i++) 
        {
            curr = (short)(((arr[i] >= 0) ? arr[i] : (arr[i]+256)) << (i*8));
            val += curr;
        }
        return val;
    }

    /**
     * Same read as byteArray2Short but summed in an int, so {0xFF, 0xFF} gives 65535 instead of
     * -1.
     */
    public static int byteArray2UnsignedShort(byte[] source, int startPos) 
    {
        int curr;
        int val = 0;
        byte[] arr = new byte[2];
        System.arraycopy(source, startPos, arr, 0, arr.length);
        for (int i = 0; i < arr.length; i++) 
        {
            curr = (((arr[i] >= 0) ? arr[i] : (arr[i]+256)) << (i*8));
            val += curr;
        }
        return val;
    }

    /**
     * Four little-endian bytes into an int; the top byte's shift by 24 can set the sign bit, so
     * four 0xFF bytes give -1.
     */
    public static int byteArray2Integer(byte[] source, int startPos) 
    {
        int curr;
        int val = 0;
        byte[] arr = new byte[4];
        System.arraycopy(source, startPos, arr, 0, arr.length);
        for (int i = 0; i < arr.length; i++) 
        {
            curr = (((arr[i] >= 0) ? arr[i] : (arr[i]+256)) << (i*8));
            val += curr;
        }
        return val;
    }

    /**
     * Each unsigned byte is widened to long before shifting, so the sign bit is never set: four
     * 0xFF bytes give 4294967295.
     */
    public static long byteArray2UnsignedInteger(byte[] source, int startPos) 
    {
        long curr;
        long val = 0L;
        byte[] arr = new byte[4];
        System.arraycopy(source, startPos, arr, 0, arr.length);
        for (int i = 0; i < arr.length; i++) 
        {
            curr = ((long)((arr[i] >= 0) ? arr[i] : (arr[i]+256)) << (i*8));
            val += curr;
        }
        return val;
    }

    /**
     * Eight little-endian bytes into a long; the cast to long before the shift matters, since an
     * int shift uses only the low five bits of its distance and a shift by 32 would act as a shift
     * by 0.
     */
    public static long byteArray2Long(byte[] source, int startPos) 
    {
        long curr;
        long val = 0L;
        byte[] arr = new byte[8];
        System.arraycopy(source, startPos, arr, 0, arr.length);
        for (int i = 0; i < arr.length; i++) 
        {
            curr = ((long)((arr[i] >= 0) ? arr[i] : (arr[i]+256)) << (i*8));
            val += curr;
        }
        return val;
    }

    /**
     * Pairs hex digits into bytes, first digit high. An odd length is rounded up and the last byte
     * gets only a high nibble: ABC gives {0xAB, 0xC0}. Characters that are not hex digits count as
     * 0. The length comes from getBytes(), which matches the char count for ASCII input.
     */
    public static byte[] hexString2ByteArray(String str) 
    {
        str = str.toUpperCase();
        int arrLen = (int)((str.getBytes().length/2.0)+0.5);
        byte[] arr = new byte[arrLen];
        for (int i=0,j=0; i < arr.length; i++, j+=2) 
        {
            arr[i] = (byte)(hexChar2Byte(str.charAt(j)) << 4);
            if ((j+1) < str.length()) 
            {
                arr[i] = (byte)(arr[i] | hexChar2Byte(str.charAt(j+1)));
            }
        }
        return arr;
    }

    /**
     * Maps one hex digit of either case to 0 to 15; any other character falls through the switch
     * and yields 0.
     */
    public static byte hexChar2Byte(char ch) 
    {
        byte rc = 0;
        switch(ch) 
        {
            case ('0') : rc = 0; break;
            case ('1') : rc = 1; break;
            case ('2') : rc = 2; break;
            case ('3') : rc = 3; break;
            case ('4') : rc = 4; break;
            case ('5') : rc = 5; break;
            case ('6') : rc = 6; break;
            case ('7') : rc = 7; break;
            case ('8') : rc = 8; break;
            case ('9') : rc = 9; break;
            case ('A') : 
            case ('a') : rc = 10; break;
            case ('B') : 
            case ('b') : rc = 11; break;
            case ('C') : 
            case ('c') : rc = 12; break;
            case ('D') : 
            case ('d') : rc = 13; break;
            case ('E') : 
            case ('e') : rc = 14; break;
            case ('F') : 
            case ('f') : rc = 15; break;
        }
        return rc;
    }

    /**
     * Tries a fixed list of system property keys in order and returns the first non-null value, or
     * an empty string when none is set, so it never returns null.
     */
    public static String getIMEI() 
    {
        String IMEI = System.getProperty("phone.imei");

        if (IMEI == null) 
        {
            IMEI = System.getProperty("com.sonyericsson.imei");
            if (IMEI == null) 
            {
                IMEI = System.getProperty("com.siemens.IMEI");
                if (IMEI == null) 
                {
                    IMEI = System.getProperty("com.nokia.IMEI");
                    if (IMEI == null) 
                    {
                        IMEI = System.getProperty("com.nokia.mid.imei");
                        if (IMEI == null) 
                        {
                            IMEI = System.getProperty("IMEI");
                            if (IMEI == null) 
                            {
                                IMEI = "";
                            }
                        }
                    }
                }
            }
        }

        return IMEI;
    }

    /* 
     * Returns a platform String that contains the SDK version, the Release version and the device model
     */
    public static String getPlatform() 
    {
        return String.format("android/%s/%s/%s", Build.VERSION.SDK, Build.VERSION.RELEASE, Build.MODEL);
    }

    /**
     * Picks a width from threshold bands: 480 or 320 gives 58, 240 gives 48, 160 gives 32, and
     * anything below 158 is returned unchanged, so 120 stays 120.
     */
    public static int getThumbnailWidth(int screenWidth) 
    {
        int width = screenWidth;
        if (320 <= screenWidth) {
            width = 58;
        } else if (220 <= screenWidth) {
            width = 48;
        } else if (158 <= screenWidth) {
            width = 32;
        }
        return width;
    }

    /**
     * Chooses the largest 1024-based unit not above value and divides with integer division, so
     * 1536 gives 1 KB and 5 * 1024 * 1024 gives 5 MB; below 1024 the value keeps the base unit b
     * or B. The bits flag changes only the unit letters, not the arithmetic.
     */
    public static String formatBitsBytes(long value, boolean bits) 
    {

        long formatted = value;
        String unit = bits ? "b" : "B";
        if (1024L <= value && value < 1024 * 1024L) {
            formatted = value / 1024L;
            unit = bits ? "Kb" : "KB";
        } else if (1024 * 1024L <= value && value < 1024 * 1024 * 1024L) {
            formatted = value / (1024 * 1024L);
            unit = bits ? "Mb" : "MB";
        } else if (1024 * 1024 * 1024L <= value) {
            formatted = value / (1024 * 1024 * 1024L);
            unit = bits ? "Gb" : "GB";
        }

        String valueStr = String.valueOf(formatted);
        int dotIndex = valueStr.indexOf('.');
        if (dotIndex > 0) {
            if ((valueStr.length() - dotIndex) > 2) {
                valueStr = valueStr.substring(0, dotIndex + 2);
            }
        }

        return valueStr + " " + unit;
    }

    /**
     * Copies the table and recursively copies any nested Hashtable value, so nested tables in the
     * result are independent of the source. Other values are shared by reference between source
     * and copy.
     */
    public static Hashtable clone(Hashtable source) 
    {
        Hashtable clone = new Hashtable();
        for (Enumeration en = source.keys(); en.hasMoreElements(); ) 
        {
            Object key = en.nextElement(); 
            Object value = source.get(key);
            if (value instanceof Hashtable) 
            {
                clone.put(key, clone((Hashtable)value));
            } 
            else 
            {
                clone.put(key, source.get(key));
            }
        }
        return clone;
    }

    /**
     * Splits <tt>string</tt> into tokens delimited by any of the characters
     * in <tt>find</tt> and returns the tokens joined, each one followed by
     * <tt>repl</tt>.
     * 
     * @param string <tt>String</tt> to be split
     * @param find the delimiter characters
     * @param repl <tt>String</tt> appended after each token
     * @return the tokens each followed by <tt>repl</tt>; <tt>string</tt> itself
     * if tokenizing fails
     */
    public static String replaceSubstring(String string, String find, String repl) 
    {
        // Empty tokens between adjacent delimiters are dropped and repl follows every token, the
        // last included: a,b,,c with find , and repl ; gives a;b;c;. A null string makes the
        // tokenizer throw, and the catch then returns that null.
        StringBuffer res = new StringBuffer();
        try 
        {
            StringTokenizer tokenizer = new StringTokenizer(string, find);
            while (tokenizer.hasMoreElements()) 
            {
                res.append(tokenizer.nextToken()).append(repl);
            }
        } 
        catch (Exception e) 
        {
            return string;
        }
        return res.toString();
    }

    /**
     * Returns true if specific string is null or empty
     * 
     * @param str String to be verified
     * @return true If specific string is null or empty
     */
    public static boolean isNullOrEmpty (String str) 
    {
        return ((str == null) || (str.length() == 0));
    }


    /**
     * toHexString of an ARGB int with a nonzero alpha gives eight lowercase digits; keeping the
     * last six leaves only RGB, so 0xFF336699 gives #336699.
     */
    public static String colorToHtmlStyle(int color) {
        String html = Integer.toHexString(color);
        if (html.length() > 6) { //remove the alpha channel in ARGB
            html = html.substring(html.length()-6);
        }
        return "#" + html;
    }

    /**
     * Returns the color saved in <tt>htmlStyleColor</tt> as an <tt>int</tt>.
     * If the conversion of the value in <tt>htmlStyleColor</tt> cannot be 
     * done, 0 is returned.
     * The String should be in the standard HTML format for indicating 
     * color, i.e. #RRGGBB
     * 
     * @param htmlStyleColor An <tt>String</tt> representing a color in the 
     *                       standard HTML format color: #RRGGBB
     * @return the color saved in <tt>htmlStyleColor</tt> as an <tt>int</tt>; 
     *         0 if the conversion cannot be done
     */
    public static int getColorFromHtmlStyle(String htmlStyleColor) 
    {
        return getColorFromHtmlStyle(htmlStyleColor, 0);
    }
    
    /**
     * Returns the color saved in <tt>htmlStyleColor</tt> as an <tt>int</tt>.
     * If the conversion of the value in <tt>htmlStyleColor</tt> cannot be 
     * done, <tt>def</tt> is returned.
     * The String should be in the standard HTML format for indicating 
     * color, i.e. #RRGGBB, or a known color name
     * 
     * @param htmlStyleColor An <tt>String</tt> representing a color in the 
     *                       standard HTML format color: #RRGGBB
     * @param def The default color in case <tt>htmlStyleColor</tt> 
     *            cannot be converted into a proper color
     * 
     * @return the color saved in <tt>htmlStyleColor</tt> as an <tt>int</tt>; 
     *         <tt>def</tt> if the conversion cannot be done
     */
    public static int getColorFromHtmlStyle(String htmlStyleColor, int def) 
    {
        if (!Util.isNullOrEmpty(htmlStyleColor)) 
        {
            // Everything from the first ; on is dropped, so #FF8000; becomes #FF8000; a ; at index
            // 0 is kept, and the value then fails the # check below.
            if (htmlStyleColor.indexOf(";") > 0) {
                htmlStyleColor = htmlStyleColor.substring(0,htmlStyleColor.indexOf(";"));
            }

            // Name lookup comes first, so Red becomes #FF0000 before parsing, and a value that is
            // already hex passes through unchanged.
            htmlStyleColor = getColorFromKnown(htmlStyleColor);
            if ((htmlStyleColor.startsWith("#")) && (htmlStyleColor.length() >= 7)) 
            {
                // Only values starting with # and at least seven chars long reach here, and longer
                // ones are cut to seven, so #FF800080 is read as #FF8000.
                htmlStyleColor = (htmlStyleColor.length() > 7)?htmlStyleColor.substring(0, 7):htmlStyleColor;
                byte[] value = hexString2ByteArray(htmlStyleColor.substring(1));
                if (value != null && value.length == 3) 
                {
                    int r = value[0] >= 0 ? value[0]: value[0]+256;
                    int g = value[1] >= 0 ? value[1]: value[1]+256;

                    // -16777216 is 0xFF000000, a fully opaque alpha byte in ARGB. Each channel is
                    // made unsigned first, so for #FF8000 the sum is 0xFF000000 + 0xFF0000 +
                    // 0x8000 + 0, that is 0xFFFF8000.
                    return -16777216 + (r << 16) + (g << 8) + (value[2] >= 0 ? value[2]: value[2]+256);

                }
            }
        }
        return def;
    }
    
    /**
     * Splits on the exact separator string and keeps empty pieces: a,,b gives [a, , b], a trailing
     * separator adds a final empty string, and a string without the separator gives one element
     * holding the whole string.
     */
    public static String[] split(String original, String separator) {
        Vector nodes = new Vector();

        int index = original.indexOf(separator);

        while (index >= 0) {
            nodes.addElement(original.substring(0, index));
            original = original.substring(index + separator.length());
            index = original.indexOf(separator);
        }

        nodes.addElement(original);

        String[] result = new String[nodes.size()];

        if (nodes.size() > 0) {
            for (int loop = 0; loop < nodes.size(); loop++) {
                result[loop] = (String) nodes.elementAt(loop);
            }
        }
        return result;
    } 
    
    /**
     * Replaces every occurrence of <tt>searchStr</tt> in <tt>text</tt>
     * with <tt>replacementStr</tt>.
     * 
     * @param text the text to search in; may be null
     * @param searchStr the string to find
     * @param replacementStr the string to put in its place
     * 
     * @return the resulting text, or null if <tt>text</tt> is null
     */
    public static String replace(String text, String searchStr, String replacementStr)
    {
    	if (text != null)
        { 
	        StringBuffer sb = new StringBuffer();
	        int searchStringPos = text.indexOf(searchStr);
	        int startPos = 0;
	        int searchStringLength = searchStr.length(); 
	        
	        // Walks matches left to right without overlap, copying the text between them;
	        // replacing aa with b in aaa gives ba, since the search resumes after the first match.
	        while (searchStringPos != -1)
	        {
	            sb.append(text.substring(startPos, searchStringPos)).append(replacementStr);
	            startPos = searchStringPos + searchStringLength;
	            searchStringPos = text.indexOf(searchStr, startPos);
	        } 
	         
	        sb.append(text.substring(startPos, text.length()));
	        text = sb.toString();
        }
        
        return text;
    }    
}
