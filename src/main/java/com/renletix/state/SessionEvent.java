package com.renletix.state;

/**
 * Non-negative types report queue, init, request and form progress. Negative types report
 * session-level conditions.
 */
public class SessionEvent extends com.renletix.common.Event {

    /**
     * The event type representing the event of changing queue size.
     */
    public static final int TYPE_QUEUE_SIZE_CHANGED = 0;

    /**
     * The event type representing the event of state changing.
     */
    public static final int TYPE_STATE_CHANGED = 1;

    /**
     * Types are grouped by tens: 1x init, 2x request, 3x forms, 1xx errors.
     */
    public static final int TYPE_INIT_STARTED = 10;
    public static final int TYPE_INIT_COMPLETED = 11;
    public static final int TYPE_INIT_FAILED = 12;
    public static final int TYPE_REQUEST_SCHEDULED = 20;
    public static final int TYPE_REQUEST_STARTED = 21;
    public static final int TYPE_REQUEST_COMPLETED = 22;
    public static final int TYPE_REQUEST_FAILED = 23;
    public static final int TYPE_FORM_CREATED = 30;
    public static final int TYPE_ERROR = 100;
    public static final int TYPE_SECURITY_EXCEPTION = 101;

    public static final int TYPE_OBSERVERS_COUNT_CHANGED = 200;

    // session
    public static final int TYPE_SESSION_TIMEOUT = -100;
    public static final int TYPE_CREDENTIALS_CLEAR_TIMEOUT = -101;
    public static final int TYPE_WRONG_DATE = -102;

    /**
     * Initializes a new instance of the SessionEvent class representing the
     * specified sender and type.
     * 
     * @param sender
     *            the sender of this event.
     * @param type
     *            the type of this event.
     */
    public SessionEvent(Session sender, int type) {
        super(sender, type);
    }

    /**
     * Initializes a new instance of the SessionEvent class representing the
     * specified sender, type and data.
     * 
     * @param sender
     *            the sender of this event.
     * @param type
     *            the type of this event.
     * @param data
     *            optional data for this event.
     */
    public SessionEvent(Session sender, int type, Object data) {
        super(sender, type, data);

    }

    /**
     * Only the listed types get a readable name. TYPE_STATE_CHANGED and the negative types have no
     * case here and fall back to super.toString().
     */
    public String toString() {
        String userFriendlyType = "";

        switch (getType()) {
        case TYPE_QUEUE_SIZE_CHANGED:
            userFriendlyType = "QUEUE_SIZE_CHANGED";
            break;
        case TYPE_INIT_STARTED:
            userFriendlyType = "INIT_STARTED";

            break;
        case TYPE_INIT_COMPLETED:
            userFriendlyType = "INIT_COMPLETED";

            break;
        case TYPE_INIT_FAILED:
            userFriendlyType = "INIT_FAILED";

            break;
        case TYPE_REQUEST_SCHEDULED:
            userFriendlyType = "REQUEST_SCHEDULED";

            break;
        case TYPE_REQUEST_STARTED:
            userFriendlyType = "REQUEST_STARTED";

            break;
        case TYPE_REQUEST_COMPLETED:
            userFriendlyType = "REQUEST_COMPLETED";

            break;
        case TYPE_REQUEST_FAILED:
            userFriendlyType = "REQUEST_FAILED";

            break;
        case TYPE_FORM_CREATED:
            userFriendlyType = "FORM_CREATED";

            break;
        case TYPE_ERROR:
            userFriendlyType = "ERROR";

            break;
        case TYPE_SECURITY_EXCEPTION:
            userFriendlyType = "SECURITY_EXCEPTION";

            break;
        case TYPE_OBSERVERS_COUNT_CHANGED:
            userFriendlyType = "OBSERVERS_COUNT_CHANGED";

            break;
        }

        // There is a space before the colon: REQUEST_FAILED with data "x" gives "REQUEST_FAILED
        // :x", and with null data it gives "REQUEST_FAILED ".
        return userFriendlyType.length() > 0 ? userFriendlyType
                + " "
                + (_data == null ? "" : ":" + _data.toString())
                : super.toString();
    }
}
