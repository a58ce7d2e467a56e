/*
 * Holds one alert to show the user: its type code, subject, message, duration and the optional
 * events for the left and right keys. The default constructor gives an info alert with empty text.
 */
package com.renletix.common;

public class Alert {

	public final static byte TYPE_INFO = 0x00;
	public final static byte TYPE_WARNING = 0x01;
	public final static byte TYPE_ERROR = 0x02;
	public final static byte TYPE_CONFIRM = 0x03;

	private byte _type = 0x00;
	private String _subject = "";
	private String _msg = "";
	private String _command = "";
	private String _url = "";
	/**
	 * Default display duration; the unit is set by whoever shows the alert.
	 */
	private int _duration = 10000;

	private Event _leftKeyEvent = null;
	private Event _rightKeyEvent = null;

	public Alert() {
		super();
	}

	public Alert(byte type, String subject, String msg, int duration, Event leftkeyEvent, Event rightKeyEvent) {
		_type = type;
		_subject = subject;
		_msg = msg;
		_duration = duration;

		_leftKeyEvent = leftkeyEvent;
		_rightKeyEvent = rightKeyEvent;
	}

	/**
	 * Leaves the left key event null, so only the right key has an action.
	 */
	public Alert(byte type, String subject, String msg, int duration, Event rightKeyEvent) {
		this(type, subject, msg, duration, null, rightKeyEvent);
	}

	public byte getType() {
		return _type;
	}

	public String getSubject() {
		return _subject;
	}

	public String getMessage() {
		return _msg;
	}

	public String getCommand() {
		return _command;
	}

	public String getUrl() {
		return _url;
	}

	public int getDuration() {
		return _duration;
	}

	public Event getLeftKeyEvent() {
		return _leftKeyEvent;
	}

	public Event getRightKeyEvent() {
		return _rightKeyEvent;
	}

}
