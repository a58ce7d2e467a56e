package com.renletix.state;

/**
 * Typed collection of element states, owned by the parent element.
 */
public class ElementStateCollection extends ObjectStateCollection {

	public ElementStateCollection(Object parent)
	{
		super(parent);
	}
}
