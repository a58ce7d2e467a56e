/*
 * Four compile-time string constants giving a namespace, a controls namespace name and the
 * prefixes WG and WC.
 */
package com.renletix.hbusiness;

public class WGConst {

	public final static String ComponentsNamespace = "http://www.gizmox.com/webgui";
	public final static String ControlsNamespace = "wgcontrols";
	public final static String ComponentsPrefix = "WG";
	public final static String ControlsPrefix = "WC";

}
