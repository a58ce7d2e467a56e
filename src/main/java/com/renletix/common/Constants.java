/*
 * Shared constants; LOGGER names the java.util.logging logger that Cache uses.
 */
package com.renletix.common;

public class Constants {

	public final static String LOGGER = "com.renletix";

}
