/*
 * Callback that SensorService invokes on its single registered observer once a shake is detected.
 */
package com.renletix.ui.custom.bump;

public interface ISensorServiceObserver {
	public void shakeDeviceOccurred();
}
