/*
 * General event that carries a sender, an integer type (default -1) and an optional data object
 * that can be set later.
 */
package com.renletix.common;

public class Event {
	protected Object _sender = null;
	protected int _type = -1;
	protected Object _data = null;

	public Event(Object sender, int type) {
		_sender = sender;
		_type = type;
	}

	public Event(Object sender, int type, Object data) {
		_sender = sender;
		_type = type;

		_data = data;
	}

	public Object getSender() {
		return _sender;
	}

	public int getType() {
		return _type;
	}

	public Object getData() {
		return _data;
	}

	public void setData(Object data) {
		_data = data;
	}

	public String toString() {
		// Without data, gives only the type, such as "3"; with data, gives "type: data : sender".
		return (_data == null) ? String.valueOf(_type) : String.valueOf(_type) + ": " + _data.toString() + " : " + _sender;
	}
}
