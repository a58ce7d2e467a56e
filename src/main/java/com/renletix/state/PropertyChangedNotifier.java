package com.renletix.state;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A mechanism to notify property change on objects
 * 
 * 
 */
public class PropertyChangedNotifier {
	/**
	 * The collection of observers.
	 */
	public final Vector _propertyChangedObservers = new Vector();

	/**
	 * Adds a property changed observer to this instance.
	 * 
	 * @param o
	 *            the property changed observer to be added.
	 */
	public void addObserver(PropertyChangedObserver o) {
		synchronized (_propertyChangedObservers) {
			// Duplicate adds are ignored, so each observer is notified once per change.
			if (!_propertyChangedObservers.contains(o)) {
				_propertyChangedObservers.addElement(o);
			}
		}
	}
	
	/**
     * Removes all property changed observers from this instance.
     */
    public void removeAllObservers() {
        synchronized (_propertyChangedObservers) {
            _propertyChangedObservers.removeAllElements();
        }
    }

	/**
	 * Removes a property changed observer from this instance.
	 * 
	 * @param o
	 *            the property changed observer to be removed.
	 */
	public void removeObserver(PropertyChangedObserver o) {
		synchronized (_propertyChangedObservers) {
			_propertyChangedObservers.removeElement(o);
		}
	}

	/**
	 * Handles transmission of the property change notification to all
	 * interested observers.
	 * 
	 * @param property
	 *            the property that has changed.
	 */
	protected void notifyPropertyChanged(String property) {
		// Observers are called while the list lock is held. Other threads that add or remove
		// observers wait until every observer has been notified.
		synchronized (_propertyChangedObservers) {
			Enumeration en = _propertyChangedObservers.elements();

			while (en.hasMoreElements()) {
				PropertyChangedObserver observer = (PropertyChangedObserver) en
						.nextElement();

				// Each observer gets its own event, with this notifier as the sender.
				observer.handlePropertyChanged(new PropertyChangedEvent(this,
						property));
			}
		}
	}
}
