package com.renletix.state;

/**
 * An interface which must be implemented by session observers.
 * 
 * @see Session
 */

public interface SessionObserver {
    /**
     * when notified of a session event, this method will be called if the
     * component implements this interface.
     * 
     * @param e
     *            the event.
     */
    public void handleEvent(SessionEvent e);
}
