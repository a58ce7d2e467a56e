/*
 * Gives the child-component list of a ComponentState its own named collection type.
 */
package com.renletix.state;

public class ComponentStateCollection extends ObjectStateCollection {

	public ComponentStateCollection(Object parent)
	{
		super(parent);
	}
}
