/*
 * A Vector that notifies its registered observers after each add, insert, remove, replace or clear
 * made through the methods overridden here, passing an event that names the kind of change.
 */
package com.renletix.common;

import java.util.Enumeration;
import java.util.Vector;

public class ObservableCollection extends Vector
{
	/**
	 * Guarded by its own lock in every method here; addObserver refuses duplicates.
	 */
	public final Vector _collectionObservers = new Vector();

	public void addObserver(CollectionObserver observer)
	{
		synchronized( _collectionObservers )
		{
			if ( !_collectionObservers.contains( observer ) )
				_collectionObservers.addElement(observer);
		}
	}

	public void removeObserver(CollectionObserver observer)
	{
		synchronized( _collectionObservers )
		{
			_collectionObservers.removeElement(observer);
		}
	}

	protected void notifyCollectionChanged(CollectionChangedEvent event)
	{
		synchronized( _collectionObservers )
		{
			// Observers are called in registration order on the caller's thread while the observer
			// lock is held.
			for (Enumeration<CollectionObserver> e = _collectionObservers.elements(); e.hasMoreElements();)
				e.nextElement().handleCollectionChanged(event);
		}
	}

	public void addElement(Object o)
	{
		super.addElement(o);
		notifyCollectionChanged(new CollectionChangedEvent(this, CollectionChangedEvent.TYPE_ADD));
	}

	public boolean removeElement(Object o)
	{
		boolean findAndRemove = true;
		// No event is sent when the object was not present, and false is then returned.
		if ( super.removeElement(o) )
			notifyCollectionChanged(new CollectionChangedEvent(this, CollectionChangedEvent.TYPE_REMOVE));
		else
			findAndRemove = false;
		
		return findAndRemove;
	}

	public void removeElementAt(int index)
	{
		super.removeElementAt(index);
		notifyCollectionChanged(new CollectionChangedEvent(this, CollectionChangedEvent.TYPE_REMOVE));
	}

	public void insertElementAt(Object o, int index)
	{
		super.insertElementAt(o, index);
		notifyCollectionChanged(new CollectionChangedEvent(this, CollectionChangedEvent.TYPE_ADD));
	}

	public void setElementAt(Object o, int index)
	{
		super.setElementAt(o, index);
		notifyCollectionChanged(new CollectionChangedEvent(this, CollectionChangedEvent.TYPE_REPLACE));
	}

	public void removeAllElements()
	{
		// Clearing reports one reset event.
		super.removeAllElements();
		notifyCollectionChanged(new CollectionChangedEvent(this, CollectionChangedEvent.TYPE_RESET));
	}
}
