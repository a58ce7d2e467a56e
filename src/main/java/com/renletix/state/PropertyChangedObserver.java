package com.renletix.state;

/**
 * An interface which must be implemented by property change observers.
 * @see PropertyChangedNotifier
 */
public interface PropertyChangedObserver {
    /**
     * when notified of a property change, this method will be called if the 
     * component implements this interface.
     *
     * @param e the event.
     */
    void handlePropertyChanged(PropertyChangedEvent e);
}
