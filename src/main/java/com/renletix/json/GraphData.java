package com.renletix.json;

/**
 * One line of a graph panel: its points, the value range the panel height spans, and its colours.
 */
public class GraphData {
	/**
	 * "time,value" pairs separated by single spaces, e.g. "09:30,101.5 10:00,102.25".
	 */
	public String _txtData;
	/**
	 * Value drawn at the top edge of the graph.
	 */
	public double _hi;
	/**
	 * Value drawn at the bottom edge of the graph.
	 */
	public double _low;
	public int _lineColor;
	/**
	 * Colours of the gradient under the line, from the top of the graph down.
	 */
	public int _glowColor;
	public int _glowColorLight;
}
