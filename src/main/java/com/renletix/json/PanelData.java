package com.renletix.json;

import java.util.Vector;

/**
 * One graph panel: its size and offset on the canvas, whether it draws the horizontal rules
 * with value labels, how many touch markers it shows, and the lines it plots.
 */
public class PanelData {
	/**
	 * -1 or 0 - no markers, 1 - one marker line, 2 - two marker lines with the delta between them.
	 */
	public int _touchCount;
	public boolean _showAxis;
	public float _width;
	public float _height;
	public float _locX;
	public float _locY;
	public Vector<GraphData> _graphsVector = new Vector<GraphData>();
}
