package com.renletix.state;

/**
 * Typed collection of form states, owned by the session.
 */
public class FormStateCollection extends ObjectStateCollection {

	public FormStateCollection(Object parent)
	{
		super(parent);
	}
}
