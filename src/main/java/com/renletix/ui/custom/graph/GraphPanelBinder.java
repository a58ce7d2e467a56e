/*
 * Shows one or more line graphs inside a LinearLayout and lets the user read values off them by
 * touch. GraphPanelBinder sizes and hosts a GraphView from the control's metadata, and rebuilds it
 * on a "Controls" change. GraphView parses the control's JSON into panels and creates one
 * GraphUtils per panel that has graphs. Each onDraw re-parses and plots every line, then overlays
 * touch markers from positions that onTouchEvent records. unbind releases the view and nulls the
 * binder's fields, so it must be the last call made on a binder.
 */
package com.renletix.ui.custom.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.renletix.app.App;
import com.renletix.hbusiness.ActivityBase;
import com.renletix.json.GraphData;
import com.renletix.json.JSONParser;
import com.renletix.json.PanelData;
import com.renletix.log.Logger;
import com.renletix.state.ControlState;
import com.renletix.state.PropertyChangedEvent;
import com.renletix.ui.PanelBinder;

import java.util.Enumeration;
import java.util.Vector;

public class GraphPanelBinder extends PanelBinder {

	/**
	 * Kept so that a "Controls" change can build a new GraphView with the same context the
	 * constructor received.
	 */
	Context _context = null;
	/**
	 * Null when the constructor skipped building the view; unbind checks for this before cleaning.
	 */
	GraphView gv= null;
	
	public GraphPanelBinder(Handler h, Context c, ControlState m) {
		super(h, new LinearLayout(c), m, false, false);

		// The view is only built for a visible parent and the current activity context. Otherwise
		// gv stays null, which unbind allows for, until a "Controls" change builds it with _context.
		_context = c;
		if (isParentVisible(_metadata.getParent()) && ActivityBase._this == c) {

			// Metadata width and height become the GraphView's layout params inside the
			// LinearLayout.
			int width = _metadata.getWidth();
			int height = _metadata.getHeight();
			gv= new GraphView(c, m);
			
			if(Logger.isDebug)
				Log.w("GraphLog: ", "GraphBinder is Called");

			((LinearLayout) getControl()).addView(gv, new LinearLayout.LayoutParams(width, height));
			((LinearLayout) getControl()).setGravity(Gravity.CENTER_HORIZONTAL);
		}
	}

	/**
	 * Observers are removed before the fields are nulled, so no further property events reach a
	 * binder whose _metadata is null.
	 */
	@Override
	public void unbind() {
		if(Logger.isDebug)
			Log.w("GraphLog: ", "ClearIt Called!");
		
		if (_metadata != null) {
			_metadata.removeAllObservers();
			_metadata.setTag(null);
		}
		if (_control != null) {
			_control.setTag(null);
		}
		
		// Release the graph resources
		if (gv != null) {
			gv.cleanGraph();
		}

		// After these assignments the binder cannot be refreshed or rebound, because
		// handlePropertyChangedInternal dereferences _metadata.
		_control = null;
		_metadata = null;
		_handler = null;
	}

	@Override
	public void refresh() {
	}

	@Override
	protected void handlePropertyChangedInternal(PropertyChangedEvent e) {
		// A new GraphView re-parses the JSON from the current metadata, so the old view is removed
		// and replaced rather than updated in place.
		if ("Controls".equals(e.getProperty())) {
			int width = _metadata.getWidth();
			int height = _metadata.getHeight();

			((LinearLayout) getControl()).removeView(gv);
			gv= new GraphView(_context, getMetadata());
			((LinearLayout) getControl()).addView(gv, new LinearLayout.LayoutParams(width, height));
			((LinearLayout) getControl()).setGravity(Gravity.CENTER_HORIZONTAL);
		}
	}
	
	// GraphView CLASS is responsible for actually drawing of the Panel!
	static class GraphView extends View {
		
		/**
		 * Narrowest width a marker bubble can have; wider text makes the bubble grow past it.
		 */
		public static final int MARKER_WIDTH_MIN = 60;
		public static final int MARKER_HEIGHT = 30;
		/**
		 * Baseline of the marker text, measured down from the bubble's top, inside the
		 * MARKER_HEIGHT (30) tall bubble drawn with 24-size text.
		 */
		private static final int MARKER_TEXT_CORR_Y = 25;
		
		// Fields for MULTI TOUCH handling:
		public float mPosXOne = -1;
		public float mPosYOne = -1;
		public float mPosXTwo = -1;
		public float mPosYTwo = -1;
		public boolean mFirstTouch = false;
		public boolean mSecondTouch = false;
		
		public int _showTouches = 0; // -1 - No! || 0 - No! || 1 - One Line || 2 - Two lines
		// Int value of a TOUCH MARKER Width: 60 - Default
		public float _markerWidth = MARKER_WIDTH_MIN;
		
		// Paints And Colors:
		// Color for the MARKER: Orange
		public int _orangeColor = Color.rgb(250,120,0);
		// Paint for the MARKER: Orange
		public Paint _orangePaintStroke = new Paint();
		public Paint _orangePaintFill;
		public Paint _alphaBlackPaint;
		public Paint _alphaWhitePaint;
		public Paint _whitePaint;
		public Paint _greyPaint;
		public Paint _darkGreyPaint;
		public Paint _whiteGreyGradientPaint;
		
		// RectF Rectangle of the MARKER
		public RectF _markerRect;
		public Rect _textBounds;
		
		/**
		 * Holds one entry per panel with a non-empty _graphsVector, in panel order, so its indexes
		 * skip panels that have no graphs.
		 */
		private Vector<GraphUtils> mGraphUtilsVector; 
		public Vector<PanelData> _panelDataVector;
		
		public GraphView(Context c, ControlState m) {
			super(c);
			
			_orangePaintStroke.setColor(_orangeColor);
			_orangePaintStroke.setStyle(Paint.Style.STROKE);
			_orangePaintStroke.setStrokeWidth(2.0f);
			_orangePaintStroke.setAntiAlias(true);
			
			_orangePaintFill = new Paint();
			_orangePaintFill.setColor(_orangeColor);
			_orangePaintFill.setStyle(Paint.Style.FILL);
			_orangePaintFill.setAntiAlias(true);
		
			_alphaBlackPaint = new Paint();
			_alphaBlackPaint.setColor(Color.argb(128, 0, 0, 0));
			_alphaBlackPaint.setStyle(Paint.Style.FILL);
			_alphaBlackPaint.setAntiAlias(true);
			
			_alphaWhitePaint = new Paint();
			_alphaWhitePaint.setColor(Color.argb(128, 255, 255, 255));
			_alphaWhitePaint.setStyle(Paint.Style.FILL);
			_alphaWhitePaint.setAntiAlias(true);
			
			_whitePaint = new Paint();
			_whitePaint.setColor(Color.rgb(255, 255, 255));
			_whitePaint.setStyle(Paint.Style.FILL);
			_whitePaint.setAntiAlias(true);
			
			_greyPaint = new Paint();
			_greyPaint.setColor(Color.rgb(150, 150, 150));
			_greyPaint.setStyle(Paint.Style.FILL);
			_greyPaint.setAntiAlias(true);
			
			_darkGreyPaint = new Paint();
			_darkGreyPaint.setColor(Color.rgb(50, 50, 50));
			_darkGreyPaint.setStyle(Paint.Style.FILL);
			_darkGreyPaint.setTypeface(App.fontBold);
			_darkGreyPaint.setTextSize(24);
			_darkGreyPaint.setAntiAlias(true);
			
			_whiteGreyGradientPaint = new Paint();
			_whiteGreyGradientPaint.setColor(Color.WHITE);
			_whiteGreyGradientPaint.setStyle(Paint.Style.FILL);
			_whiteGreyGradientPaint.setAntiAlias(true);
			_whiteGreyGradientPaint.setShader(new LinearGradient(0,0,0,MARKER_HEIGHT, Color.WHITE, Color.rgb(150, 150, 150), 
					Shader.TileMode.CLAMP));
			
			_markerRect = new RectF();
			_textBounds = new Rect();
			
			mGraphUtilsVector = new Vector<>();
			
			// Any touch setting, GraphUtils or lines come only from a non-empty parse result;
			// otherwise the view draws nothing and ignores touches.
			_panelDataVector = JSONParser.parseGraphsJSON(m.getJSONString());
			
			if(_panelDataVector != null && _panelDataVector.size() != 0) {
				
				// I need to know how the Panels Should react on TOUCHES:
				// -1 - No! || 0 - No! || 1 - One Line || 2 - Two lines
				_showTouches = _panelDataVector.elementAt(0)._touchCount;
				
				if(Logger.isDebug)
					Log.w("GraphLog: GraphPanelBinder ---> ", "_panelDataVector.size()---> " + _panelDataVector.size());
				
				for (Enumeration<PanelData> panelEnum = _panelDataVector.elements(); panelEnum.hasMoreElements(); ) {
					PanelData pn = panelEnum.nextElement();
					
					// Create a new Graph Utilities Object!!
					GraphUtils gu;
					
					// Panels without graphs get no GraphUtils, and onDraw skips them in the same
					// way so the two vectors stay aligned.
					if(pn._graphsVector != null && pn._graphsVector.size() != 0) {
						gu = new GraphUtils();
						// Here we will be Initializing Paths and Colors for the Graphs UI 
						gu.initServicePaintsAndColors();
						
						// Init the Graph
						gu.initGraph(pn._showAxis,false,(int)pn._width,(int)pn._height);
						
						// Only the first line of a panel draws the rules
						boolean rules = true;
						
						if(Logger.isDebug)
							Log.w("GraphLog: GraphPanelBinder ---> ", "Number of Lines in The Graph ---> " 
								+ pn._graphsVector.size());
						
						for ( Enumeration<GraphData> graphEnum = pn._graphsVector.elements(); graphEnum.hasMoreElements(); ) {
							GraphData gd = graphEnum.nextElement();
							
							// Adding the New Line to gu GraphUtils:
							GraphUtils.LineData lineData = gu.initNewLine(rules,gd._txtData,gd._hi, gd._low);
							rules = false;
							
							// Initializing The paints for the line!
							gu.initPaintsAndColorsForLine(lineData,gd._lineColor,gd._glowColor,gd._glowColorLight);
						}
						// Added only after all of its lines are registered, so each stored
						// GraphUtils has at least one line.
						mGraphUtilsVector.add(gu);
						
					}else if(Logger.isDebug)
						Log.w("GraphLog: ", "_graphsVector is null or empty");
				}
			
				if(Logger.isDebug)
					Log.w("GraphLog: GraphPanelBinder ---> ", "mGraphUtilsVector ---> " + mGraphUtilsVector.size());
			}else if(Logger.isDebug)
				Log.w("GraphLog: ", "_panelDataVector is null or empty");
		}
		
		public void cleanGraph() {
			mGraphUtilsVector.removeAllElements();
			mGraphUtilsVector = null;
			if (_panelDataVector != null) {
				_panelDataVector.removeAllElements();
			}
			_panelDataVector = null;
			_markerRect = null;
			_textBounds = null;
		}

		// Parses each line's data, draws the graphs and the touch markers
		@Override public void onDraw(Canvas canvas) {
			
			// Draws nothing once cleanGraph has nulled the vector, or when the constructor built
			// no GraphUtils.
			if(mGraphUtilsVector != null && mGraphUtilsVector.size() > 0) {
				
				int panelsCount = 0;
				
				for ( Enumeration<PanelData> panelEnum = _panelDataVector.elements(); panelEnum.hasMoreElements(); ) {
					
					PanelData pn = panelEnum.nextElement();
					// Panels without graphs have no GraphUtils entry and are not counted
					if(pn._graphsVector == null || pn._graphsVector.size() == 0)
						continue;
					// panelsCount rises only for panels with graphs, which matches the order in
					// which the constructor added GraphUtils.
					GraphUtils gu = mGraphUtilsVector.elementAt(panelsCount);
					
					for(int i=0;i<gu._lineDataVector.size();i++){
						
						GraphUtils.LineData lineData = gu._lineDataVector.elementAt(i);
						
						if(lineData._txtData != null && lineData._txtData.length() > 0) {
							
							// Each line's text is parsed again on every draw; a line that fails
							// parsing is neither plotted nor, when it is the first line, allowed
							// to draw the panel's rules.
							if(gu.parseData(lineData)) {
								if(lineData._rules)
									gu.drawTheRules(canvas,pn._locX,pn._locY);
								
								gu.plotTheGraph(canvas,lineData,pn._locX,pn._locY);
								Log.w("GraphLog: ", "After Plot!");
							}
						}
					}
					panelsCount++;
				}
				
				try {
					// Markers always use the first GraphUtils and its first line, whichever panel
					// lies under the finger.
					GraphUtils graphUtils = mGraphUtilsVector.elementAt(0);
				
					if(_showTouches > 0) {
				
						// If we have ONE TOUCH at least:
						if(_showTouches >= 1 && mFirstTouch) {
							// Strict bounds, so a finger exactly on the graph's left or right edge
							// draws no marker.
							if(mPosXOne > graphUtils._bmpGraphX && 
									mPosXOne < graphUtils._bmpGraphX + graphUtils._bmpBgWidth) {
				
								canvas.drawLine(mPosXOne, graphUtils._bmpGraphY, mPosXOne, 
										graphUtils._bmpGraphY + graphUtils._bmpGraphHeight, _orangePaintStroke);
								if(Logger.isDebug)
									Log.w("GraphLog: ", "Position in the Array: " + Math.abs((int)((mPosXOne - graphUtils._bmpGraphX) / graphUtils._pixelsPerXPoint)));
				
								float yc = graphUtils.getCurrentY(mPosXOne);
								// Three concentric circles (radius 10 dark halo, 8 orange, 5
								// translucent white) mark the line's y at the touched x.
								canvas.drawCircle(mPosXOne,yc,10,_alphaBlackPaint);
								canvas.drawCircle(mPosXOne,yc,8,_orangePaintFill);
								canvas.drawCircle(mPosXOne,yc,5,_alphaWhitePaint);
				
								// The value under the finger is shown to two decimals, e.g.
								// 3.14159 gives "3.14".
								String value = String.format("%.2f", graphUtils.getCurrentValue(mPosXOne,graphUtils._lineDataVector.elementAt(0)));
				
								_darkGreyPaint.getTextBounds(value, 0, value.length(), _textBounds);
								if (Logger.isDebug)
									Log.w("GraphLog: Value--->", value);
				
								// A 74-pixel-wide text gives a width of 84, while a 40-pixel text
								// keeps the 60 minimum.
								if(value != null && _textBounds.width() > MARKER_WIDTH_MIN)
									_markerWidth = _textBounds.width() + 10;
								else
									_markerWidth = MARKER_WIDTH_MIN;
				
								// The single-value bubble appears only while one finger is down;
								// with two fingers the difference bubble takes its place.
								if(mFirstTouch && !mSecondTouch) {
									_markerRect.left = mPosXOne - (_markerWidth / 2);
									_markerRect.top = graphUtils._bmpGraphY;
									_markerRect.right = mPosXOne + (_markerWidth / 2);
									// The bubble is MARKER_HEIGHT tall. The gradient shader spans
									// canvas y 0 to MARKER_HEIGHT and keeps its end colour beyond it.
									_markerRect.bottom = _markerRect.top + MARKER_HEIGHT;
				
									canvas.drawRoundRect(_markerRect, 5, 5, _whiteGreyGradientPaint);
									// The text is centred in the bubble: for left 70, width 60 and
									// text width 40, it starts at 70 + 30 - 20 = 80.
									canvas.drawText(value, (_markerRect.left + ((_markerWidth / 2) - (_textBounds.width() / 2))), (_markerRect.top + MARKER_TEXT_CORR_Y), _darkGreyPaint);
								}
							}
						}
				
						// If we have TWO TOUCHES:
						if(_showTouches == 2 && mSecondTouch) {
							// The second marker uses the same strict x bounds as the first.
							if(mPosXTwo > graphUtils._bmpGraphX && 
									mPosXTwo < graphUtils._bmpGraphX + graphUtils._bmpBgWidth) {
				
								canvas.drawLine(mPosXTwo, graphUtils._bmpGraphY, mPosXTwo, 
										graphUtils._bmpGraphY + graphUtils._bmpGraphHeight, _orangePaintStroke);
				
								float yc = graphUtils.getCurrentY(mPosXTwo);
								canvas.drawCircle(mPosXTwo,yc,10,_alphaBlackPaint);
								canvas.drawCircle(mPosXTwo,yc,8,_orangePaintFill);
								canvas.drawCircle(mPosXTwo,yc,5,_alphaWhitePaint);
				
								String value;
				
								// Value 1 is PosOne, Value 2 is PosTwo:
								float col1;
								float col2;
				
								// Four layouts, picked by finger order and by gap versus the
								// current _markerWidth. Far apart, the bubble spans both fingers
								// plus 10 on each side (fingers at 100 and 250 give 90 to 260). A
								// gap exactly equal to _markerWidth, or equal x positions, matches
								// no branch and draws no bubble.
								if(mPosXOne < mPosXTwo && (mPosXTwo - mPosXOne) > _markerWidth) {
									_markerRect.left = mPosXOne - 10;
									_markerRect.top = graphUtils._bmpGraphY;
									_markerRect.right = mPosXTwo + 10;
									_markerRect.bottom = _markerRect.top + MARKER_HEIGHT;
				
									canvas.drawRoundRect(_markerRect, 5, 5, _whiteGreyGradientPaint);
				
									col1 =  graphUtils.getCurrentValue(mPosXOne,graphUtils._lineDataVector.elementAt(0));
									col2 =  graphUtils.getCurrentValue(mPosXTwo,graphUtils._lineDataVector.elementAt(0));
				
									// The difference is always the right finger's value minus the
									// left finger's value.
									float delta = col2 - col1;
				
									value = String.format("%.2f", delta);
									_darkGreyPaint.getTextBounds(value, 0, value.length(), _textBounds);
				
									// Measured after the bubble is already placed, so the new
									// width only affects the next comparison and the next frame's
									// layout.
									if(value != null && _textBounds.width() > MARKER_WIDTH_MIN) _markerWidth = _textBounds.width() + 10;
									else _markerWidth = MARKER_WIDTH_MIN;
				
				
									// Centred on the bubble's actual width, which here spans both
									// fingers and can differ from _markerWidth.
									canvas.drawText(value, (_markerRect.left + ((_markerRect.width() / 2) - (_textBounds.width() / 2))), 
											(_markerRect.top + MARKER_TEXT_CORR_Y), _darkGreyPaint);
								}else if(mPosXOne < mPosXTwo && (mPosXTwo - mPosXOne) < _markerWidth){
				
									// Close fingers get one bubble of _markerWidth centred on
									// their midpoint: 100 and 130 with width 60 give a midpoint of
									// 115 and a bubble from 85 to 145.
									float deltaPosX = mPosXTwo - mPosXOne;
				
									_markerRect.left = mPosXOne + (deltaPosX / 2) - (_markerWidth / 2);
									_markerRect.top = graphUtils._bmpGraphY;
									_markerRect.right = mPosXOne + (deltaPosX / 2) + (_markerWidth / 2);
									_markerRect.bottom = _markerRect.top + MARKER_HEIGHT;
				
									canvas.drawRoundRect(_markerRect, 5, 5, _whiteGreyGradientPaint);
				
									col1 =  graphUtils.getCurrentValue(mPosXOne,graphUtils._lineDataVector.elementAt(0));
									col2 =  graphUtils.getCurrentValue(mPosXTwo,graphUtils._lineDataVector.elementAt(0));
				
									float delta = col2 - col1;
				
									value = String.format("%.2f", delta);
									_darkGreyPaint.getTextBounds(value, 0, value.length(), _textBounds);
				
									if(value != null && _textBounds.width() > MARKER_WIDTH_MIN) _markerWidth = _textBounds.width() + 10;
									else _markerWidth = MARKER_WIDTH_MIN;
				
									canvas.drawText(value, (_markerRect.left + ((_markerRect.width() / 2) - (_textBounds.width() / 2))), 
											(_markerRect.top + MARKER_TEXT_CORR_Y), _darkGreyPaint);	
								}else if(mPosXTwo < mPosXOne && (mPosXOne - mPosXTwo) > _markerWidth) {
				
									// Mirror of the far-apart case with the second finger on the
									// left.
									_markerRect.left = mPosXTwo - 10;
									_markerRect.top = graphUtils._bmpGraphY;
									_markerRect.right = mPosXOne + 10;
									_markerRect.bottom = _markerRect.top + MARKER_HEIGHT;
				
									canvas.drawRoundRect(_markerRect, 5, 5, _whiteGreyGradientPaint);
				
				
									col1 =  graphUtils.getCurrentValue(mPosXOne, graphUtils._lineDataVector.elementAt(0));
									col2 =  graphUtils.getCurrentValue(mPosXTwo, graphUtils._lineDataVector.elementAt(0));
				
									// Reversed subtraction, so the sign still means right value
									// minus left value.
									float delta = col1 - col2;
				
									value = String.format("%.2f", delta);
									_darkGreyPaint.getTextBounds(value, 0, value.length(), _textBounds);
				
									if(value != null && _textBounds.width() > MARKER_WIDTH_MIN) _markerWidth = _textBounds.width() + 10;
									else _markerWidth = MARKER_WIDTH_MIN;
				
									canvas.drawText(value, (_markerRect.left + ((_markerRect.width() / 2) - (_textBounds.width() / 2))), 
											(_markerRect.top + MARKER_TEXT_CORR_Y), _darkGreyPaint);
								}else if(mPosXTwo < mPosXOne && (mPosXOne - mPosXTwo) < _markerWidth) {
				
									// Mirror of the close case, centred on the midpoint between
									// the second finger and the first.
									float deltaPosX = mPosXOne - mPosXTwo;
				
									_markerRect.left = mPosXTwo + (deltaPosX / 2) - (_markerWidth / 2);
									_markerRect.top = graphUtils._bmpGraphY;
									_markerRect.right = mPosXTwo + (deltaPosX / 2) + (_markerWidth / 2);
									_markerRect.bottom = _markerRect.top + MARKER_HEIGHT;
				
									canvas.drawRoundRect(_markerRect, 5, 5, _whiteGreyGradientPaint);
				
									col1 =  graphUtils.getCurrentValue(mPosXOne, graphUtils._lineDataVector.elementAt(0));
									col2 =  graphUtils.getCurrentValue(mPosXTwo, graphUtils._lineDataVector.elementAt(0));
				
									float delta = col1 - col2;
				
									value = String.format("%.2f", delta);
									_darkGreyPaint.getTextBounds(value, 0, value.length(), _textBounds);
				
									if(value != null && _textBounds.width() > MARKER_WIDTH_MIN) 
										_markerWidth = _textBounds.width() + 10;
									else _markerWidth = MARKER_WIDTH_MIN;
				
				
									canvas.drawText(value, (_markerRect.left + ((_markerRect.width() / 2) - (_textBounds.width() / 2))), 
											(_markerRect.top + MARKER_TEXT_CORR_Y), _darkGreyPaint);
				
								}
							}
						}
				
					}
				} catch (Exception e) {
					// The graphs are already drawn at this point, so a failure here only drops
					// this frame's remaining markers.
					e.printStackTrace();
				}
			}
		}
		
		// Main Responsible Function for events in the View
		@Override public boolean onTouchEvent(MotionEvent ev) {
			
			// Returning false tells Android the view does not consume the gesture.
			boolean value = true;
			
			// A panel without graphs, or a view after cleanGraph, has no GraphUtils to touch
			if(_showTouches > 0 && mGraphUtilsVector != null && mGraphUtilsVector.size() > 0) {
				if(Logger.isDebug)
					Log.w("GraphLog: ", "onTouchEventMe() ----> ");

				final int action = ev.getAction();
				GraphUtils graphUtils = mGraphUtilsVector.elementAt(0);

				// Different Actions on Touch:
				switch (action & MotionEvent.ACTION_MASK) {
				// Only the flag is set here; the position is first recorded on the next move, so
				// no marker shows until the finger moves.
				case MotionEvent.ACTION_DOWN:
					mFirstTouch = true;
					if(Logger.isDebug)
						Log.w("GraphLog: ", "onTouchEventMe() ----> " + "Down");
					break;

				case MotionEvent.ACTION_POINTER_DOWN:
					mSecondTouch = true;
					break;

				case MotionEvent.ACTION_MOVE: {
					if(Logger.isDebug)
						Log.w("GraphLog: ", "onTouchEventMe() ----> " + "Move");

					// The first pointer is always index 0 in this event, whichever finger went
					// down first.
					mPosXOne = ev.getX(0);
					mPosYOne = ev.getY(0);
					// Leaving the range clears the flag, and moving back inside does not set it
					// again; only a new ACTION_DOWN does.
					if(mPosXOne < graphUtils._bmpGraphX || mPosXOne > graphUtils._bmpGraphX + graphUtils._bmpGraphWidth) {
						mFirstTouch = false;
						mPosXOne = -100;
						mPosYOne = -100;
					}

					if(ev.getPointerCount() > 1) {
						mPosXTwo = ev.getX(1);
						mPosYTwo = ev.getY(1);
						if(mPosXTwo < graphUtils._bmpGraphX || mPosXTwo > graphUtils._bmpGraphX + graphUtils._bmpGraphWidth) {
							mSecondTouch = false;
							mPosXTwo = -100;
							mPosYTwo = -100;
						}
					}
					break;
				}

				// The second marker is cleared whichever finger is lifted, even if it was the
				// first.
				case MotionEvent.ACTION_POINTER_UP:
					mSecondTouch = false;
					mPosXTwo = -100;
					mPosYTwo = -100;
					break;

				case MotionEvent.ACTION_UP:
					mFirstTouch = false;
					mPosXOne = -100;
					mPosYOne = -100;
					break;
				}

				// Reaction on Move, Up, Down:
				invalidate();
			}else {
				// Touches are not handled by this panel
				value = false;
			}
	        // Every handled touch calls invalidate, so onDraw redraws the markers from the updated
	        // fields.
	        return value;
	    }
	}
}
