/*
 * Event whose data is a changed property's name, returned as text by getProperty.
 */
package com.renletix.state;

public class PropertyChangedEvent extends com.renletix.common.Event {
	public PropertyChangedEvent(Object sender, String property) {
		super(sender, -1, property);
	}

	public String getProperty() {
		return String.valueOf(getData());
	}
}
