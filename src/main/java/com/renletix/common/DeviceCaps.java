/*
 * Stores device facts fixed at construction: screen size, notification bar height, density,
 * serial, version and number. The platform is not stored but read from Util on each call.
 */
package com.renletix.common;

/**
 * Information about the device capabilities.
 */

public class DeviceCaps {
	private int _width = -1;
	private int _height = -1;
	private int _notificationBarHeight = -1;
	private float _density = -1;
	private String _serial = "";
	private Version _version = null;
	private String _number = "";

	public DeviceCaps(int width, int height, int notificationBarHeight, float density, String serial, Version version, String number) {
		_width = width;
		_height = height;
		_serial = serial;
		_version = version;
		_number = number;
		_notificationBarHeight = notificationBarHeight;
		_density = density;
	}

	public int getWidth() {
		return _width;
	}

	public int getHeight() {
		return _height;
	}

	public int getNotificationBarHeight() {
		return _notificationBarHeight;
	}

	public float getDensity() {
		return _density;
	}

	public String getPlatform() {
		return Util.getPlatform();
	}

	public String getSerial() {
		return _serial;
	}

	public Version getVersion() {
		return _version;
	}

	public String getNumber() {
		return _number;
	}

	/**
	 * Yields, for example, "480x800/platform/serial/version/number"; density and notification bar
	 * height are left out.
	 */
	public String toString() {
		return this.getWidth() + "x" + this.getHeight() + "/"
		+ this.getPlatform() + "/"
		+ this.getSerial() + "/"
		+ this.getVersion() + "/"
		+ this.getNumber();
	}
}
