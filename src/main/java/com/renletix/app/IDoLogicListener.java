/*
 * Callback that runs logic chosen by a function name string.
 */
package com.renletix.app;

public interface IDoLogicListener {
	public void doLogic(String function);
}
