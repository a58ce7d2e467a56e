/*
 * Represents one node of a server-described UI tree. Each node holds a table of string attributes
 * and a lazily created list of child elements. Typed getters parse those attributes and fall back
 * to defaults when a value is absent or malformed. Nodes are filled from XML Node objects by
 * initalize and update. Attribute changes on a node whose response id differs from the session's
 * current one are queued by name, and commit later detaches nodes flagged as deleted and turns the
 * queue into property-change notifications. Static helpers convert border strings and font
 * descriptors and scale font sizes from display metrics, caching scale factors in static fields
 * shared by all instances.
 */
package com.renletix.state;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.renletix.common.Base64;
import com.renletix.common.CollectionChangedEvent;
import com.renletix.common.CollectionObserver;
import com.renletix.common.Font;
import com.renletix.common.Util;
import com.renletix.common.xml.objectmodel.Node;
import com.renletix.hbusiness.ActivityBase;
import com.renletix.hbusiness.WGAttributes;
import com.renletix.log.Logger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Acts as the observer of its own child collection, so any change to the children is routed into
 * the same queued-change path as an attribute change.
 */
public class ElementState extends PropertyChangedNotifier implements
		CollectionObserver {

	// Element constants
	public static final int BACKGROUND_IMAGE_LAYOUT_NODE = 0;
	public static final int BACKGROUND_IMAGE_LAYOUT_TILE = 1;
	public static final int BACKGROUND_IMAGE_LAYOUT_CENTER = 2;
	public static final int BACKGROUND_IMAGE_LAYOUT_STRETCH = 3;
	public static final int BACKGROUND_IMAGE_LAYOUT_ZOOM = 4;
	public static final short TEXT_FIELD_DEFAULT = 0;
	public static final short TEXT_FIELD_DIGITS = 1;
	public static final short TEXT_FIELD_ENGLISH = 2;
	public static final short TEXT_FIELD_ENGLISH_NUMERIC = 3;
	public static final short TEXT_FIELD_MAIL = 4;
	public static final short TEXT_FIELD_HEBREW = 5;
	public static final short TEXT_FIELD_NO_HEBREW = 6;
	public static final short TEXT_FIELD_NUMBERS = 7;
	public static final short TEXT_FIELD_SHEMNIYAR = 9;
	public static final short TEXT_FIELD_SYMBOL = 10;
	public static final short TEXT_FIELD_SERVER_SIDE_CONTROLED = 21;
	public static final short TEXT_FIELD_FLOAT_NUMBER = 13;
	public static final short TEXT_FIELD_KEYBOARD_DEFAULT = 0;
	public static final short TEXT_FIELD_KEYBOARD_NUMERIC = 1;
	/**
	 * Each event constant is a distinct power of two, so several can be combined in one int
	 * bitmask, e.g. EVENT_CLICK | EVENT_LOST_FOCUS = 33.
	 */
	public static final int EVENT_NONE = 0;
	public static final int EVENT_CLICK = 1;
	public static final int EVENT_DOUBLECLICK = 2;
	public static final int EVENT_KEY_DOWN = 4;
	public static final int EVENT_VALUE_CHANGED = 8;
	public static final int EVENT_GOT_FOCUS = 16;
	public static final int EVENT_LOST_FOCUS = 32;
	public static final int EVENT_CHECKED_CHANGE = 64;
	public static final int EVENT_SIZE_CHANGED = 128;
	public static final int EVENT_ENTER_KEY_DOWN = 256;
	public static final int EVENT_LOCATION_CHANGED = 512;
	public static final int EVENT_EXPANDED = 1024;
	public static final int EVENT_COLLAPSED = 2048;
	public static final int EVENT_SELECTION_CHANGED = 4096;
	public static final int EVENT_DRAG_DROP = 8192;
	public static final int EVENT_AFTER_LABEL_EDIT = 16384;
	public static final int EVENT_CHANGE_COLUMN_WIDTH = 32768;
	public static final int EVENT_RIGHT_CLICK = 65536;
	public static final int EVENT_CLOSED = 131072;
	public static final int EVENT_WINDOW_STATE_CHANGED = 262144;
	public static final int EVENT_ACTIVATED = 524288;
	public static final int EVENT_DEACTIVATE = 1048576;
	public static final int EVENT_ENTER = 2097152;
	public static final int EVENT_LEAVE = 4194304;
	public static final int EVENT_CLOSING = 8388608;
	/**
	 * UPDATE_MODE_UPDATE, REFRESH and CREATE let the private setAttribute queue a change; CLIENT
	 * is the one mode that suppresses that queueing.
	 */
	public static final int UPDATE_MODE_UPDATE = 0;
	public static final int UPDATE_MODE_REFRESH = 2;
	public static final int UPDATE_MODE_CREATE = 1;
	public static final int UPDATE_MODE_CLIENT = 3;
	private static ElementState[] _emptyElementCollection = new ElementState[0];
	/**
	 * Bits stored in _flags through setFlag and getFlag; values are distinct bits so several can
	 * be set at once.
	 */
	protected final static short FLAG_DISPOSED = 0x1;
	protected final static short FLAG_REMOVED = 0x2;

	protected final static short FLAG_ADDED = 4;

	protected final static short FLAG_ATTRIBUTES_CHANGED = 16;

	protected final static short FLAG_REVISION_CHANGED = 32;

	protected final static short FLAG_LAYOUT_UPDATED = 64;

	/**
	 * When false, getFont uses the parsed size as is and skips all display-based scaling.
	 */
	public static boolean includeNewFontSizeCalculation = true;

	/**
	 * Scale factors for non-button text, computed once from display metrics by whichever of
	 * getScaledSize or getScaledSizeForTablet runs first, then reused by both.
	 */
	private static float _scaleDpi = 1f;
	private static float _scaleDpiButton = 1f;
	private static float _scaleResolution = 1f;
	private static float _scaleResolutionButton = 1f;
	/**
	 * Guards the one-time computation of _scaleDpi and _scaleResolution; _scaleSetButton does the
	 * same for the button pair.
	 */
	private static boolean _scaleSet = false;
	private static boolean _scaleSetButton = false;
	public static float smallestSize = 100f;

	/**
	 * Diagonal screen size in inches, rounded to one decimal; 0 means not yet computed, so the
	 * first tablet scaling call computes it.
	 */
	static double screenInches = 0;

	public static class BorderConverter {
		private static final String DEFAULT_WIDTH = "0px";

		private static final String DEFAULT_COLOR = "#000000";

		/**
		 * Empty or null input, the word none, or any string containing clear counts as no border.
		 */
		public static boolean hasBorder(String strBorder) {
			return !Util.isNullOrEmpty(strBorder) && !strBorder.equals("none")
					&& strBorder.indexOf("clear") < 0;
		}

		public static boolean hasDefaultBorder(String strBorder) {
			return Util.isNullOrEmpty(strBorder);
		}

		/**
		 * Reads the first space-separated token as the width, strips a trailing px and anything up
		 * to a colon, then parses it. For example "2px solid #ff0000" gives 2, and "width:3px"
		 * gives "width:3" then 3. Missing, none, or unparsable input yields 0.
		 */
		public static int convertToBorderThickness(String strBorder) {
			int i = 0;
			try {
				if (!hasDefaultBorder(strBorder) && hasBorder(strBorder)) {
					String strWidth = getBorderPart(strBorder, DEFAULT_WIDTH, 0);
					if (strWidth.endsWith("px")) {
						strWidth = strWidth.substring(0, strWidth.length() - 2);
					}
					if (strWidth.indexOf(":") >= 0) {
						strWidth = strWidth.substring(strWidth.indexOf(":") + 1);
					}
					i = Integer.parseInt(strWidth);
				}
			} catch (Exception e) {
			}
			return i;
		}

		/**
		 * Uses the third token as an HTML-style color, so "2px solid #ff0000" resolves "#ff0000".
		 * If there are fewer than three tokens, "#000000" is used; no border at all returns -1.
		 */
		public static int convertToBorderColor(String strBorder) {
			return !hasDefaultBorder(strBorder) && hasBorder(strBorder) ? Util
					.getColorFromHtmlStyle(getBorderPart(strBorder,
							DEFAULT_COLOR, 2)) : -1;
		}

		private static String getBorderPart(String strBorder, String strDefault,
				int intIndex) {

			// Returns strDefault when the string has too few tokens for intIndex instead of
			// throwing.
			String[] arrBorder = Util.split(strBorder, " ");
			return arrBorder.length > intIndex ? arrBorder[intIndex]
					: strDefault;

		}

		private static void log(String function, String msg) {
			Logger.log("BorderConverter." + function + "\t" + msg);
		}
	}

	public int getPercent() {
		// The value is parsed as a double and then cast, so "42.9" becomes 42, and an absent or
		// non-numeric value gives 0.
		return (int) getAttribute("Precent", 0);
	}

	public boolean isChecked() {

		// Accepts either "1" or "true"; any other value, including an absent one, reads as
		// unchecked.
		String strChecked = getAttribute("C");

		return (strChecked != null && "1".equals(strChecked))
				|| "true".equals(strChecked);

	}

	public int getBackgroundColor() {
		// Returns -1 when BG is absent or Util.getColorFromHtmlStyle throws, so callers can tell
		// "no background" apart from a real color.
		int i = -1;
		String strBackground = getAttribute("BG");

		if (!Util.isNullOrEmpty(strBackground)) {
			try {
				i = Util.getColorFromHtmlStyle(strBackground, -1);
			} catch (Exception e) {
			}
		}
		return i;
	}

	public String getHTMLStyleBackgroundColor() {
		String strBackground = getAttribute("BG");

		// Returns null rather than an empty string when BG is unset; otherwise the value is passed
		// through Util.getColorFromKnown.
		return Util.isNullOrEmpty(strBackground) ? null : Util
				.getColorFromKnown(strBackground);
	}

	public boolean isIndexGraphPanel() {
		String isIndexGraphPanel = getAttribute("IMMARKETGRAPH");

		return isIndexGraphPanel != null && "1".equals(isIndexGraphPanel);
	}
	
	
	public boolean isStringGraphPanel() {
		String isStringGraphPanel = getAttribute("IMSTRINGPICPANEL");

		return isStringGraphPanel != null && "1".equals(isStringGraphPanel);
	}


	public String getJSONString() {
		String s = null;
		try {
			// Decodes the Base64 attribute and reads the bytes as UTF-8 text. Any failure, such as
			// invalid Base64, prints the stack trace and returns null.
			s = new String(Base64.decode((getAttribute("IMGRAPHXML"))), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	public byte[] getPixData() {
		byte[] b = null;
		try {
			// Returns the raw Base64-decoded bytes, or null if decoding throws.
			b = Base64.decode(getAttribute("IMSTRINGPIX"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}
	
	public boolean isStringPixComeFromWebService(){
		String isStringPixComeFromWebService = getAttribute("IMUSEWEB");

		return isStringPixComeFromWebService != null && "1".equals(isStringPixComeFromWebService);
	}
	
	public String getStringPixWebServiceKey(){
		
		return getAttribute("IMSERVICEKEY");
	}

	public String getBackgroundImagePath() {
		return getAttribute("BI");
	}

	public boolean isBackgroundImageDefined() {

		String strBackgroundImage = getAttribute("BI");
		return !Util.isNullOrEmpty(strBackgroundImage);

	}

	public Bitmap getBackgroundImage() {
		String strBackgroundImage = getAttribute("BI");
		// Checks for an empty path first so no download is attempted when BI is unset.
		return Util.isNullOrEmpty(strBackgroundImage) ? null
				: getAttributeAsImage("BI");
	}

	public boolean isRowButton() {
		String isRowButton = getAttribute("IMROWB");
		return isRowButton != null && "1".equals(isRowButton);
	}

	public int getIdeoRowType() {
		int i = 0;
		try {
			// An absent attribute reads as "", which makes parseInt throw, so the default 0 is
			// returned; the same pattern applies to the other try/parseInt getters below.
			String idx = getAttribute("IMROWTYPE");
			i = Integer.parseInt(idx);
		} catch (Exception e) {
		}
		return i;
	}

	public int getBackgroundImageLayout() {
		return (int) getAttribute("BIL", 0);
	}

	public int getForegroundColor() {
		String strFore = getAttribute("FR");
		// Black is the default when FR is absent or cannot be parsed as a color.
		int i = Color.BLACK;
		if (!Util.isNullOrEmpty(strFore)) {
			try {
				i = Util.getColorFromHtmlStyle(strFore);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return i;
	}

	public Font getFont() {

		return getFont(false);

	}

	public Font getFont(boolean isButton) {
		return getFont(getAttribute("FN"), isButton);
	}

	public static Font getFont(String FN) {
		return getFont(FN, false);
	}

	/**
	 * Parses a space-separated descriptor after lowercasing it. Style comes from the words bold
	 * and/or italic anywhere in the string. Token 3 is the size with an optional pt or px suffix,
	 * and token 4 is the family. For example "bold x x 14px arial" gives BOLD at the scaled size
	 * of 14 in PX units with family "arial". With fewer than four tokens the size stays -1, and a
	 * parse error leaves whatever was set before it.
	 */
	public static Font getFont(String FN, boolean isButton) {
		FN = FN.toLowerCase();

		int intStyle = Typeface.NORMAL, intUnit = TypedValue.COMPLEX_UNIT_PX;
		float fontSize = -1;
		String strFamily = null;

		if (FN.indexOf("bold") >= 0) {
			intStyle = Typeface.BOLD;
		}
		if (FN.indexOf("italic") >= 0) {
			intStyle = Typeface.ITALIC;
		}
		// Needed because the italic check above overwrites BOLD with ITALIC; both words together
		// must yield BOLD_ITALIC.
		if (FN.indexOf("bold") >= 0 && FN.indexOf("italic") >= 0) {
			intStyle = Typeface.BOLD_ITALIC;
		}
		if (intStyle == Typeface.NORMAL)
			intStyle = Typeface.NORMAL; // in case none of (bold, italic, bold+italic)
		try {
			String[] arr = Util.split(FN, " ");

			if (arr.length >= 4) {
				String val = arr[3];
				if (val.endsWith("pt")) {
					intUnit = TypedValue.COMPLEX_UNIT_PT;
					val = val.substring(0, val.length() - 2);
				} else if (val.endsWith("px")) {
					intUnit = TypedValue.COMPLEX_UNIT_PX;
					val = val.substring(0, val.length() - 2);
				}

				// Tablets that are not emulators use the screen-inches formula; phones and
				// emulators use the density/resolution formula.
				if (includeNewFontSizeCalculation) {
					if ((ActivityBase.isForTablet()) && (isEmulator() == false)) {
						fontSize = getScaledSizeForTablet(Float.parseFloat(val),
								isButton);
					} else {
						fontSize = getScaledSize(Float.parseFloat(val), isButton);
					}
				} else {
					fontSize = Float.parseFloat(val);
				}
			}

			if (arr.length >= 5) {
				strFamily = arr[4];
			}

		} catch (Exception e) {

		}

		return new Font(Typeface.create(strFamily, intStyle), fontSize, intUnit);

	}

	private static String getSystemProperty(String name) throws Exception {
		// Reaches android.os.SystemProperties by reflection and calls its static get(String). Any
		// reflection failure propagates to the caller as an exception.
		Class systemPropertyClazz = Class.forName("android.os.SystemProperties");
		return (String) systemPropertyClazz.getMethod("get", new Class[] { String.class })
				.invoke(systemPropertyClazz, new Object[] { name });
	}

	/**
	 * Checks whether the app is running on an emulator.
	 *
	 * @return true on an emulator, false otherwise
	 */
	public static boolean isEmulator() {

		// Matches a goldfish hardware name, any non-empty ro.kernel.qemu, or the model "sdk". If
		// reading a property throws, the method reports false.
		boolean ret = false;

		try {
			boolean goldfish = getSystemProperty("ro.hardware").contains(
					"goldfish");
			boolean emu = getSystemProperty("ro.kernel.qemu").length() > 0;
			boolean sdk = getSystemProperty("ro.product.model").equals("sdk");

			if (goldfish || emu || sdk) {
				ret = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return ret;
	}

	/**
	 * Multiplies the size by a density factor (dpi / 240, capped at XHIGH, at least 0.9) and a
	 * resolution factor (pixel count / 384000, at least 1). The resolution factor is forced to 1
	 * when the density factor is 1 or more. Example: 480 dpi is capped to 320, giving 1.333; since
	 * the device is XXHIGH it is reduced by 0.8 to 1.067, so 12 becomes 12.8. Example: 160 dpi on
	 * 480x800 gives 0.667, raised to 0.9, so 12 becomes 10.8.
	 */
	public static float getScaledSize(float originalSize, boolean isButton) {
		float afterScaling;

		if (!isButton) {
			DisplayMetrics dm = new DisplayMetrics();
			// Metrics are read on every non-button call because the XXHIGH check below uses the
			// live densityDpi, not the cached factors.
			ActivityBase.getInstance().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);

			if (!_scaleSet) {
				int density = dm.densityDpi;
				if (dm.densityDpi > DisplayMetrics.DENSITY_XHIGH)
					density = DisplayMetrics.DENSITY_XHIGH;

				_scaleDpi = density / (float) 240;
				_scaleResolution = (float) (dm.widthPixels * dm.heightPixels)
						/ 384000;

				if (_scaleDpi >= 1f) {
					_scaleResolution = 1f;
				}

				_scaleSet = true;
			}
			float tmpScaleDpi = _scaleDpi;
			if (tmpScaleDpi > 1f) {
				// The reduction is applied to a local copy, so the cached _scaleDpi stays the raw
				// density ratio.
				if (dm.densityDpi >= DisplayMetrics.DENSITY_XXHIGH)
					tmpScaleDpi *= 0.8;
				else
					tmpScaleDpi *= 0.9;
			}

			float minScaleDpi = 0.9f;
			afterScaling = Math.max(tmpScaleDpi, minScaleDpi) * originalSize
					* Math.max(_scaleResolution, 1f);
		} else {
			if (!_scaleSetButton) {
				DisplayMetrics dm = new DisplayMetrics();
				ActivityBase.getInstance().getWindowManager().getDefaultDisplay()
						.getMetrics(dm);

				// Unlike the text path, button density is not capped at XHIGH.
				int density = dm.densityDpi;

				_scaleDpiButton = density / (float) 240;
				_scaleResolutionButton = (float) (dm.widthPixels * dm.heightPixels)
						/ 384000;

				if (_scaleDpiButton >= 1f) {
					_scaleResolutionButton = 1f;
				}

				_scaleSetButton = true;
			}
			float tmpScaleDpi = _scaleDpiButton;
			if (tmpScaleDpi > 1f) {
				tmpScaleDpi *= 0.9;
			}

			float minScaleDpi = 0.9f;
			afterScaling = Math.max(tmpScaleDpi, minScaleDpi) * originalSize
					* Math.max(_scaleResolutionButton, 1f);
		}
		return afterScaling;
	}

	/**
	 * Delegates with isHtml false, so only the text and button branches of the three-argument
	 * overload are used.
	 */
	public static float getScaledSizeForTablet(float originalSize, boolean isButton) {
		return getScaledSizeForTablet(originalSize, isButton, false);
	}

	public static float getScaledSizeForTablet(float originalSize,
			boolean isButton, boolean isHtml) {
		float returnedValue;

		// Computes the diagonal by adding the status bar height to the reported height, then
		// rounds to one decimal. For example, 6 inches wide and 8 inches tall give sqrt(36 + 64) =
		// 10.0.
		if (screenInches == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			ActivityBase.getInstance().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
			double y = Math.pow((Util.getStatusBarHeight(ActivityBase.getInstance()) + dm.heightPixels)
					/ dm.ydpi, 2);
			screenInches = Math.sqrt(x + y);
			Logger.log("Screen Size in inches  before round: " + screenInches);
			screenInches = (double) Math.round(screenInches * 10) / 10;
			Logger.log("Screen Size in inches  after round: " + screenInches);
		}

		// The HTML branch recomputes its factors locally on every call and caps the resolution
		// factor at 2 when density is below 1. For example, 160 dpi at 1280x800 gives max(0.667,
		// 0.9) * 12 * min(2, 2.667) = 21.6.
		if (isHtml) {
			DisplayMetrics dm = new DisplayMetrics();
			ActivityBase.getInstance().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			int density = dm.densityDpi;
			if (dm.densityDpi > DisplayMetrics.DENSITY_XHIGH)
				density = DisplayMetrics.DENSITY_XHIGH;

			float scaleDpi = density / (float) 240;
			float scaleResolution = (float) (dm.widthPixels * dm.heightPixels)
					/ 384000;

			if (scaleDpi >= 1f) {
				scaleResolution = 1f;
			} else {
				scaleResolution = Math.min(2f, scaleResolution);
			}

			float tmpScaleDpi = scaleDpi;
			if (tmpScaleDpi > 1f) {
				tmpScaleDpi *= 0.9;
			}

			float minScaleDpi = 0.9f;

			returnedValue = Math.max(tmpScaleDpi, minScaleDpi) * originalSize
					* Math.max(scaleResolution, 1f);

		}

		else if (!isButton) {

			// Shares _scaleSet and the cached pair with getScaledSize. The resolution factor is
			// not forced to 1 here, so the stored value depends on which method computed it first.
			if (!_scaleSet) {
				DisplayMetrics dm = new DisplayMetrics();
				ActivityBase.getInstance().getWindowManager().getDefaultDisplay()
						.getMetrics(dm);
				int density = dm.densityDpi;
				if (dm.densityDpi > DisplayMetrics.DENSITY_XHIGH)
					density = DisplayMetrics.DENSITY_XHIGH;

				_scaleDpi = density / (float) 240;
				_scaleResolution = (float) (dm.widthPixels * dm.heightPixels)
						/ 384000;

				if (_scaleDpi >= 1f) {
				}

				_scaleSet = true;
			}

			float tmpScaleDpi = _scaleDpi;
			if (tmpScaleDpi > 1f) {
				tmpScaleDpi *= 0.9;
			}

			// Size grows with screen size and density and shrinks with pixel count. For example,
			// 10 inches, dpi factor 0.667 and resolution 2.667 give 10 / 2.667 * 0.667 * 12 = 30.
			returnedValue = (float) screenInches / _scaleResolution * _scaleDpi
					* originalSize;
		} else {
			if (!_scaleSetButton) {
				DisplayMetrics dm = new DisplayMetrics();
				ActivityBase.getInstance().getWindowManager().getDefaultDisplay()
						.getMetrics(dm);

				int density = dm.densityDpi;

				_scaleDpiButton = density / (float) 240;
				_scaleResolutionButton = (float) (dm.widthPixels * dm.heightPixels)
						/ 384000;

				if (_scaleDpiButton >= 1f) {
					_scaleResolutionButton = 1f;
				}

				_scaleSetButton = true;
			}

			float tmpScaleDpi = _scaleDpiButton;
			if (tmpScaleDpi > 1f) {
				tmpScaleDpi *= 0.9;
			}

			// Tablet buttons allow the density factor down to 0.6, unlike the 0.9 floor elsewhere.
			float minScaleDpi = 0.6f;

			returnedValue = Math.max(tmpScaleDpi, minScaleDpi) * originalSize
					* Math.max(_scaleResolutionButton, 1f);
		}
		return returnedValue;
	}

	public int getBorderThickness() {
		// Lowercased before parsing so a suffix like PX is stripped too; the color path below
		// passes the raw string.
		return BorderConverter.convertToBorderThickness(getAttribute("BR")
				.toLowerCase());
	}

	public int getBorderColor() {
		return BorderConverter.convertToBorderColor(getAttribute("BR"));
	}

	public int getIndex() {
		// Missing or non-numeric IX gives -1, which callers can treat as "no index".
		return (int) getAttribute("IX", -1);
	}

	/**
	 * Collects options two levels down: each direct child named OS, compared case-insensitively,
	 * contributes its own children named O, in collection order. Other children are ignored, and
	 * the result is a new Vector each call.
	 */
	public Vector getOptions() {
		Vector options = new Vector();

		Enumeration opts = getElements().elements();
		while (opts.hasMoreElements()) {
			ElementState os = ((ElementState) opts.nextElement());
			if ("OS".equalsIgnoreCase(os.getName())) {
				Enumeration opt = os.getElements().elements();
				while (opt.hasMoreElements()) {
					ElementState o = ((ElementState) opt.nextElement());
					if ("O".equalsIgnoreCase(o.getName())) {
						options.addElement(o);
					}
				}
			}
		}

		return options;
	}

	public int getTextBoxAction() {
		int i = 0;
		try {
			String TextBoxAction = getAttribute("IMTXTBACT");
			if (!Util.isNullOrEmpty(TextBoxAction)) {
				i = Integer.valueOf(TextBoxAction);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	public boolean isTextBoxBackGroundImageUse() {
		// An absent attribute reads as "", which is not "0", so the default is true; only an
		// explicit "0" turns it off.
		String strTextBoxBackGroundImageUse = getAttribute("IMTBIU");

		return strTextBoxBackGroundImageUse == null
				|| !"0".equals(strTextBoxBackGroundImageUse);
	}

	public boolean isReadOnly() {
		String strReadOnly = getAttribute("RO");
		return strReadOnly != null && "1".equals(strReadOnly);
	}

	public Vector getElements() {
		return getElementsInternal();
	}

	private ElementStateCollection _elements = null;
	private final Vector _changedAttributes = new Vector();
	private short _flags = 0;
	protected int _revision = 0;
	private int _responseId = 0;
	private Object _tag = null;
	private Hashtable _attributes = null;
	private ElementState _parent = null;
	private Session _session = null;
	private String _elementTag = null;
	private int _depth = -1;
	private boolean _suspended = false;

	public ElementState(Session session, ElementState parent, int depth) {
		_session = session;
		_parent = parent;
		_responseId = session.getResponseId();
		_depth = depth;
	}

	/**
	 * Creates the collection on first access and registers this element as its observer, so every
	 * later change is reported through handleCollectionChanged.
	 */
	private ElementStateCollection getElementsInternal() {
		if (_elements == null) {
			_elements = new ElementStateCollection(this);
			_elements.addObserver(this);
		}
		return _elements;
	}

	/**
	 * Queues the pseudo-attribute "Elements". The String overload of handleAttributeChanged in
	 * this class has no branch for it, so at commit here it is cleared without a notification.
	 */
	public void handleCollectionChanged(CollectionChangedEvent e) {
		handleAttributeChanged("Elements", UPDATE_MODE_UPDATE);
	}

	public boolean hasAttributes() {
		return _attributes != null;
	}

	public Object getTag() {
		return _tag;
	}

	public void setTag(Object value) {
		_tag = value;
	}

	public boolean isAdded() {
		return getFlag(FLAG_ADDED);
	}

	public boolean isRemoved() {
		return getFlag(FLAG_REMOVED);
	}

	public boolean isAttributesChanged() {
		return getFlag(FLAG_ATTRIBUTES_CHANGED);
	}

	public boolean isRevisionChanged() {
		return getFlag(FLAG_REVISION_CHANGED);
	}

	public String getName() {
		return _elementTag;
	}

	public ElementState getParent() {
		return _parent;
	}

	public String getId() {
		return "";
	}

	/**
	 * Walks up the parent chain and returns the nearest ancestor that is a ComponentState, or null
	 * if none exists before the root.
	 */
	public ComponentState getParentComponent() {

		ComponentState parent = null;
		if (getParent() != null) {
			parent = (ComponentState) (getParent() instanceof ComponentState ? getParent()
					: (getParent().getParentComponent()));
		}
		return parent;

	}

	public int getResponseId() {
		return _responseId;
	}

	public int getDepth() {
		return _depth;
	}

	public Session getSession() {
		return _session;
	}

	public String getType() {
		return getAttribute("TP");
	}

	public String getToolTip() {
		return getAttribute("TT");
	}

	public String getText() {

		return getAttribute("TX");

	}

	public int getRevision() {
		return _revision;
	}

	public String getValue() {
		return getAttribute("VLB");
	}

	public String getStyle() {
		return getAttribute("S");
	}

	public String getImagePath() {
		return getAttribute("IM");
	}

	public boolean isImageDefined() {
		String strImage = getAttribute("IM");
		return !Util.isNullOrEmpty(strImage);
	}

	public Bitmap getImage() {

		return getAttributeAsImage("IM");

	}

	public Bitmap getAttributeAsImage(String strName) {

		// Resolves the attribute through the session's resource URI and downloads it via
		// Util.downloadImage. Empty attributes short-circuit to null without a download.
		return Util.isNullOrEmpty(getAttribute(strName)) ? null : Util
				.downloadImage(getSession().getResourceUri(
						getAttribute(strName)), 25000, new StringBuffer());
	}

	public Bitmap getIcon() {
		return getAttributeAsImage("I");
	}

	public String getMenu() {
		return getAttribute("M");
	}

	public String getIMMenu() {
		return getAttribute("IMMENU");
	}

	public String getTextBoxErrorMessage() {
		return getAttribute("IMTBERRCODE");
	}

	public int getTabIndex() {
		return (int) getAttribute("TI", -1);
	}

	public int getMaximum() {
		return (int) getAttribute("MAX", -1);
	}

	/**
	 * Callers cast the result to int, which truncates toward zero, so "7.9" becomes 7 and "-1.5"
	 * becomes -1. Unparsable text keeps the supplied default.
	 */
	public double getAttribute(String strName, double dblDefaultValue) {
		try {
			String str = getAttribute(strName);
			if (!Util.isNullOrEmpty(str)) {
				dblDefaultValue = Double.parseDouble(str);
			}
		} catch (Exception e) {
		}

		return dblDefaultValue;

	}

	public boolean getAttribute(String strName, boolean blnDefaultValue) {
		try {
			String str = getAttribute(strName);
			// Only "0" and "1" are recognised; values like "true" leave the default in place.
			if ("0".equals(str)) {
				blnDefaultValue = false;
			} else if ("1".equals(str)) {
				blnDefaultValue = true;
			}

		} catch (Exception e) {
		}

		return blnDefaultValue;

	}

	public char getAttribute(String strName, char cDefaultValue) {
		String str = getAttribute(strName);
		// An absent attribute reads as "", so the default character is returned in that case.
		return str.length() > 0 ? str.charAt(0) : cDefaultValue;

	}

	public boolean isAttribute(String strName, String strValue) {
		return getAttribute(strName).equals(strValue);
	}

	/**
	 * Recurses to the root until a non-empty value is found; an empty value counts as unset, so a
	 * child set to "" still inherits from its parent.
	 */
	public String getInheritedAttribute(String strName) {

		String strValue = getAttribute(strName);

		// Fall back to the parent when the attribute is not set here
		if ((Util.isNullOrEmpty(strValue)) && (getParent() != null)) {
			strValue = getParent().getInheritedAttribute(strName);
		}

		return strValue;
	}

	public String getAttribute(String strName) {
		return getAttribute(strName, "");
	}

	public String getAttribute(String strName, String strDefaultValue) {
		// Values stored in the table are never null because a null write removes the key, so this
		// overload returns either a real value or the given default.
		if (_attributes != null && _attributes.containsKey(strName)) {

			strDefaultValue = (String) _attributes.get(strName);
		}
		return strDefaultValue;
	}

	public boolean hasAttribute(String name) {
		// An empty or null name, or a node with no attributes yet, returns false.
		return _attributes != null && !Util.isNullOrEmpty(name) ? _attributes
				.containsKey(name) : false;
	}

	public String toString() {
		// Renders an XML-like start tag such as <B TX="a" BG="1">. Attribute order follows
		// Hashtable enumeration order.
		StringBuffer attr = new StringBuffer();

		if (_attributes != null) {
			Enumeration en = _attributes.keys();

			while (en.hasMoreElements()) {
				String key = (String) en.nextElement();

				attr.append(" " + key + "=\""
						+ (String) _attributes.get(key) + "\"");
			}
		}

		return "<" + _elementTag + attr.toString() + ">";

	}

	/**
	 * Determines well known critical events; none at this level.
	 */
	public boolean isCriticalEvent(int eventType) {
		return false;
	}

	/**
	 * @return true if event is critical
	 */
	public boolean isCriticalEvent(int eventType, boolean bCheckParent) {
		return false;
	}

	/**
	 * Removing first means re-appending an existing child moves it to the end instead of adding it
	 * twice.
	 */
	protected void appendChildInternal(ElementState elementState) {

		if (getElementsInternal().contains(elementState)) {
			// Remove first, so the element will be added to the end as
			// expected.
			getElementsInternal().removeElement(elementState);
		}

		getElementsInternal().addElement(elementState);

	}

	protected boolean isChild(ElementState objElementState) {
		return equals(objElementState.getParent());
	}

	/**
	 * Each queued name is dispatched on its own so one failing notification does not stop the
	 * rest. The finally block empties the queue and clears the flag even if enumeration itself
	 * throws.
	 */
	protected void commitAttributesChanges() {
		try {
			Enumeration en = _changedAttributes.elements();
			while (en.hasMoreElements()) {
				try {
					handleAttributeChanged((String) en.nextElement());
				} catch (Exception e) {
					// Keep processing the remaining attributes.
				}
			}

		} finally {
			_changedAttributes.removeAllElements();
			setFlag(FLAG_ATTRIBUTES_CHANGED, false);
		}
	}

	/**
	 * Maps short attribute codes to property names. BR fires two notifications and FN fires four,
	 * because one attribute feeds several properties. Unlisted codes produce no notification.
	 */
	protected void handleAttributeChanged(String strAttribute) {
		if (strAttribute.equals("L")) {
			notifyPropertyChanged("Left");
		} else if (strAttribute.equals("T")) {
			notifyPropertyChanged("Top");
		} else if (strAttribute.equals("TX")) {
			notifyPropertyChanged("Text");
		} else if (strAttribute.equals("TP")) {
			notifyPropertyChanged("Type");
		} else if (strAttribute.equals("VLB")) {
			notifyPropertyChanged("Value");
		} else if (strAttribute.equals("S")) {
			notifyPropertyChanged("Style");
		} else if (strAttribute.equals("IM")) {
			notifyPropertyChanged("Image");
		} else if (strAttribute.equals("I")) {
			notifyPropertyChanged("Icon");
		} else if (strAttribute.equals("M")) {
			notifyPropertyChanged("Menu");
		} else if (strAttribute.equals("REV")) {
			notifyPropertyChanged("Revision");
		} else if (strAttribute.equals("BR")) {
			notifyPropertyChanged("BorderThickness");
			notifyPropertyChanged("BorderBrush");
		} else if (strAttribute.equals("FN")) {
			notifyPropertyChanged("FontSize");
			notifyPropertyChanged("FontStyle");
			notifyPropertyChanged("FontWeight");
			notifyPropertyChanged("FontFamily");
		} else if (strAttribute.equals("SE")) {
			notifyPropertyChanged("Selected");
		} else if (strAttribute.equals("FR")) {
			notifyPropertyChanged("ForeColor");
		} else if (strAttribute.equals("V")) {
			notifyPropertyChanged("Visible");
		}
	}

	/**
	 * Sets or clears only the given bits, leaving the others unchanged.
	 */
	protected void setFlag(short flag, boolean value) {

		if (value) {
			this._flags |= flag;
		} else {
			this._flags &= ~flag;
		}

	}

	protected boolean getFlag(short flag) {

		return ((this._flags & flag) != 0);

	}

	/**
	 * Id, mId and oId are rejected here, so setAttributes silently skips them when copying from a
	 * node.
	 */
	private boolean isAttribute(String strName) {
		boolean attribute = true;

		// Identifier entries are not stored as attributes
		attribute &= !strName.equals("Id");
		attribute &= !strName.equals("mId");
		attribute &= !strName.equals("oId");

		return attribute;
	}

	public void setAttribute(String strName, boolean blnValue) {
		// Booleans are stored as "1" or "0", the form the boolean getAttribute overload reads
		// back.
		setAttribute(strName, blnValue ? "1" : "0");
	}

	public void setAttribute(String strName, int intValue) {
		setAttribute(strName, String.valueOf(intValue));
	}

	public void setAttribute(String strName, String strValue) {
		// Client writes use UPDATE_MODE_CLIENT, so nothing is queued. The String overload of
		// handleAttributeChanged then fires the property notification immediately, unless the
		// element is suspended.
		setAttribute(strName, strValue, UPDATE_MODE_CLIENT);
		if (!_suspended) {
			handleAttributeChanged(strName);
		}
	}

	/**
	 * Sets the attribute.
	 *
	 * @param name
	 *            the name
	 * @param value
	 *            the value
	 */
	private void setAttribute(String name, String value, int updateMode) {
		// Only UPDATE, REFRESH and CREATE queue the change; CLIENT and any other mode just store
		// it.
		boolean sendNotification = true;
		if (updateMode != UPDATE_MODE_UPDATE
				&& updateMode != UPDATE_MODE_REFRESH
				&& updateMode != UPDATE_MODE_CREATE) {
			sendNotification = false;
		}
		if (isAttribute(name)) {

			if (_attributes == null) {
				_attributes = new Hashtable();
			}

			boolean blnUpdateAttribute = false;

			// Writing the value already present is a no-op, so repeated refreshes do not queue
			// unchanged attributes. A null value for an existing key counts as a change and
			// removes it.
			if (_attributes.containsKey(name)) {
				if (!_attributes.get(name).equals(value)) {
					blnUpdateAttribute = true;
				}
			} else {
				blnUpdateAttribute = true;
			}

			if (blnUpdateAttribute) {
				if (value != null) {
					_attributes.put(name, value);
				} else {
					_attributes.remove(name);
				}

				if (sendNotification) {
					handleAttributeChanged(name, updateMode);
				}
			}
		}
	}

	/**
	 * Sets the attributes.
	 *
	 * @param node
	 *            the new attributes
	 */
	private void setAttributes(Node node, int updateMode) {

		// In REFRESH mode the names present in the node are recorded. Attributes not in that list
		// are afterwards set to null, so the table ends up mirroring the node exactly. In other
		// modes, absent attributes are kept.
		Vector updated = null;

		if (updateMode == UPDATE_MODE_REFRESH) {
			updated = new Vector();
		}

		if (node.getAttributes() != null) {
			Enumeration en = node.getAttributes().keys();
			while (en.hasMoreElements()) {
				String name = (String) en.nextElement();
				if (updated != null) {
					updated.addElement(name);
				}

				setAttribute(name, node.getAttribute(name), updateMode);
			}
		}

		// Only server updates and refreshes bump the revision; CREATE does not. The flag makes
		// commit queue a REV change.
		if ((updateMode == UPDATE_MODE_UPDATE)
				|| (updateMode == UPDATE_MODE_REFRESH)) {
			this._revision++;
			setFlag(FLAG_REVISION_CHANGED, true);
		}

		if (updated != null && _attributes != null) {
			Enumeration en = _attributes.keys();
			while (en.hasMoreElements()) {
				String name = (String) en.nextElement();
				if (!updated.contains(name)) {
					setAttribute(name, null, updateMode);
				}
			}
		}
	}

	/**
	 * The updateMode argument does not influence the result. Each name is queued once, however
	 * many times it changes before commit.
	 */
	public void handleAttributeChanged(String name, int updateMode) {
		// Track the attribute when the element is from another response than the session's current one.
		if (getResponseId() != getSession().getResponseId()) {
			setFlag(FLAG_ATTRIBUTES_CHANGED, true);
			if (!_changedAttributes.contains(name)) {
				_changedAttributes.addElement(name);
			}
		}
	}

	public Vector getPathQueue() {
		return getPathQueue(new Vector());
	}

	/**
	 * Fills the vector from this element up to the root, e.g. child, parent, root. The given
	 * vector is appended to and returned.
	 */
	public Vector getPathQueue(Vector objVector) {

		objVector.addElement(this);

		if (getParent() != null) {
			getParent().getPathQueue(objVector);
		}

		return objVector;

	}

	/**
	 * The child is flagged as added when it was created under a different response id or is being
	 * reparented. Re-appending an existing child of the same response only moves it to the end.
	 */
	public void appendChild(ElementState elementState) {
		boolean setAdded = false;
		if (getResponseId() != elementState.getResponseId()) {
			setAdded = true;
		}
		if (!equals(elementState.getParent())) {
			elementState.setParent(this);
			setAdded = true;
		}
		if (setAdded) {
			elementState.setFlag(FLAG_ADDED, true);
		}
		appendChildInternal(elementState);
	}

	/**
	 * A removed element only detaches itself from its parent. Otherwise REV is queued first so
	 * that commitAttributesChanges, which runs last, includes the Revision notification. Children
	 * are committed before this element's own queued attributes.
	 */
	public void commit() {

		if (isRemoved()) {
			if (getParent() != null) {
				getParent().removeChild(this);
			}
		} else {
			if (isRevisionChanged()) {
				setFlag(FLAG_REVISION_CHANGED, false);
				handleAttributeChanged("REV", UPDATE_MODE_UPDATE);
			}
			if (this._elements != null) {
				this._elements.commit();
			}

			if (isAttributesChanged()) {
				commitAttributesChanges();
			}

		}
	}

	public void delete() {
		// Only marks the element; the actual removal from the parent happens in commit.
		setFlag(FLAG_REMOVED, true);
	}

	/**
	 * Marks all child elements as deleted.
	 */
	public void deleteContent() {

		// Affects direct children only; grandchildren keep their flags until their own parent is
		// handled.
		if (this._elements != null) {
			int intPosition = 0;

			Enumeration en = _elements.elements();
			while (en.hasMoreElements()) {

				((ElementState) en.nextElement()).delete();

				intPosition++;
			}
		}

	}

	/**
	 * Takes the tag name from the node and loads its attributes in CREATE mode, which queues
	 * changes only if the response ids differ and does not bump the revision.
	 */
	public void initalize(Node node) {
		_elementTag = node.getName();
		setAttributes(node, UPDATE_MODE_CREATE);
	}

	public void removeChild(ElementState elementState) {

		// Checking the field avoids creating and registering an empty collection just to remove
		// from it.
		if (this._elements != null) {
			getElementsInternal().removeElement(elementState);
		}

	}

	public void setParent(ElementState parent) {
		if (_parent != parent) {
			_parent = parent;
		}
	}

	public void undelete(int orderTracker) {

		// Clears only the removed flag; other flags such as added stay as they were.
		setFlag(FLAG_REMOVED, false);

	}

	public void update(Node node, int updateMode) {
		// The suspended flag is checked only by the public setAttribute(String, String). Such
		// calls made while the node's attributes are being applied store their values without
		// firing immediate notifications.
		_suspended = true;
		setAttributes(node, updateMode);
		_suspended = false;
	}

	public void setSuspended(boolean suspended) {
		_suspended = suspended;
	}

	public boolean isSuspended() {
		return _suspended;
	}

	public String getDashBoardItra() {
		return getAttribute("IMITRA");
	}

	public String getDashBoardBot() {
		return getAttribute("IMMBOT");
	}

	public String getDashBoardTop() {
		return getAttribute("IMMTOP");
	}

	public String getDashBoardCredit() {
		return getAttribute("IMMCREDIT");
	}

	public String getDashBoardDate() {
		return getAttribute("IMDBDATE");
	}

	public String getDashBoardLeftCredit() {
		return getAttribute("IMDBFCREDITAMOUNT");
	}

	public String getDashBoardLeftTikDate() {
		return getAttribute("IMDBSTIKDATE");
	}

	public String getDashBoardLeftCreditDate() {
		return getAttribute("IMDBFCREDITDATE");
	}

	public String getDashBoardLeftTik() {
		return getAttribute("IMDBSTIKAMOUNT");
	}

	public String getTextBoxReq() {
		return getAttribute("IMREQHINT");
	}

	public int getTextBoxType() {
		int i = 0;
		try {
			String TextBoxType = getAttribute("IMTBTYPE");
			if (TextBoxType != null) {
				// An absent attribute reads as "", which makes valueOf throw, so 0 is returned
				// after the stack trace is printed.
				i = Integer.valueOf(TextBoxType);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	public int getTextBoxKeyboardType() {
		int i = -1;
		try {
			String textBoxKeyboardType = getAttribute("IMKEYBOARD");
			if (textBoxKeyboardType != null) {
				// Returns -1 when the attribute is absent or non-numeric.
				i = Integer.valueOf(textBoxKeyboardType);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	public String getTextBoxFieldName() {
		return getAttribute("IMFIELDNAME");
	}

	public int getTextBoxMinLength() {
		int i = -1;
		try {
			String TextBoxMinLength = getAttribute("IMTBMINLEN");
			if (!Util.isNullOrEmpty(TextBoxMinLength)) {
				i = Integer.valueOf(TextBoxMinLength);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	public String getTextBoxValidValueList() {
		return getAttribute("IMVVL");
	}

	public String getTextBoxValidCharsArray() {
		return getAttribute("IMVCA");
	}

	public int getTextBoxMaxLength() {
		int i = -1;
		try {
			String TextBoxMaxLength = getAttribute("MH");
			if (!Util.isNullOrEmpty(TextBoxMaxLength)) {
				i = Integer.valueOf(TextBoxMaxLength);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;

	}

	public String getComboboxHeader(){
		return getAttribute("IMCBXHEADER");
	}
	
	public int getComboBoxAlignment() {
		// An absent attribute makes valueOf throw, so the default 3 is kept.
		int i = 3;
		try {
			String ComboBoxAlignment = getAttribute("IMCBXALIGN");
			if (ComboBoxAlignment != null) {
				i = Integer.valueOf(ComboBoxAlignment);
			}
		} catch (Exception e) {
		}
		return i;
	}

	public int getComboBoxHeight(){
		return (int) getAttribute("IMCBXH", -1);
	}



	public boolean isDashBoardPanel() {
		String isDashBoard = getAttribute("IMDB");

		// Only the exact string "true" counts; "1" does not.
		return isDashBoard != null && "true".equals(isDashBoard);
	}

	public boolean isBumpPanel() {
		String isBumpPanel = getAttribute("IMBUMPPANEL");

		// Accepts both "1" and "true", unlike most panel flags here, which accept only "1".
		return isBumpPanel != null
				&& ("1".equals(isBumpPanel) || "true".equals(isBumpPanel));
	}

	public boolean isVerticalScrolPanel() {
		String isVerticalScrolPanel = getAttribute("IMVSP");

		return isVerticalScrolPanel != null && "1".equals(isVerticalScrolPanel);
	}

	public boolean isCarouselPanel() {
		String isCarouselPanel = getAttribute("IMCAR");

		return isCarouselPanel != null && "1".equals(isCarouselPanel);
	}

	public boolean isStringPixCarouselPanel() {
		String isStringPixCarouselPanel = getAttribute("IMSTRCAR");

		return isStringPixCarouselPanel != null && "1".equals(isStringPixCarouselPanel);
	}

	public int getCarouselLabelBindID() {
		int i = 0;
		try {
			String idx = getAttribute("IMCARLABELBINDID");
			i = Integer.parseInt(idx);
		} catch (Exception e) {
		}
		return i;
	}

	public int getCarouselStartIndex() {
		int i = 0;
		try {
			String idx = getAttribute("IMCARSTARTPOS");
			i = Integer.parseInt(idx);
		} catch (Exception e) {
		}
		return i;
	}

	public boolean isSidePopPanel() {
		String isSidePopPanel = getAttribute("IMGRAPHSIDEPANEL");

		return isSidePopPanel != null && "1".equals(isSidePopPanel);
	}

	public boolean isSidePopPanelOpen() {
		String isSidePopPanelOpen = getAttribute("IMSIDEPOPEN");

		return isSidePopPanelOpen != null && "1".equals(isSidePopPanelOpen);
	}

	public int getSidePopPanelSlideDist() {
		int i = -1;

		try {
			String idx = getAttribute("IMSIDEPSIZE");
			i = Integer.parseInt(idx);
		} catch (Exception e) {
		}

		return i;
	}

	public int getSidePopPanelType() {
		int i = -1;
		try {
			String idx = getAttribute("IMSIDEPPOP");
			i = Integer.parseInt(idx);
		} catch (Exception e) {
		}
		return i;
	}

	public boolean isVerticalLabel() {
		String isVerticalTextView = getAttribute("IMVERTICAL");

		return isVerticalTextView != null && "1".equals(isVerticalTextView);
	}

	public int getVerticalLabelRotationDegree() {
		int i = -1;
		try {
			String idx = getAttribute("IMROTATIONDEGREE");
			i = Integer.parseInt(idx);
		} catch (Exception e) {
		}
		return i;
	}

	public boolean isPieChartPanel() {
		String isPieChartPanel = getAttribute("IMTIKPIE");

		return isPieChartPanel != null && "1".equals(isPieChartPanel);
	}

	public String getPieChartDataString() {
		return getAttribute("IMTIKPIESTRING");
	}
	
	public String getPieChartDataIsEmptyString() {
		return getAttribute("IMTIKPIEEMPTY");
	}
	

	public boolean isExpandableListPanel() {
		String isExpandableListPanel = getAttribute("IMACCP");

		return isExpandableListPanel != null && "1".equals(isExpandableListPanel);
	}

	public boolean isExpandableListRow() {
		String isExpandableListRow = getAttribute("IMACCROW");

		return isExpandableListRow != null && "1".equals(isExpandableListRow);
	}

	public boolean isExpandableListHeader() {
		String isExpandableListHeader = getAttribute("IMACCH");

		return isExpandableListHeader != null
				&& "1".equals(isExpandableListHeader);
	}

	public boolean isExpandableListContentPanel() {
		String isExpandableListContentPanel = getAttribute("IMACCPANEL");

		return isExpandableListContentPanel != null
				&& "1".equals(isExpandableListContentPanel);
	}

	public boolean isExpandableListContentType() {
		String isExpandableListContentType = getAttribute("IMACCCT");

		if (Logger.isDebug) {
			Log.w("Avery: isExpandableListContentType --> type: ", ""
					+ isExpandableListContentType);
		}

		return isExpandableListContentType != null
				&& "1".equals(isExpandableListContentType);
	}

	public int getExpandableListContentHeight() {
		return (int) getAttribute("IMACCCH", -1);
	}

	public int getExpandableListReportBindID() {
		return (int) getAttribute("IMTBBINDID", -1);
	}

	public int getExpandableListFirstIndex() {
		return (int) getAttribute("IMFIRST", -1);
	}

	public boolean isMultiPanel() {
		String isMultiPanel = getAttribute("IMMP");
		return isMultiPanel != null && "1".equals(isMultiPanel);
	}

	public int getScrollOrder() {
		int i = -1;
		try {
			String idx = getAttribute("IMSO");
			i = Integer.parseInt(idx);
		} catch (Exception e) {
		}
		return i;
	}

	public int getSelectedPanelIndex() {
		int i = 0;
		try {
			String SelectedPanelIndex = getAttribute("IMCUR");
			i = Integer.parseInt(SelectedPanelIndex);
		} catch (Exception e) {
		}
		return i;
	}

	public String getCurrentVersion() {
		return getAttribute("IMVN");
	}

	public String getUrlForUpdate() {
		return getAttribute("IMUU");
	}

	public String getMultiPanelLandscapeSupport() {
		return getAttribute("IMLPANELS");
	}

	public boolean isPortraitNotSupported() {
		String isPortraitNotSupported = getAttribute("IMPM");
		// True only when IMPM is exactly "false"; absent or any other value gives false.
		return isPortraitNotSupported != null
				&& "false".equals(isPortraitNotSupported);
	}

	public boolean isLandscapeSupported() {
		String strLandscapeSupported = getAttribute("IMLM");
		return strLandscapeSupported != null
				&& "true".equals(strLandscapeSupported);
	}

	public void setLandscapeSupported(boolean is) {
		// Stores "true"/"false" through String.valueOf rather than the boolean overload's "1"/"0",
		// matching what isLandscapeSupported compares against.
		setAttribute("IMLM", String.valueOf(is));
	}

	public String getUnClickableListRows() {
		return getAttribute("IMUCR");
	}

	public boolean isUnClickableList() {
		String isUnClickableList = getAttribute("IMICLV");
		return isUnClickableList != null && "true".equals(isUnClickableList);
	}

	public String getLandscapeUnSupportedImage() {
		return getAttribute("IMLIMG");
	}

	public String getButtonCommand() {
		return getAttribute("IMCMD");
	}

	public void clearButtonCommand() {
		// Leaves the key present with an empty value, so hasAttribute("IMCMD") stays true
		// afterwards.
		setAttribute("IMCMD", "");
	}

	public String getHint() {
		return getAttribute("IMHINT");
	}

	public boolean isMultiLine() {
		String strMultiline = getAttribute("MLT");
		return strMultiline != null && "1".equals(strMultiline);
	}

	public int getPrefferedRowHeght() {
		int i = 0;
		try {
			String PrefferedRowHeght = getAttribute("IMPRH");
			if (PrefferedRowHeght != null) {
				i = Integer.valueOf(PrefferedRowHeght);
			}
		} catch (Exception e) {
		}
		return i;
	}

	public boolean isRowPanel() {
		String isRowPanel = getAttribute("IMROWPANEL");
		return isRowPanel != null && "1".equals(isRowPanel);
	}

	public int getRowSeparatorWidth() {
		// An absent attribute makes valueOf throw, so the default 2 is kept.
		int i = 2;
		try {
			String RowSeparatorWidth = getAttribute("IMRSW");
			if (RowSeparatorWidth != null) {
				i = Integer.valueOf(RowSeparatorWidth);
			}
		} catch (Exception e) {
		}
		return i;
	}

	public int getAccordionHeaderButtonIndex() {
		int i = -1;
		try {
			String AccordionHeaderButtonIndex = getAttribute("IMACCHBI");
			i = Integer.parseInt(AccordionHeaderButtonIndex);
		} catch (Exception e) {
		}
		return i;
	}

	public int getAccordionHeaderIndex() {
		int i = -1;
		try {
			String AccordionHeaderIndex = getAttribute("IMACCHI");
			i = Integer.parseInt(AccordionHeaderIndex);
		} catch (Exception e) {
		}
		return i;
	}

	public String getRowSeparatorColor() {
		// Treats the attribute as a decimal int and formats it in hex. For example "16711680"
		// gives "#ff0000", and "-16777216" gives "#ff000000". Missing or invalid input returns
		// "NaN".
		String s = "NaN";
		try {
			String color = getAttribute("IMRSCOLOR");
			color = Integer.toHexString(Integer.parseInt(color));
			s = "#" + color;
		} catch (Exception e) {
		}

		return s;
	}

	public boolean isLoggedIn() {
		String strLoggedIn = getAttribute("IMLOGGED");
		return strLoggedIn != null && "true".equals(strLoggedIn);
	}

	public String getRightSoftKeyCommand() {

		return getAttribute("IMRSKCODE");
	}

	/* get next focus */
	public int getNextFocusableId() {
		String value = getAttribute("IMNEXTFOCUS");
		int i = -1;
		try {
			// An absent attribute reads as "", which parseInt rejects, so -1 is returned.
			i = Integer.parseInt(value);
		} catch (Exception e) {

		}
		return i;
	}

	public int getImageButtonRightTextShift() {
		int i = 0;
		try {
			String rightTextShiftStr = getAttribute("IMRSIDED");
			if (!Util.isNullOrEmpty(rightTextShiftStr)) {
				i = Integer.valueOf(rightTextShiftStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;

	}

	public int getNewsTickerPanelDelay() {
		int i = -1;
		try {
			String NewsTickerPanelDelay = getAttribute("IMTICKERDELAY");
			// Empty input yields 2; non-numeric input throws, is caught, and leaves -1.
			i = Util.isNullOrEmpty(NewsTickerPanelDelay) ? 2
					: Integer.valueOf(NewsTickerPanelDelay).intValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	public String getNewsTickerPanelData() {

		return getAttribute("IMTICKERDATA");
	}

	public String getUserSettings(){
		return getAttribute("IMUSERPREFS");
	}

	public String getSource(){
		return getAttribute("SR");
	}

	public String getSecondButtonText(){
		return (getAttribute("IMSECONDTEXT"));
	}

	public boolean isTwoStateButton(){
		// Any non-empty second text makes the button two-state.
		return getAttribute("IMSECONDTEXT")!=null && getAttribute("IMSECONDTEXT").length()>0;

	}

	/**
	 * Checks if is news ticker panel.
	 *
	 * @return true, if is news ticker panel
	 */
	public boolean isNewsTickerPanel() {

		String isNewsTickerPanel = getAttribute("IMNEWSTICKER");

		return isNewsTickerPanel != null && "1".equals(isNewsTickerPanel);
	}

	public TextUtils.TruncateAt getEllipsize() {
		// When the attribute is absent, "4" is parsed. Values matching no WGAttributes constant
		// fall to the default and yield null, the same as the DEFAULT and NULL cases. Non-numeric
		// text is not caught here.
		int ellipsize = Integer
				.parseInt(getAttribute("IMELLIPSIZE", "4"));
		TextUtils.TruncateAt retVal = null;
		switch (ellipsize) {
			case WGAttributes.Ellipsize_END:
				retVal = TextUtils.TruncateAt.END;
				break;
			case WGAttributes.Ellipsize_MARQUEE:
				retVal = TextUtils.TruncateAt.MARQUEE;
				break;
			case WGAttributes.Ellipsize_MIDDLE:
				retVal = TextUtils.TruncateAt.MIDDLE;
				break;
			case WGAttributes.Ellipsize_START:
				retVal = TextUtils.TruncateAt.START;
				break;
			case WGAttributes.Ellipsize_DEFAULT:
				retVal = null;
				break;
			case WGAttributes.Ellipsize_NULL:
				retVal = null;
				break;
			default:
				break;
		}
		return retVal;
	}

	public boolean isMultyLaneLabel(){
		String isMultyLaneLabel = getAttribute("IMMUTILINE");
		return (isMultyLaneLabel!=null && isMultyLaneLabel.equals("1"));
	}

	public boolean isTextBoxFocused() {
		String isTextBoxFocused = getAttribute("IMTBFOCUS");

		return isTextBoxFocused != null && "1".equals(isTextBoxFocused);
	}

	public String getPanelCommand() {
		return getAttribute("IMPCMD");
	}

	public String getShadowColorString() {
		return getAttribute("IMSHADOWCOLOR");
	}

	public String GetHighlightImage() {
		return getAttribute("IMHLIGHTBI");
	}

	public int getDatePickerFormat() {
		int i = -1;
		try {
			String datePickerFormat = getAttribute("IMDATEFORMAT");
			i = Integer.parseInt(datePickerFormat);
		} catch (Exception e) {
		}
		return i;
	}

	public String getDatePickerMin() {
		return getAttribute("IMDATEMIN");
	}

	public String getDatePickerMax() {
		return getAttribute("IMDATEMAX");
	}

	public String getDatePickerMaxMessage() {
		return getAttribute("IMDATEMAXMSG");
	}

	public String getDatePickerMinMessage() {
		return getAttribute("IMDATEMINMSG");
	}

	public String getDatePickerTitle() {
		return getAttribute("IMDATETITLE");
	}

	public float getMinimalTextFontSize() {
		// A missing or unparsable value gives 12.
		float f = 12;
		try {
			String minFontSize = getAttribute("IMMINFONT");
			f = Float.parseFloat(minFontSize);
		} catch (Exception e) {
		}
		return f;
	}

	public boolean isDatePicker() {
		String isDatePicker = getAttribute("IMDATEPICKER");
		return (isDatePicker != null && isDatePicker.equals("1"));
	}

	public boolean isSearchButtonEnabled() {
		String SearchButtonEnabled = getAttribute("IMSEARCH");
		return (SearchButtonEnabled != null && SearchButtonEnabled.equals("1"));
	}

	public boolean isShakeEventEnabled() {
		String ShakeEventEnabled = getAttribute("IMSHAKE");
		return (ShakeEventEnabled != null && ShakeEventEnabled.equals("1"));
	}

	public int getVerticalScrolPanelStyle() {
		int i = -1;
		try {
			String verticalScrolPanelStyle = getAttribute("IMVSPSTYLE");
			i = Integer.parseInt(verticalScrolPanelStyle);
		} catch (Exception e) {
		}
		return i;
	}

	public String getTextBoxIdToServerComunication() {
		return (getAttribute("IMTBBINDID", "-1"));
	}

	public String getConnectionTimeOut() {
		return (getAttribute("IMCONTO"));
	}

	public boolean isPopUpPanel(){
		String PopUpPanel = getAttribute("IMPOPUPPANEL");
		return ((PopUpPanel != null && PopUpPanel.equals("1")));
	}

	public boolean isPopUpPanelFade(){
		String PopUpPanelFade = getAttribute("IMPOPUPPANELFADE");
		return ((PopUpPanelFade != null && PopUpPanelFade.equals("1")));
	}

	// popup panel initial visibility
	public int getPopUpPanelInitialVisibility(){
		// The default comes from a WGAttributes constant; a non-numeric stored value makes
		// Integer.valueOf throw, and that is not caught here.
		String PopUpPanelVisibility = getAttribute("IMPOPUPPANELVISIBLE", String.valueOf(WGAttributes.PopUpPanelInitialVisibility_Visible));
		return Integer.valueOf(PopUpPanelVisibility);
	}

	public String getencodedHtml() {
		return getAttribute("IMEHTML");
	}

	public int getZoomType(){
		int i = 0;
		try {
			// An absent attribute uses "0"; unparsable text also gives 0.
			i = Integer.parseInt(getAttribute("IMHTMLZOOM", "0"));
		} catch (Exception e) {
		}
		return i;
	}

	public boolean isShowProgressBar() {
		String isShowProgressBar = getAttribute("IMSHOWPB");
		// Shown unless the value is exactly "0"; an absent attribute reads as "" and so counts as
		// shown.
		return (isShowProgressBar == null || !isShowProgressBar.equals("0"));
	}

	public boolean isMaccabiFont() {
		String isMaccabiFont = getAttribute("IMMACCABIFONT");

		return (isMaccabiFont != null && isMaccabiFont.equals("1"));
	}

	public int getScrollBarsDisplay(){
		int i = 0;
		try {
			// An absent attribute uses "1", but unparsable text gives 0, not 1.
			i = Integer.parseInt(getAttribute("IMSCROLLBARS", "1"));
		} catch (Exception e) {
		}
		return i;
	}

}
