/*
 * Lays out and draws a line graph, with a gradient fill under each line, bottom or horizontal
 * rules, ticks, value and time labels, and turns a horizontal position back into a value. Call
 * initServicePaintsAndColors and initGraph first to set the paints and the geometry. Each line is
 * then registered with initNewLine, styled with initPaintsAndColorsForLine, parsed with parseData
 * and drawn with plotTheGraph. drawTheRules reads the rule labels that parseData last built.
 * _graphValues, _timeStrings and the rule label arrays are shared fields that each parseData call
 * replaces, so parseData must run just before plotTheGraph for the same line. getCurrentY
 * interpolates over the points that plotTheGraph kept for the first registered line.
 */
package com.renletix.ui.custom.graph;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;

import com.renletix.log.Logger;

import java.util.Vector;

public class GraphUtils {
	
	/**
	 * Space reserved beside the plot. initGraph subtracts it from the screen width, and
	 * HEIGHT_GRAPH_SHIFT from the screen height, to get the plot size.
	 */
	private final static int	WIDTH_GRAPH_SHIFT		= 50;
	private final static int	HEIGHT_GRAPH_SHIFT		= 30;
	private Rect				_textBounds;
	public int					_bmpBgWidth;
	public int					_bmpBgHeight;
	/**
	 * These defaults hold until initGraph receives positive screen dimensions.
	 */
	public int					_bmpGraphHeight			= 100;
	public int					_bmpGraphWidth			= 240;
	public float				_bmpGraphX				= 0.0f;
	public float				_bmpGraphY				= 0.0f;
	public float				_graphPixelHeight		= 100.0f;
	public float				_graphPixelWidth		= 280.f;
	public float				_xStartOffset			= 0.0f;
	public float				_yStartOffset			= 0.0f;
	/**
	 * Both scales are recomputed by plotTheGraph from the line's range and point count.
	 */
	public float				_pixelsPerYPoint		= 0.0f;
	public float				_pixelsPerXPoint		= 0.0f;
	public int					_numberOfLines			= 5;
	public int					_numberOfTicks			= 6;
	public int					_tickHeight				= 5;
	public int					_tickStepX				= 10;
	/**
	 * Vertical pixel gap between horizontal rules and between value labels.
	 */
	public float				_lineStepY;
	private boolean				_drawHorizontalRules	= false;
	/**
	 * One entry per space-separated token of the last parsed line, replaced on each parseData
	 * call.
	 */
	public float[]				_graphValues;
	public String[]				_timeStrings;
	public Vector<LineData>		_lineDataVector;
	/**
	 * Points of the first registered line, in graph coordinates without the draw offset.
	 */
	public Vector<PointF>		_graphPoints;
	
	public Paint				_textPaint;
	public Paint				_lightGreyLinePaint;
	public Paint				_blackLinePaint;
	/**
	 * Value labels, one per rule from the bottom up. _timeForRule holds _numberOfTicks - 1 time
	 * labels.
	 */
	public String[]				_graphValuesForRule;
	public String[]				_timeForRule;
	
	/**
	 * Must run before drawTheRules, which uses these paints and _textBounds. Always returns true.
	 */
	public boolean initServicePaintsAndColors() {
		_textPaint = new Paint();
		
		_textPaint.setColor(Color.WHITE);
		_textPaint.setStyle(Paint.Style.FILL);
		_textPaint.setTextSize(10);
		
		// anti aliasing
		_textPaint.setAntiAlias(true);
		
		_lightGreyLinePaint = new Paint();
		_lightGreyLinePaint.setColor(Color.rgb(160, 160, 160));
		_lightGreyLinePaint.setStyle(Paint.Style.STROKE);
		_lightGreyLinePaint.setAntiAlias(true);
		
		_blackLinePaint = new Paint();
		_blackLinePaint.setColor(Color.BLACK);
		_blackLinePaint.setStyle(Paint.Style.STROKE);
		_blackLinePaint.setStrokeWidth(2);
		_blackLinePaint.setAntiAlias(true);
		
		_textBounds = new Rect();
		
		return true;
	}
	
	/**
	 * The glow paint gets no color here. plotTheGraph later builds its gradient shader from the
	 * two stored glow colors. Always returns true.
	 */
	public boolean initPaintsAndColorsForLine(LineData ld, int lineColor, int glowColor, int glowColorLight) {
		// line color
		ld._graphLinePaint = new Paint();
		ld._graphLinePaint.setColor(lineColor);
		ld._graphLinePaint.setStyle(Paint.Style.STROKE);
		ld._graphLinePaint.setStrokeWidth(2);
		ld._graphLinePaint.setAntiAlias(true);
		
		// line glow color - beneath the graph line
		ld._lineGlowPaint = new Paint();
		ld._lineGlowPaint.setStyle(Paint.Style.FILL);
		ld._lineGlowPaint.setAntiAlias(true);
		
		ld._glowColor = glowColor;
		ld._glowLightColor = glowColorLight;
		return true;
	}
	
	/**
	 * For a 480x300 screen: _bmpGraphHeight = 270, _bmpGraphWidth = 430, _yStartOffset = 272,
	 * _lineStepY = 54 and _tickStepX = 71. _bmpGraphX is 50 in landscape (right-aligned) or 25 in
	 * portrait (centered). The vectors are recreated even when the method returns false.
	 */
	public boolean initGraph(boolean drawHorizontalRules, boolean isPortraitScreenOrientation, int screenWidth, int screeHeight) {
		boolean result = false;
		_lineDataVector = new Vector<LineData>();
		_graphPoints = new Vector<PointF>();
		this._drawHorizontalRules = drawHorizontalRules;
		
		// With a zero or negative dimension, the geometry keeps its previous values and the method
		// returns false.
		if (screenWidth > 0 && screeHeight > 0) {
			_bmpBgWidth = screenWidth;
			_bmpBgHeight = screeHeight;
			
			_bmpGraphHeight = _bmpBgHeight - HEIGHT_GRAPH_SHIFT;
			_graphPixelWidth = _bmpBgWidth - WIDTH_GRAPH_SHIFT;
			_bmpGraphWidth = (int) _graphPixelWidth;
			
			if (!isPortraitScreenOrientation) {
				_bmpGraphX = _bmpBgWidth - _bmpGraphWidth;
			} else {
				_bmpGraphX = _bmpBgWidth / 2 - _bmpGraphWidth / 2;
			}
			_bmpGraphY = 2;
			
			_yStartOffset = _bmpGraphY + _bmpGraphHeight;
			// Both operands are ints, so the quotient is truncated before it is stored as a float.
			_lineStepY = _bmpGraphHeight / _numberOfLines;
			_tickStepX = _bmpGraphWidth / _numberOfTicks;
			result = true;
		}
		return result;
	}
	
	/**
	 * Fills the rectangle with a top-to-bottom gradient from colorBegin to colorEnd. Returns false
	 * if drawing throws.
	 */
	public static boolean paintGraphBackground(Canvas canvas, int x, int y, int x1, int y1, int colorBegin, int colorEnd) {
		boolean result = false;
		try {
			GradientDrawable bgGradientDrawable;
			bgGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { colorBegin, colorEnd });
			bgGradientDrawable.setBounds(x, y, x1, y1);
			bgGradientDrawable.draw(canvas);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Needs initGraph first, because it appends to _lineDataVector. The first line created becomes
	 * the one whose points plotTheGraph keeps. For hi 20 and low 10, _deltaHi_Low is 10.
	 */
	public LineData initNewLine(boolean rules, String txtData, double hi, double low) {
		LineData ld;
		
		ld = new LineData();
		
		ld._rules = rules;
		ld._hi = (float) hi;
		ld._low = (float) low;
		ld._lowestToHighestDist = (float) (hi + low);
		ld._deltaHi_Low = (float) (hi - low);
		ld._txtData = txtData;
		_lineDataVector.add(ld);
		if (Logger.isDebug) {
			android.util.Log.w("Devon: ", "_txtData --->  " + ld._txtData);
		}
		return ld;
	}
	
	/**
	 * Expects "time,value" pairs separated by single spaces. A pair without exactly one comma
	 * leaves an empty time and a 0 value at its index, and an unparsable value is caught per item,
	 * so the arrays keep the full token count.
	 */
	public boolean parseData(LineData ld) {
		boolean result = false;
		
		// Rebuilt on every call, so the labels always reflect the line parsed last.
		_graphValuesForRule = new String[_numberOfLines];
		_timeForRule = new String[_numberOfTicks - 1];
		
		// Consecutive spaces produce empty tokens, which take the else branch below.
		String[] timeAndValueStrings = ld._txtData.split(" ");
		if (timeAndValueStrings != null && timeAndValueStrings.length > 0) {
			
			// initialize arrays with their full length
			_timeStrings = new String[timeAndValueStrings.length];
			_graphValues = new float[timeAndValueStrings.length];
			
			// time elements and graph values
			for (int i = 0; i < timeAndValueStrings.length; i++) {
				
				// divide string to: time string and value string
				try {
					String[] aux = timeAndValueStrings[i].split(",");
					if (aux != null && aux.length == 2) {
						_timeStrings[i] = aux[0];
						_graphValues[i] = Float.parseFloat(aux[1]);
					} else {
						_timeStrings[i] = "";
					}
					
					if (Logger.isDebug) {
						android.util.Log.w("Devon: ", "parseData() --->  _timeStrings[i]: " + _timeStrings[i]);
					}
					if (Logger.isDebug) {
						android.util.Log.w("Devon: ", "parseData() ---> _graphValues[i]: " + _graphValues[i]);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			try {
				// For low 10 and range 10, the step is 2, giving labels 10, 12, 14, 16 and 18, so
				// the top value is not labeled. For 12 tokens, timeStep is 2, so times come from
				// indices 0, 2, 4 and 6, plus the last token, 11. The fixed indices 0 to 4 fit the
				// default five lines and six ticks.
				float graphValuesStep = ld._deltaHi_Low / _numberOfLines;
				int timeStep = _timeStrings.length / _numberOfLines;
				_graphValuesForRule[0] = String.valueOf(ld._low);
				_timeForRule[0] = _timeStrings[0];
				if (Logger.isDebug) {
					android.util.Log.w("Devon: ", "parseData() ---> _timeForRule[0] " + _timeStrings[0]);
				}
				if (Logger.isDebug) {
					android.util.Log.w("Devon: ", "parseData() ---> _timeForRule[0] " + _timeForRule[0]);
				}
				
				_graphValuesForRule[1] = String.valueOf(ld._low + graphValuesStep);
				_timeForRule[1] = _timeStrings[timeStep];
				_graphValuesForRule[2] = String.valueOf(ld._low + (graphValuesStep * 2));
				_timeForRule[2] = _timeStrings[timeStep * 2];
				_graphValuesForRule[3] = String.valueOf(ld._low + (graphValuesStep * 3));
				_timeForRule[3] = _timeStrings[timeStep * 3];
				_graphValuesForRule[4] = String.valueOf(ld._low + (graphValuesStep * 4));
				_timeForRule[4] = _timeStrings[_timeStrings.length - 1];
				
				// Reformats each label with two decimals, for example "12.0" becomes "12.00".
				// String.format uses the default locale, so the decimal separator may differ.
				for (int i = 0; i < _graphValuesForRule.length; i++) {
					String ruleValueString = _graphValuesForRule[i];
					float ruleValue = Float.parseFloat(ruleValueString);
					ruleValueString = String.format("%.2f", ruleValue);
					_graphValuesForRule[i] = ruleValueString;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (Logger.isDebug) {
				android.util.Log.w("Devon: ", "parseData() ---> timeAndValueStrings Length: " + timeAndValueStrings.length);
			}
			if (Logger.isDebug) {
				android.util.Log.w("Devon: ", "parseData() ---> Final Arrays Length: " + _graphValues.length);
			}
			// True whenever splitting gives at least one token, even when some items failed to
			// parse.
			result = true;
		}
		return result;
	}
	
	/**
	 * Scales by range and count. With height 270, range 10 and 12 values, Y is 27 px per unit and
	 * X is about 35.8 px per point, so the last point sits one step short of the right edge. A
	 * value of 15 with low 10 maps to y = 272 - 5 * 27 = 137. Needs at least one value, because
	 * index 0 is read directly.
	 */
	public void plotTheGraph(Canvas graphCanvas, LineData ld, float x, float y) {
		_pixelsPerYPoint = _bmpGraphHeight / ld._deltaHi_Low;
		_pixelsPerXPoint = _graphPixelWidth / _graphValues.length;
		
		if (Logger.isDebug) {
			android.util.Log.w("Devon: ", "---> pixelsPerYPoint: " + _pixelsPerYPoint);
		}
		
		if (Logger.isDebug) {
			android.util.Log.w("Devon: ", "plotTheGraph() ---> _graphPixelHeight: " + _graphPixelHeight);
		}
		if (Logger.isDebug) {
			android.util.Log.w("Devon: ", "plotTheGraph() ---> _deltaHi_Low: " + ld._deltaHi_Low);
		}
		if (Logger.isDebug) {
			android.util.Log.w("Devon: ", "plotTheGraph() ---> pixelsPerXPoint: " + _pixelsPerXPoint);
		}
		
		float xc, yc, xc_old, yc_old;
		xc_old = _xStartOffset + _bmpGraphX;
		yc_old = _yStartOffset - (_graphValues[0] - ld._low) * _pixelsPerYPoint;
		
		if (Logger.isDebug) {
			android.util.Log.w("Devon: ", "plotTheGraph() ---> yc_old: " + yc_old);
		}
		if (Logger.isDebug) {
			android.util.Log.w("Devon: ", "plotTheGraph() ---> xc_old: " + xc_old);
		}
		
		// path for the graph glow
		Path gp = new Path();
		gp.setFillType(Path.FillType.EVEN_ODD);
		
		// starting point for the path
		gp.moveTo(_bmpGraphX + x, yc_old + y);
		
		// The gradient spans canvas Y from 0 to _bmpGraphHeight, ignoring the y offset, and REPEAT
		// tiles it beyond that span.
		LinearGradient gradient = new LinearGradient(0f, 0f, 0f, _bmpGraphHeight, ld._glowColor, ld._glowLightColor, Shader.TileMode.REPEAT);
		ld._lineGlowPaint.setShader(gradient);
		
		// Only the first line's points are kept, fresh on each draw: the markers read that line.
		boolean firstLine = ld == _lineDataVector.elementAt(0);
		if (firstLine) {
			_graphPoints.clear();
		}
		
		// build the glow path along the line
		if (Logger.isDebug) {
			android.util.Log.w("Devon: ", "plotTheGraph() ---> _graphValues.length: " + _graphValues.length);
		}
		// This pass traces the line into the glow path and records the first line's points.
		for (int i = 0; i < _graphValues.length; i++) {
			xc = (i * _pixelsPerXPoint) + _bmpGraphX;
			yc = _yStartOffset - (_graphValues[i] - ld._low) * _pixelsPerYPoint;
			gp.lineTo(xc + x, yc + y);
			// Points are stored without the x/y draw offset, so getCurrentY works in graph
			// coordinates.
			if (firstLine) {
				_graphPoints.add(new PointF(xc, yc));
			}
			xc_old = xc;
			yc_old = yc;
		}
		// Drops to the baseline and runs back to the left edge, so the filled area lies between
		// the line and _yStartOffset.
		gp.lineTo(xc_old + x, yc_old + y);
		gp.lineTo(xc_old + x, _yStartOffset + y);
		gp.lineTo(_bmpGraphX + x, _yStartOffset + y);
		// Resets to the first point, so the drawing loop's first segment has zero length and each
		// later segment joins consecutive points.
		xc_old = _xStartOffset + _bmpGraphX;
		yc_old = _yStartOffset - (_graphValues[0] - ld._low) * _pixelsPerYPoint;
		gp.lineTo(_bmpGraphX + x, yc_old + y);
		gp.close();
		// draw the glow
		graphCanvas.drawPath(gp, ld._lineGlowPaint);
		
		// draw the line
		for (int i = 0; i < _graphValues.length; i++) {
			xc = (i * _pixelsPerXPoint) + _bmpGraphX;
			yc = _yStartOffset - (_graphValues[i] - ld._low) * _pixelsPerYPoint;
			graphCanvas.drawLine(xc_old + x, yc_old + y, xc + x, yc + y, ld._graphLinePaint);
			xc_old = xc;
			yc_old = yc;
		}
		if (Logger.isDebug) {
			android.util.Log.w("Devon: ", "plotTheGraph() ---> _bmpGraphX: " + _bmpGraphX);
		}
		if (Logger.isDebug) {
			android.util.Log.w("Devon: ", "plotTheGraph() ---> _bmpGraphY: " + _bmpGraphY);
		}
	}
	
	/**
	 * Rules run from the bottom border upward: _numberOfLines of them when horizontal rules are
	 * on, otherwise only the bottom one. Each is a black line with a grey line one pixel below.
	 */
	public void drawTheRules(Canvas graphCanvas, float x, float y) {
		float line_y, tick_x;
		// start at the bottom border
		line_y = _bmpGraphY + _bmpGraphHeight;
		if (_drawHorizontalRules) {
			for (int i = 0; i < _numberOfLines; i++) {
				graphCanvas.drawLine(_bmpGraphX + x, line_y + y, _bmpGraphWidth + _bmpGraphX + x, line_y + y, _blackLinePaint);
				graphCanvas.drawLine(_bmpGraphX + x, line_y + 1 + y, _bmpGraphWidth + _bmpGraphX + x, line_y + 1 + y, _lightGreyLinePaint);
				line_y -= _lineStepY;
			}
		} else {
			graphCanvas.drawLine(_bmpGraphX + x, line_y + y, _bmpGraphWidth + _bmpGraphX + x, line_y + y, _blackLinePaint);
			graphCanvas.drawLine(_bmpGraphX + x, line_y + 1 + y, _bmpGraphWidth + _bmpGraphX + x, line_y + 1 + y, _lightGreyLinePaint);
		}
		// ticks
		line_y = _bmpGraphY + _bmpGraphHeight;
		// Only the inner _numberOfTicks - 1 ticks are drawn, starting one step right of the left
		// edge. With X 25 and step 71, they fall at 96, 167, 238, 309 and 380.
		tick_x = _bmpGraphX + _tickStepX;
		for (int i = 0; i < (_numberOfTicks - 1); i++) {
			graphCanvas.drawLine(tick_x + x, line_y + y, tick_x + x, line_y + _tickHeight + y, _blackLinePaint);
			graphCanvas.drawLine(tick_x - 1 + x, line_y + y, tick_x - 1 + x, line_y + _tickHeight + y, _lightGreyLinePaint);
			tick_x += _tickStepX;
		}
		if (_drawHorizontalRules) {
			line_y = _bmpGraphY + _bmpGraphHeight;
			// Labels sit at x = 5, at each rule height, lowest value at the bottom. Requires
			// parseData to have run, or the array is null.
			for (String graphValueForRule : _graphValuesForRule) {
				graphCanvas.drawText(graphValueForRule, 5, line_y + y, _textPaint);
				line_y -= _lineStepY;
			}
		}
		// The first time label's width centers every label under its tick. With width 20 and step
		// 71, the first label starts at _bmpGraphX + 61.
		_textPaint.getTextBounds(_timeForRule[0], 0, _timeForRule[0].length(), _textBounds);
		line_y = _bmpGraphY + _bmpGraphHeight + 15; // 15 - padding from bottom
		tick_x = _bmpGraphX + (_tickStepX - (_textBounds.width() / 2));
		for (String timeForRule : _timeForRule) {
			graphCanvas.drawText(timeForRule, tick_x + x, line_y + y, _textPaint);
			tick_x += _tickStepX;
		}
	}
	
	/**
	 * Interpolates linearly on the segment that brackets x. Between (25,137) and (61,110), the
	 * slope is -0.75, so x = 43 gives 137 - 0.75 * 18 = 123.5. An x on a shared point uses the
	 * earlier segment. Returns 0 when there are no points or when x lies outside their span.
	 */
	public float getCurrentY(float x) {
		float result = 0;
		int loc = -1;
		if (_graphPoints != null && _graphPoints.size() > 0) {
			for (int i = 0; i < _graphPoints.size() - 1; i++) {
				if (x >= _graphPoints.elementAt(i).x && x <= _graphPoints.elementAt(i + 1).x) {
					loc = i;
					break;
				}
			}
			if (loc != -1) {
				// A zero-width segment would divide by zero, so its left point's y is used
				// instead.
				if (_graphPoints.elementAt(loc + 1).x - _graphPoints.elementAt(loc).x != 0) {
					float slope = (_graphPoints.elementAt(loc + 1).y - _graphPoints.elementAt(loc).y) / (_graphPoints.elementAt(loc + 1).x - _graphPoints.elementAt(loc).x);
					result = slope * x - slope * _graphPoints.elementAt(loc).x + _graphPoints.elementAt(loc).y;
				} else {
					result = _graphPoints.elementAt(loc).y;
				}
			}
		}
		return result;
	}
	
	/**
	 * Reverses plotTheGraph's Y mapping, with _yStartOffset as the bottom. For height 200 (bottom
	 * at 202), low 10, hi 20 and y = 102, the result is 10 + 100 * 0.05 = 15.
	 */
	public float getCurrentValue(float x, LineData ld) {
		// getCurrentY always reads the first line's points, so for any other ld this reads the
		// first line's curve against ld's range.
		float valuePerPixel = (ld._hi - ld._low) / _bmpGraphHeight;
		return ld._low + (_yStartOffset - getCurrentY(x)) * valuePerPixel;
	}
	
	/**
	 * Holds one line's range, raw "time,value" text and paints. _deltaHi_Low is hi minus low and
	 * drives the Y scale, while _lowestToHighestDist holds hi plus low.
	 */
	class LineData {
		public float	_hi, _low, _deltaHi_Low, _lowestToHighestDist;
		public String	_txtData;
		public Paint	_graphLinePaint;
		public Paint	_lineGlowPaint;
		public boolean	_rules;
		public int		_glowColor;
		public int		_glowLightColor;
	}
	
}
