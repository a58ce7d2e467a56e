/*
 * Receives CollectionChangedEvent notifications from an observed collection.
 */
package com.renletix.common;

public interface CollectionObserver {
	public void handleCollectionChanged(CollectionChangedEvent e);
}
