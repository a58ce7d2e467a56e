/*
 * Process-wide key-value store in a static Hashtable, with typed setters that box values and typed
 * getters that return a default when a key is missing. A value must be read back as the type it
 * was stored as. For example, setValue("x", 1) followed by getValue("x", false) throws
 * ClassCastException.
 */
package com.renletix.common;

import com.renletix.log.Logger;

import java.util.Hashtable;

public class Environment {

	private static Hashtable _collection = new Hashtable();

	public static void remove(Object key) {
		_collection.remove(key);
	}

	public static boolean contains(Object key) {
		return _collection.containsKey(key);
	}

	public static void setValue(Object key, Object value) {
		// A null key or a null value is ignored, so setting null never removes an entry; use
		// remove for that.
		if ((key != null) && (value != null)) {
			_collection.put(key, value);
		}
	}

	public static void setValue(Object key, int value) {
		if (key != null) {
			_collection.put(key, new Integer(value));
		}
	}

	public static void setValue(Object key, double value) {
		if (key != null) {
			_collection.put(key, new Double(value));
		}
	}

	public static void setValue(Object key, boolean value) {
		if (key != null) {
			_collection.put(key, new Boolean(value));
			// Only boolean settings are logged.
			log("setValue", key + ": " + value);
		}
	}

	public static Object getValue(Object key, Object def) {
		Object value = _collection.get(key);
		if (value == null) {
			value = def;
		}
		return value;
	}

	public static Object getValue(Object key) {
		return _collection.get(key);
	}

	public static String getValue(Object key, String def) {
		// Which overload runs depends on the static type of def; a String default uses this cast
		// version.
		String value = (String) _collection.get(key);
		if (value == null) {
			value = def;
		}
		return value;
	}

	public static boolean getValue(Object key, boolean def) {
		Boolean value = (Boolean) _collection.get(key);
		return value != null ? value.booleanValue() : def;
	}

	public static int getValue(Object key, int def) {
		Integer value = (Integer) _collection.get(key);
		return value != null ? value.intValue() : def;
	}

	public static double getValue(Object key, double def) {
		Double value = (Double) _collection.get(key);
		return value != null ? value.doubleValue() : def;
	}

	private static void log(String function, String msg) {
		Logger.log("Environment." + function + "\t" + msg);
	}

}
