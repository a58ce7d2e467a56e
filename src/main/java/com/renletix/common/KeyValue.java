package com.renletix.common;

/**
 * A key paired with a value.
 */
public class KeyValue {

	private Object _key = null;
	private Object _value = null;

	public KeyValue(Object key, Object value) {
		_key = key;
		_value = value;
	}

	public Object getKey() {
		return _key;
	}

	public Object getValue() {
		return _value;
	}
}
