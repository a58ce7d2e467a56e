/*
 * Event that reports a change to an ObservableCollection; one of the codes 0 to 4 below is stored
 * as the event type.
 */
package com.renletix.common;

public class CollectionChangedEvent extends Event {
	public final static int TYPE_ADD = 0;
	public final static int TYPE_REMOVE = 1;
	public final static int TYPE_REPLACE = 2;
	public final static int TYPE_MOVE = 3;
	public final static int TYPE_RESET = 4;

	public CollectionChangedEvent(ObservableCollection sender, int type) {
		super(sender, type);
	}

}
