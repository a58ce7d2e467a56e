package com.renletix.state;

import com.renletix.common.DeviceCaps;

/**
 * State for a form. Its W and H are the size the server laid the form out for; the ratios of the
 * device's screen to that size scale every control of the form.
 */
public class FormState extends ControlState {

	private DeviceCaps _device = null;
	private boolean _ready = false;

	public FormState(Session session, ElementState owner, int nDepth, DeviceCaps device) {
		super(session, owner, nDepth, 1f, 1f);
		_device = device;
	}

	public boolean isReady()
	{
		return _ready;
	}

	public void setReady()
	{
		_ready = true;
	}

	/**
	 * Used when the server redraws the whole form: every child, controls included, is marked
	 * deleted, and only what the response sends again stays.
	 */
	public void deleteContentAndControl()
	{
		deleteContent();
		deleteControls();
	}

	public float getWidthScaleRatio()
	{
		return ratio(_device == null ? 0 : _device.getWidth(), getAttribute("W", 0d));
	}

	public float getHeightScaleRatio()
	{
		return ratio(_device == null ? 0 : _device.getHeight(), getAttribute("H", 0d));
	}

	/**
	 * A form or device without a size keeps the server's pixels.
	 */
	private static float ratio(int device, double form)
	{
		return (device > 0 && form > 0) ? (float) (device / form) : 1f;
	}
}
