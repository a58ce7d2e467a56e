package com.renletix.state;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An event queued for the server: a source component id, a type such as "Click" or
 * "ValueChange", and string properties sent as attributes of its E element.
 */
public class Event {

	// Values of the "X" property of the form's DoubleClick events. The back and exit values are
	// also matched with startsWith against a page's IMRSKCODE, so none holds "_" (the command
	// separator) and none is a prefix of another.
	public static final String EVENT_ON_CLICK_BACK = "OnBack";
	public static final String EVENT_ON_CLICK_EXIT = "OnExit";
	public static final String EVENT_ON_CLICK_ORIENTATION_LANDSCAPE = "OnLandscape";
	public static final String EVENT_ON_CLICK_ORIENTATION_PORTRAIT = "OnPortrait";
	public static final String EVENT_ON_CLICK_SEARCH = "OnSearch";
	public static final String EVENT_ON_MENU_ITEM_CLICK = "OnMenuItem";
	public static final String EVENT_ON_NEWS_TICKER_CLICK = "OnNewsTicker";
	public static final String EVENT_ON_SHAKE = "OnShake";

	private String _source = null;
	private String _type = null;
	private final Hashtable _properties = new Hashtable();
	// Property names in the order they were first set, so they are sent in that order.
	private final Vector _names = new Vector();

	public Event(String source, String type)
	{
		_source = source;
		_type = type;
	}

	/**
	 * Data and the uniqueness flags are decided by Session.createEvent when it queues an event;
	 * nothing reads them from the event itself.
	 */
	public Event(String source, String type, Object data, boolean isUnique, boolean isTypeUnique)
	{
		this(source, type);
	}

	public String getSource()
	{
		return _source;
	}

	public String getType()
	{
		return _type;
	}

	/**
	 * Setting a property again replaces its value and keeps its place.
	 */
	public void setProperty(String name, String value)
	{
		if (!_names.contains(name))
		{
			_names.addElement(name);
		}
		_properties.put(name, value == null ? "" : value);
	}

	public String getProperty(String name)
	{
		return (String) _properties.get(name);
	}

	/**
	 * Enumerates the property names.
	 */
	public Enumeration getProperties()
	{
		return _names.elements();
	}
}
