/*
 * Draws an interactive pie chart, with a totals panel and a color legend, inside an Android view
 * whose size comes from a ControlState. The constructor calls init. init picks bitmaps, font sizes
 * and pixel offsets by the App.screenResolution code, builds the background and pie bitmaps,
 * parses the data string into PieData through parseText, and paints the slices once with drawPie.
 * drawPie renders the slices and their percentage labels onto a private pie bitmap and records
 * each slice's angles. onDraw then draws the background, pie and shadow, the text for the slice at
 * the pie's left edge, and the legend. Touch drags change a shared rotation and call drawPie
 * again, and cleanGraph recycles the bitmaps init made.
 */
package com.renletix.ui.custom.pie;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.renletix.app.App;
import com.renletix.hbusiness.R;
import com.renletix.log.Logger;
import com.renletix.state.ControlState;
import com.renletix.ui.custom.graph.GraphUtils;

/**
 * The Pie Chart custom view
 *
 */
public class PieBaseView extends View implements Runnable {

	/**
	 * Supplies the view's width and height, the pie data string and the text shown when the pie
	 * has no slices; init reads it, so it must be set before init runs.
	 */
	private ControlState _metadata;

	//Pie Slice colors
	private static final int COLOR_YELLOW_ONE = Color.rgb(234, 163, 23);
	private static final int COLOR_MAGENTA_TWO = Color.rgb(191, 60, 142);
	private static final int COLOR_GREEN_THREE = Color.rgb(38, 178, 15);
	private static final int COLOR_BLUE_FOUR = Color.rgb(49, 145, 233);
	private static final int COLOR_CYAN_FIVE = Color.rgb(87, 217, 221);
	private static final int COLOR_PURPLE_SIX = Color.rgb(142, 82, 251);
	
	//Maximum number Of possible Slice Colors
	private static final int SLICE_COLOR_MAX = 6;
	
	//HVGA pie size
	private static final int PIE_WIDTH_HVGA = 205;
	private static final int PIE_HEIGHT_HVGA = 205;
	
	//WQVGA800 pie size
	private static final int PIE_WIDTH_WQVGA800 = 306;
	private static final int PIE_HEIGHT_WQVGA800 = 306;
	
	//Gaps between Pie and View borders
	private static final int PIE_GAP_LEFT = 2;
	private static final int PIE_GAP_RIGHT = 2;
	private static final int PIE_GAP_TOP = 2;
	private static final int PIE_GAP_BOTTOM = 2;
	
	/**
	 * The big size is for the totals, product name and value; the small size is for percentages
	 * and legend names. init sets both per resolution before the paints read them.
	 */
	private int _fontSizeBig;
	private int _fontSizeSmall;
	
	//Animation possibilities
	private static final int DO_NOT_ANIMATE = 0;
	private static final int ANIMATE_CLOCKWIZE = 1;
	private static final int ANIMATE_COUNTER_CLOCKWIZE = 2;
	
	private RectF _oval;
	/**
	 * Scratch angles in degrees shared by both loops of drawPie: _start advances from
	 * _rotateDegree through the slices, and _sweep holds the current slice's share of 360.
	 */
	private float _start;
	private float _sweep;
	
	/**
	 * Fill and outline paints for the slice arcs; drawPie recolors both for each slice.
	 */
	private Paint _bgPaints = new Paint();
	private Paint _linePaints = new Paint();
	private Thread _animationThread;
	
	//Rotate Pie - resources
	private float _rotateDegree = 0f;
	/**
	 * Previous touch point in view coordinates; onTouchEvent measures each move's turn from here
	 * to the new point and adds it to _rotateDegree.
	 */
	private float _lastTouchX = 0f;
	private float _lastTouchY = 0f;
	
	/**
	 * Top-left of the pie bitmap in the view. onDraw draws the pie and its shadow here, and
	 * onTouchEvent reacts only inside the _pieWidth by _pieHeight box from this corner.
	 */
	private int _pieX = 0;
	private int _pieY = 0;
	
	/**
	 * Top-left of the pie background image, also the vertical base that the totals text offsets
	 * are added to.
	 */
	private int _x = 0;
	private int _y = 0;
	
    /**
     * Pie center in view coordinates, found by adding the local center to _pieX and _pieY;
     * onTouchEvent takes its rotation and hit angles around this point.
     */
    private double _pieCenterAbsoluteX;
    private double _pieCenterAbsoluteY;
	
	/**
	 * Pie center inside the pie bitmap, used as the origin for the percentage labels in drawPie.
	 */
	private float _pieCenterX;
	private float _pieCenterY;
	
	private int _pieWidth;
	private int _pieHeight;
	
	private double _activeSliceCenter;
	
	private Paint _totalSumGreenFont = new Paint();
	private Paint _totalSumRedFont = new Paint();
	private Paint _bigWhiteFont = new Paint();
    private Paint _smallWhiteFont = new Paint();
    private Paint _shadowPaint = new Paint();
	private PieData _pieData;
	
	/**
	 * Sizes read from the decoded images at the end of init; the arrow size comes from the first
	 * arrow image and is used for all six arrows.
	 */
	private int _arrowImageWidth;
	private int _arrowBackgroundImageWidth;
	private int _arrowImageHeight;
	private int _arrowBackgroundImageHeight;
	private int _pieImageWidth;
	private float _percentTextCorrX;
	private float _arrowCorrX;
	private float _arrowCorrY;
	private float _totalSumHeaderCorrY;
	private float _totalSumCorrY;
	private float _productNameCorrY;
	private float _monetaryValueCorrY;
	/**
	 * Legend layout of two x columns and three y rows; onDraw picks the column by slice order and
	 * the row by slice color.
	 */
	private float[] _squaresXpos = new float[2];
	private float[] _squaresYpos = new float[3];
	private float _squaresTextCorrX;
	private float _squaresTextCorrY;
	/**
	 * Right edge that the totals, product name and value text are aligned to, measured from
	 * _arrowBackgroundX.
	 */
	private float _textPosX;
	private int _arrowBackgroundX = 0;
	
	private boolean _pieIsAnimated = false;
	private int _pieAnimation = DO_NOT_ANIMATE;
	
	/**
	 * Each view has its own bitmaps and pie canvas: init makes them, and cleanGraph recycles them.
	 */
	private Bitmap _mainBackgroundImage;
	private Bitmap _pieBackgroundImage;
	private Bitmap _pieShadowImage;
	private Bitmap _arrowBackgroundImage;
	private Bitmap _arrowImage_one;
	private Bitmap _arrowImage_two;
	private Bitmap _arrowImage_three;
	private Bitmap _arrowImage_four;
	private Bitmap _arrowImage_five;
	private Bitmap _arrowImage_six;
	private Bitmap _squareImage_one;
	private Bitmap _squareImage_two;
	private Bitmap _squareImage_three;
	private Bitmap _squareImage_four;
	private Bitmap _squareImage_five;
	private Bitmap _squareImage_six;
	/**
	 * Off-screen pie that drawPie paints through _bgPieCanvas; onDraw copies it to the view and
	 * samples one of its pixels to find the active slice.
	 */
	private Bitmap _pieImage;
	private Canvas _bgPieCanvas;
	
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param metadata
	 */
	public PieBaseView(Context context, ControlState metadata) {
		super(context);
		
		_metadata = metadata;
		
		// init decodes the images, parses the data and draws the first pie, so the view can draw
		// as soon as construction ends.
		init();
	}
	
	/**
	 * Cleans the resources
	 */
	public void cleanGraph()
	{				
		// Each bitmap init created is recycled and its reference dropped. Afterwards onDraw and
		// drawPie would reach null or recycled bitmaps, and the pie canvas still wraps the
		// recycled _pieImage. This call therefore belongs after the view stops drawing, or right
		// before init runs again.
		_pieImage.recycle();
		_pieImage = null;
		
		_mainBackgroundImage.recycle();
		_mainBackgroundImage = null;
		
		_pieBackgroundImage.recycle();
		_pieBackgroundImage = null;
		
		_pieShadowImage.recycle();
		_pieShadowImage = null;
		
		_arrowBackgroundImage.recycle();
		_arrowBackgroundImage = null;
		
		_arrowImage_one.recycle();
		_arrowImage_one = null;
		
		_arrowImage_two.recycle();
		_arrowImage_two = null;
		
		_arrowImage_three.recycle();
		_arrowImage_three = null;
		
		_arrowImage_four.recycle();
		_arrowImage_four = null;
		
		_arrowImage_five.recycle();
		_arrowImage_five = null;
		
		_arrowImage_six.recycle();
		_arrowImage_six = null;
		
		_squareImage_one.recycle();
		_squareImage_one = null;
		
		_squareImage_two.recycle();
		_squareImage_two = null;
		
		_squareImage_three.recycle();
		_squareImage_three = null;
		
		_squareImage_four.recycle();
		_squareImage_four = null;
		
		_squareImage_five.recycle();
		_squareImage_five = null;
		
		_squareImage_six.recycle();
		_squareImage_six = null;
	}
	
	/**
	 * Initializes resources
	 */
	public void init()
	{		
		// inPurgeable asks the decoder to allocate pixels that the system may reclaim under memory
		// pressure; the same options object is reused for every decoded image.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		
		//Layout values per screen resolution code
		if(App.screenResolution == 5 || App.screenResolution == 6)
        {
			_pieBackgroundImage = BitmapFactory.decodeResource(getResources(), R.drawable.pie_bg, options);
			_pieShadowImage = BitmapFactory.decodeResource(getResources(), R.drawable.pie_shadow, options);
			_arrowBackgroundImage = BitmapFactory.decodeResource(getResources(), R.drawable.pie_bg_left_side, options);
        	
			_pieWidth = PIE_WIDTH_WQVGA800;
			_pieHeight = PIE_HEIGHT_WQVGA800;
			
			_fontSizeBig = 34;
			_fontSizeSmall = 20;
			
			_percentTextCorrX = 50.0F;
			_arrowCorrX = 0.0F;
			_arrowCorrY = 5.0F;
			_textPosX = 335.0F;
			_pieCenterX = 183.0F;
			_pieCenterY = 183.0F;
			_totalSumHeaderCorrY = 45.0F;	
			_totalSumCorrY = 95.0F;
			_productNameCorrY = 155.0F;
			_monetaryValueCorrY = 215.0F;
			_squaresXpos[0] = 342.0F;
			_squaresXpos[1] = 217.0F;
			_squaresYpos[0] = 250.0F;
			_squaresYpos[1] = 282.0F;
			_squaresYpos[2] = 314.0F;
			_squaresTextCorrX = -25.0F;
			_squaresTextCorrY = 15.0F;
			// A fixed left edge here; codes 7, 8 and 9 compute it from the view width instead.
			_arrowBackgroundX = 25;
        }
        
		// Codes 5, 6, 7, 8 and 9 share the 306 px pie and the font sizes; only the arrow, text and
		// legend offsets differ. A code not listed here leaves the images null, and the width
		// reads below then fail.
		if(App.screenResolution == 9)
		{
			_pieBackgroundImage = BitmapFactory.decodeResource(getResources(), R.drawable.pie_bg, options);
			_pieShadowImage = BitmapFactory.decodeResource(getResources(), R.drawable.pie_shadow, options);
			_arrowBackgroundImage = BitmapFactory.decodeResource(getResources(), R.drawable.pie_bg_left_side, options);
        	
			_pieWidth = PIE_WIDTH_WQVGA800;
			_pieHeight = PIE_HEIGHT_WQVGA800;
			
			_fontSizeBig = 34;
			_fontSizeSmall = 20;
			
			_percentTextCorrX = 50.0F;
			_arrowCorrX = -202.0F;
			_arrowCorrY = -128.0F;
			_textPosX = 335.0F;
			_pieCenterX = 183.0F;
			_pieCenterY = 183.0F;
			_totalSumHeaderCorrY = 45.0F;	
			_totalSumCorrY = 95.0F;
			_productNameCorrY = 155.0F;
			_monetaryValueCorrY = 215.0F;
			_squaresXpos[0] = 542.0F;
			_squaresXpos[1] = 467.0F;
			_squaresYpos[0] = 392.0F;
			_squaresYpos[1] = 424.0F;
			_squaresYpos[2] = 456.0F;
			_squaresTextCorrX = -25.0F;
			_squaresTextCorrY = 15.0F;
			// Puts the arrow background's right edge 20 px past the view's horizontal middle: for
			// a view 800 wide and a 300 px image, 400 - 300 + 20 = 120. The image must already be
			// decoded, as it is a few lines above.
			_arrowBackgroundX = _metadata.getWidth() / 2 - _arrowBackgroundImage.getWidth() + 20;
        }
		
		// This if starts a new chain, separate from the code 9 check above, so code 9 passes the
		// 8, 7 and 2 tests without matching any of them.
		if(App.screenResolution == 8)
		{
			_pieBackgroundImage = BitmapFactory.decodeResource(getResources(), R.drawable.pie_bg, options);
			_pieShadowImage = BitmapFactory.decodeResource(getResources(), R.drawable.pie_shadow, options);
			_arrowBackgroundImage = BitmapFactory.decodeResource(getResources(), R.drawable.pie_bg_left_side, options);
        	
			_pieWidth = PIE_WIDTH_WQVGA800;
			_pieHeight = PIE_HEIGHT_WQVGA800;
			
			_fontSizeBig = 34;
			_fontSizeSmall = 20;
			
			_percentTextCorrX = 50.0F;
			_arrowCorrX = -65.0F;
			_arrowCorrY = -42.0F;
			_textPosX = 335.0F;
			_pieCenterX = 183.0F;
			_pieCenterY = 183.0F;
			_totalSumHeaderCorrY = 45.0F;	
			_totalSumCorrY = 95.0F;
			_productNameCorrY = 155.0F;
			_monetaryValueCorrY = 215.0F;
			_squaresXpos[0] = 402.0F;
			_squaresXpos[1] = 327.0F;
			_squaresYpos[0] = 290.0F;
			_squaresYpos[1] = 322.0F;
			_squaresYpos[2] = 354.0F;
			_squaresTextCorrX = -25.0F;
			_squaresTextCorrY = 15.0F;
			_arrowBackgroundX = _metadata.getWidth() / 2 - _arrowBackgroundImage.getWidth() + 20;
		}
		else if(App.screenResolution == 7)
		{
			_pieBackgroundImage = BitmapFactory.decodeResource(getResources(), R.drawable.pie_bg, options);
			_pieShadowImage = BitmapFactory.decodeResource(getResources(), R.drawable.pie_shadow, options);
			_arrowBackgroundImage = BitmapFactory.decodeResource(getResources(), R.drawable.pie_bg_left_side, options);
        	
			_pieWidth = PIE_WIDTH_WQVGA800;
			_pieHeight = PIE_HEIGHT_WQVGA800;
			
			_fontSizeBig = 34;
			_fontSizeSmall = 20;
			
			_percentTextCorrX = 50.0F;
			_arrowCorrX = -42.0F;
			_arrowCorrY = -18.0F;
			_textPosX = 335.0F;
			_pieCenterX = 183.0F;
			_pieCenterY = 183.0F;
			_totalSumHeaderCorrY = 45.0F;	
			_totalSumCorrY = 95.0F;
			_productNameCorrY = 155.0F;
			_monetaryValueCorrY = 215.0F;
			_squaresXpos[0] = 378.0F;
			_squaresXpos[1] = 303.0F;
			_squaresYpos[0] = 280.0F;
			_squaresYpos[1] = 312.0F;
			_squaresYpos[2] = 344.0F;
			_squaresTextCorrX = -25.0F;
			_squaresTextCorrY = 15.0F;
			_arrowBackgroundX = _metadata.getWidth() / 2 - _arrowBackgroundImage.getWidth() + 20;
		}
		else if(App.screenResolution == 2)
		{
			_pieBackgroundImage = BitmapFactory.decodeResource(getResources(), R.drawable.pie_bg, options);
			_pieShadowImage = BitmapFactory.decodeResource(getResources(), R.drawable.pie_shadow, options);
			_arrowBackgroundImage = BitmapFactory.decodeResource(getResources(), R.drawable.pie_bg_left_side, options);
        	
			// Code 2 uses the smaller 205 px pie and smaller fonts, and puts the label center at
			// the pie bitmap's middle, 102.5 on each axis.
			_pieWidth = PIE_WIDTH_HVGA;
			_pieHeight = PIE_HEIGHT_HVGA;
			
			_fontSizeBig = 24;
			_fontSizeSmall = 16;
			
			_percentTextCorrX = 20.0F;
			_arrowCorrX = 10.0F;
			_arrowCorrY = -2.0F;
			_textPosX = 215.0F;
			_pieCenterX = PIE_WIDTH_HVGA * 0.5F;
			_pieCenterY = PIE_HEIGHT_HVGA * 0.5F;
			_totalSumHeaderCorrY = 30.0F;	
			_totalSumCorrY = 63.0F;
			_productNameCorrY = 103.0F;
			_monetaryValueCorrY = 143.0F;
			_squaresXpos[0] = 201.0F;
			_squaresXpos[1] = 164.0F;
			_squaresYpos[0] = 166.0F;
			_squaresYpos[1] = 188.0F;
			_squaresYpos[2] = 210.0F;
			_squaresTextCorrX = -8.0F;
			_squaresTextCorrY = 10.0F;
			_arrowBackgroundX = 0;
		}
		
		// A full-size view background, painted once here with the two dark colors and drawn first
		// in every onDraw; ARGB_4444 stores two bytes per pixel.
		_mainBackgroundImage = Bitmap.createBitmap(_metadata.getWidth(), _metadata.getHeight(), Bitmap.Config.ARGB_4444);
		GraphUtils.paintGraphBackground(new Canvas(_mainBackgroundImage), 0, 0, _mainBackgroundImage.getWidth(), _mainBackgroundImage.getHeight(), Color.rgb(26, 26, 26), Color.rgb(56, 56, 56));
		
		_bgPaints.setAntiAlias(true);
		_bgPaints.setStrokeWidth(0.5F);
		_bgPaints.setStyle(Paint.Style.FILL);
		
		_linePaints.setAntiAlias(true);
		_linePaints.setStyle(Paint.Style.STROKE);
		_linePaints.setStrokeWidth(1.0F);
		
		_bigWhiteFont.setAntiAlias(true);
		_bigWhiteFont.setColor(Color.WHITE);
		_bigWhiteFont.setStyle(Paint.Style.STROKE);
		_bigWhiteFont.setTypeface(App.fontBold);
		_bigWhiteFont.setTextSize(_fontSizeBig);
		
		_smallWhiteFont.setAntiAlias(true);
		_smallWhiteFont.setColor(Color.WHITE);
		_smallWhiteFont.setStyle(Paint.Style.STROKE);
		_smallWhiteFont.setTypeface(App.fontBold);
		_smallWhiteFont.setTextSize(_fontSizeSmall);
		
		_totalSumGreenFont.setAntiAlias(true);
		_totalSumGreenFont.setColor(Color.rgb(0, 144, 34));	//0x90 = 144						
		_totalSumGreenFont.setStyle(Paint.Style.STROKE);
		_totalSumGreenFont.setTypeface(App.fontBold);
		_totalSumGreenFont.setTextSize(_fontSizeBig);
		
		_totalSumRedFont.setAntiAlias(true);
		_totalSumRedFont.setColor(Color.rgb(192, 0, 0));		
		_totalSumRedFont.setStyle(Paint.Style.STROKE);
		_totalSumRedFont.setTypeface(App.fontBold);
		_totalSumRedFont.setTextSize(_fontSizeBig);
		
		_shadowPaint.setAntiAlias(true);
		// Half-transparent black, drawn under each percentage label with a 3 px offset so the
		// white text stands out.
		_shadowPaint.setColor(Color.argb(128, 0, 0, 0));		
		_shadowPaint.setStyle(Paint.Style.STROKE);
		_shadowPaint.setTypeface(App.fontBold);
		_shadowPaint.setTextSize(_fontSizeSmall);
		
		// With a 306 px pie and the 2 px gaps, the oval spans 2 to 304 on both axes, centered at
		// 153.
		_oval = new RectF(PIE_GAP_LEFT, PIE_GAP_TOP, _pieWidth - PIE_GAP_RIGHT, _pieHeight - PIE_GAP_BOTTOM);
		
		//"Live" Pie resources
		_pieImage = Bitmap.createBitmap(_pieHeight, _pieHeight, Bitmap.Config.ARGB_8888);
		// The canvas wraps _pieImage so drawPie can paint into it; both must exist before drawPie
		// runs below.
		_bgPieCanvas = new Canvas(_pieImage);
				
		// Must run before the empty check, which reads _pieData; a parse failure can leave it null
		// or partly filled.
		parseText();
		
		if(_pieData != null && _pieData.PieSliceNum > 0)
		{
			// Paints the first frame at rotation 0 and stores each slice's angles, which the touch
			// handling needs before any tap.
			drawPie();
		}
		
		if(Logger.isDebug)
			Log.w(" Dana: _metadata.getHeight() ---> ", _metadata.getHeight() + "");
		
		_arrowImage_one = BitmapFactory.decodeResource(getResources(), R.drawable.pie_arrow_1, options);
		_arrowImage_two = BitmapFactory.decodeResource(getResources(), R.drawable.pie_arrow_2, options);
		_arrowImage_three = BitmapFactory.decodeResource(getResources(), R.drawable.pie_arrow_3, options);
		_arrowImage_four = BitmapFactory.decodeResource(getResources(), R.drawable.pie_arrow_4, options);
		_arrowImage_five = BitmapFactory.decodeResource(getResources(), R.drawable.pie_arrow_5, options);
		_arrowImage_six = BitmapFactory.decodeResource(getResources(), R.drawable.pie_arrow_6, options);
		
		_squareImage_one = BitmapFactory.decodeResource(getResources(), R.drawable.pie_square_1, options);
		_squareImage_two = BitmapFactory.decodeResource(getResources(), R.drawable.pie_square_2, options);
		_squareImage_three = BitmapFactory.decodeResource(getResources(), R.drawable.pie_square_3, options);
		_squareImage_four = BitmapFactory.decodeResource(getResources(), R.drawable.pie_square_4, options);
		_squareImage_five = BitmapFactory.decodeResource(getResources(), R.drawable.pie_square_5, options);
		_squareImage_six = BitmapFactory.decodeResource(getResources(), R.drawable.pie_square_6, options);
		
		// These reads need the images decoded just above and the per-resolution images from the
		// branches at the top; the values feed the arrow placement in onDraw.
		_arrowImageWidth = _arrowImage_one.getWidth();
		_arrowBackgroundImageWidth = _arrowBackgroundImage.getWidth();
		
		_arrowImageHeight = _arrowImage_one.getHeight();
		_arrowBackgroundImageHeight = _arrowBackgroundImage.getHeight();
		_pieImageWidth = _pieBackgroundImage.getWidth();
		
		if(App.screenResolution == 5 || App.screenResolution == 6)
        {
			// Aligns the pie background 20 px from the view's right edge and centers it
			// vertically: for a view 480 high and a 400 px image, _y = 240 - 200 = 40. The pie
			// bitmap then sits 15 px right of and 18 px below that corner.
			_x = (_metadata.getWidth() - _pieImageWidth) - 20;
			_y = (_metadata.getHeight() / 2) - (_pieBackgroundImage.getHeight() / 2);
			_pieX = _x + 15;
			_pieY = _y + 18;
			_pieCenterAbsoluteX = _pieX + _pieCenterX;
			_pieCenterAbsoluteY = _pieY + _pieCenterY;
        }
		
		if(App.screenResolution == 8 || App.screenResolution == 7 || App.screenResolution == 9)
        {
			// Codes 7, 8 and 9 start the pie background 20 px left of the view's middle instead,
			// and inset the pie 21 and 25 px.
			_x = (_metadata.getWidth() / 2) - 20;
			_y = (_metadata.getHeight() / 2) - (_pieBackgroundImage.getHeight() / 2);
			_pieX = _x + 21;
			_pieY = _y + 25;
			_pieCenterAbsoluteX = _pieX + _pieCenterX;
			_pieCenterAbsoluteY = _pieY + _pieCenterY;
        }
		
		if(App.screenResolution == 2)
        {
			// Code 2 puts the background flush with the right edge and insets the pie 9 and 12 px.
			_x = _metadata.getWidth() - _pieImageWidth;
			_y = (_metadata.getHeight() / 2) - (_pieBackgroundImage.getHeight() / 2);
			_pieX = _x + 9;
			_pieY = _y + 12;
			_pieCenterAbsoluteX = _pieX + _pieCenterX;
			_pieCenterAbsoluteY = _pieY + _pieCenterY;
        }
	}
	
	/**
	 * Parses the pie chart data string
	 */
	private void parseText()
	{
		// Layout as the splits below read it:
		// header#total#count#name@percent@value#name@percent@value, with one @-group per slice.
		String text = _metadata.getPieChartDataString();
		
		if(Logger.isDebug)
			Logger.printOut("Dana: PieBaseView.parseText()---> " + text);
		
		String hash = "#";
		String at = "@";
		int sliceColorCounter = 0;
		
		try
		{
			// '#' and '@' are not regex metacharacters, so String.split treats them literally and
			// drops trailing empty fields.
			String[] splittedText = text.split(hash);
			
			if(Logger.isDebug)
				Logger.printOut("Dana: PieBaseView.parseText()---> 1 splittedText Split OK");
			
			if(splittedText != null)
			{
				// Created before any field is read, so a failure further down leaves it partly
				// filled rather than null.
				_pieData = new PieData();
				_pieData.TotalSumHeader = splittedText[0];			/* Total: <Data> */
				_pieData.TotalSum = splittedText[1];
				// The count only chooses between the slice branch and the empty branch; the loop
				// reads every token from index 3 on, whatever the count says.
				_pieData.PieSliceNum = Integer.parseInt(splittedText[2]);	/* Number of pie slices */
				
				if(_pieData.PieSliceNum > 0)
				{
					for(int i = 3; i < splittedText.length; i++)
					{
						// Each slice token needs at least three @-separated parts. Fewer parts, or
						// a percentage that Float.parseFloat rejects, throws and ends parsing with
						// the slices read so far.
						String[] splittedSliceString = splittedText[i].split(at);
						
						if(Logger.isDebug)
							Logger.printOut("Dana: PieBaseView.parseText()---> 2 splittedSliceString Split OK");
						
						PieSliceData slice = new PieSliceData();
						slice.ProductName = splittedSliceString[0];
						slice.Percentage = Float.parseFloat(splittedSliceString[1]);
						
						if(Logger.isDebug)
							Logger.printOut("Dana: PieBaseView.parseText()---> Percentage: " + slice.Percentage);
						
						slice.MonetaryValue = splittedSliceString[2];
						
						// Colors go out in slice order from 1 to 6, so the first slice is yellow
						// and the sixth is purple. The reset below makes the seventh yellow again,
						// so slices six apart share a color.
						switch(++sliceColorCounter)	
						{
							case 1:
								slice.SliceColor = COLOR_YELLOW_ONE;
								break;
							case 2:
								slice.SliceColor = COLOR_MAGENTA_TWO;
								break;
							case 3:
								slice.SliceColor = COLOR_GREEN_THREE;
								break;
							case 4:
								slice.SliceColor = COLOR_BLUE_FOUR;
								break;
							case 5:
								slice.SliceColor = COLOR_CYAN_FIVE;
								break;
							case 6:
								slice.SliceColor = COLOR_PURPLE_SIX;
								break;
						}
						
						if(sliceColorCounter == SLICE_COLOR_MAX)		//If has reached the maximum number of possible Slice Colors, set it to zero
						{
							sliceColorCounter = 0;
						}	
						
						if(Logger.isDebug)
							Logger.printOut("Dana: PieBaseView.parseText()---> 3 colors Split OK");
						
						_pieData.pieSliceDataVector.add(slice);
					}
				}
				else		//Pie is empty (no slices)
				{
					// Only the message text is stored; onDraw's last branch centers it on the
					// view.
					_pieData.EmptyPie = _metadata.getPieChartDataIsEmptyString();
				}
			} 
		} catch (Exception ex) {
			// Any exception, including a null data string or a missing field, is printed and
			// swallowed, and the view still draws its background.
			ex.printStackTrace();
		}
		
		if(Logger.isDebug)
			Logger.printOut("Dana: PieBaseView.parseText()---> Finished");
		
	}//parseText

	/**
	 * Draws the views
	 */
	@Override
	protected void onDraw(Canvas canvas) 
	{
		// The background covers the whole view and is drawn first, so each frame fully replaces
		// the previous one.
		canvas.drawBitmap(_mainBackgroundImage, 0, 0, null);							//Background screen resources
		
		if(_pieData == null)
		{
			// With no parsed data, only the background shows.
			return;
		}
		else if(_pieData.PieSliceNum > 0)
		{
			//Pie Background & Pie image
			canvas.drawBitmap(_pieBackgroundImage, _x, _y, null);						//Background Pie resources
			
			//Pie graph
			canvas.drawBitmap(_pieImage, _pieX, _pieY, null);							//"Live" Pie resources
			
			//Pie Shadow 
			canvas.drawBitmap(_pieShadowImage, _pieX, _pieY, null);						//Pie Shadow resources
			
			//Left Arrow background
			int activeSliceColor = _pieImage.getPixel(5, _pieImage.getWidth() / 2);
			// The color above comes from the pie bitmap at x 5, half way down: the pie's left
			// edge, which drawArc measures as 180 degrees. The slice covering that point becomes
			// active, and an exact int match against slice colors below picks its name, value and
			// arrow.
			canvas.drawBitmap(_arrowBackgroundImage, _arrowBackgroundX, _y, null);	//Left side arrow background
			
			//Total sum Header
			float textWidth = _bigWhiteFont.measureText(_pieData.TotalSumHeader);
			// Right-aligns the text to _arrowBackgroundX + _textPosX by starting it one text width
			// to the left: with _textPosX 335 and a 120 px header, it starts 215 px from
			// _arrowBackgroundX.
			canvas.drawText(_pieData.TotalSumHeader, _arrowBackgroundX + (_textPosX - textWidth), _y + _totalSumHeaderCorrY, _bigWhiteFont);
			
			//Total sum 
			if(_pieData.TotalSum.contains("-"))
			{
				// A minus sign anywhere in the total string picks the red paint; otherwise the
				// total is green.
				textWidth = _totalSumRedFont.measureText(_pieData.TotalSum);
				canvas.drawText(_pieData.TotalSum, _arrowBackgroundX + (_textPosX - textWidth), _y + _totalSumCorrY, _totalSumRedFont);
			}
			else
			{
				textWidth = _totalSumGreenFont.measureText(_pieData.TotalSum);
				canvas.drawText(_pieData.TotalSum, _arrowBackgroundX + (_textPosX - textWidth), _y + _totalSumCorrY, _totalSumGreenFont);
			}
			
			//ProductName
			Paint colorTextPaint = new Paint();
			// A fresh paint each frame, colored with the sampled pixel so the name and value match
			// the slice under the pie's left edge.
			colorTextPaint.setAntiAlias(true);
			colorTextPaint.setColor(activeSliceColor);		//Color of active pie slice				
			colorTextPaint.setStyle(Paint.Style.STROKE);
			colorTextPaint.setTypeface(App.fontBold);
			colorTextPaint.setTextSize(_fontSizeBig);
			PieSliceData item;
			int squareCounter = 0;
			
			for(int i = 0; i < _pieData.pieSliceDataVector.size(); i++)
			{
				// Every slice whose color equals the active color draws its name and value at the
				// same spot, so active slices that share a color draw over each other.
				item = _pieData.pieSliceDataVector.elementAt(i);
				
				//Part of the method as ProductName and MonetaryValue are painted with the same active_color
				if(activeSliceColor == item.SliceColor)
				{
					//ProductName
					textWidth = colorTextPaint.measureText(item.ProductName);	
					canvas.drawText(item.ProductName, _arrowBackgroundX + (_textPosX - textWidth), _y + _productNameCorrY, colorTextPaint);
						
					//MonetaryValue
					textWidth = colorTextPaint.measureText(item.MonetaryValue);						
					canvas.drawText(item.MonetaryValue, _arrowBackgroundX + (_textPosX - textWidth), _y + _monetaryValueCorrY, colorTextPaint);
				}
				
				// The legend name ends _squaresTextCorrX px from its square's x: at code 5 or 6,
				// column 0 at 342 with an 80 px name starts at -25 + 342 - 80 = 237.
				textWidth = _smallWhiteFont.measureText(item.ProductName);
				
				// The first three slices land in column 0 and every later one in column 1, each in
				// the row fixed by its color. A slice from the seventh on is yellow, magenta or
				// green again, takes the column 1 branch, matches none of its colors and draws no
				// legend entry.
				if(squareCounter < 3)							//Draws first three Color Squares
				{
					if(item.SliceColor == COLOR_YELLOW_ONE)
					{
						canvas.drawBitmap(_squareImage_one, _squaresXpos[0], _squaresYpos[0], null);									//Color Square
						canvas.drawText(item.ProductName, _squaresTextCorrX + (_squaresXpos[0] - textWidth), _squaresYpos[0] + _squaresTextCorrY, _smallWhiteFont);	//ProductName
					}
					else if(item.SliceColor == COLOR_MAGENTA_TWO)
					{
						canvas.drawBitmap(_squareImage_two, _squaresXpos[0], _squaresYpos[1], null);									//Color Square
						canvas.drawText(item.ProductName, _squaresTextCorrX + (_squaresXpos[0] - textWidth), _squaresYpos[1] + _squaresTextCorrY, _smallWhiteFont);	//ProductName
					}
					else if(item.SliceColor == COLOR_GREEN_THREE)
					{
						canvas.drawBitmap(_squareImage_three, _squaresXpos[0], _squaresYpos[2], null);									//Color Square
						canvas.drawText(item.ProductName, _squaresTextCorrX + (_squaresXpos[0] - textWidth), _squaresYpos[2] + _squaresTextCorrY, _smallWhiteFont);	//ProductName
					}
					
					squareCounter++;
				}
				else
				{
					if(item.SliceColor == COLOR_BLUE_FOUR)
					{
						canvas.drawBitmap(_squareImage_four, _squaresXpos[1], _squaresYpos[0], null);									//Color Square
						canvas.drawText(item.ProductName, _squaresTextCorrX + (_squaresXpos[1] - textWidth), _squaresYpos[0] + _squaresTextCorrY, _smallWhiteFont);	//ProductName
					}
					else if(item.SliceColor == COLOR_CYAN_FIVE)
					{
						canvas.drawBitmap(_squareImage_five, _squaresXpos[1], _squaresYpos[1], null);									//Color Square
						canvas.drawText(item.ProductName, _squaresTextCorrX + (_squaresXpos[1] - textWidth), _squaresYpos[1] + _squaresTextCorrY, _smallWhiteFont);	//ProductName
					}
					else if(item.SliceColor == COLOR_PURPLE_SIX)
					{
						canvas.drawBitmap(_squareImage_six, _squaresXpos[1], _squaresYpos[2], null);									//Color Square
						canvas.drawText(item.ProductName, _squaresTextCorrX + (_squaresXpos[1] - textWidth), _squaresYpos[2] + _squaresTextCorrY, _smallWhiteFont);	//ProductName
					}
				}
			}
			
			//Arrow Image
			if(activeSliceColor == COLOR_YELLOW_ONE)
			{
				// The arrow's position is measured from the view's top-left, not from
				// _arrowBackgroundX or _y. It starts at the arrow background's width minus the
				// arrow width and is centered on the background's height using integer halves.
				// _arrowCorrX and _arrowCorrY then shift it, with negative values moving it right
				// and down. For example, a 300 px background, a 40 px arrow and code 9's -202 give
				// x = 300 - 40 + 202 = 462.
				canvas.drawBitmap(_arrowImage_one, _arrowBackgroundImageWidth - _arrowImageWidth - _arrowCorrX, _arrowBackgroundImageHeight / 2 - _arrowImageHeight / 2 - _arrowCorrY, null);			//Arrow Image
			}
			
			// Separate ifs, but the six colors differ, so at most one arrow is drawn.
			if(activeSliceColor == COLOR_MAGENTA_TWO)
			{
				canvas.drawBitmap(_arrowImage_two, _arrowBackgroundImageWidth - _arrowImageWidth - _arrowCorrX, _arrowBackgroundImageHeight / 2 - _arrowImageHeight / 2 - _arrowCorrY, null);			//Arrow Image
			}
			
			if(activeSliceColor == COLOR_GREEN_THREE)
			{
				canvas.drawBitmap(_arrowImage_three, _arrowBackgroundImageWidth - _arrowImageWidth - _arrowCorrX, _arrowBackgroundImageHeight / 2 - _arrowImageHeight / 2 - _arrowCorrY, null);			//Arrow Image
			}
			
			if(activeSliceColor == COLOR_BLUE_FOUR)
			{
				canvas.drawBitmap(_arrowImage_four, _arrowBackgroundImageWidth - _arrowImageWidth - _arrowCorrX, _arrowBackgroundImageHeight / 2 - _arrowImageHeight / 2 - _arrowCorrY, null);			//Arrow Image
			}
			
			if(activeSliceColor == COLOR_CYAN_FIVE)
			{
				canvas.drawBitmap(_arrowImage_five, _arrowBackgroundImageWidth - _arrowImageWidth - _arrowCorrX, _arrowBackgroundImageHeight / 2 - _arrowImageHeight / 2 - _arrowCorrY, null);			//Arrow Image
			}
			
			if(activeSliceColor == COLOR_PURPLE_SIX)
			{
				canvas.drawBitmap(_arrowImage_six, _arrowBackgroundImageWidth - _arrowImageWidth - _arrowCorrX, _arrowBackgroundImageHeight / 2 - _arrowImageHeight / 2 - _arrowCorrY, null);			//Arrow Image
			}
		}
		else 
		{
			// No slices: the empty-pie text is centered horizontally, with its baseline at the
			// view's vertical middle.
			float emptyStringWidth = _bigWhiteFont.measureText(_pieData.EmptyPie);
			canvas.drawText(_pieData.EmptyPie, (_metadata.getWidth() / 2) - (emptyStringWidth / 2), _metadata.getHeight() / 2, _bigWhiteFont);
			
			if(Logger.isDebug)
				Logger.printOut("Dana: PieBaseView.onDraw()---> Empty String: " + _pieData.EmptyPie);
		}
	}

	/**
	 * Draws the Pie slices and percentages onto the pie bitmap
	 */
	private void drawPie()
	{	
		// Both passes start from the same rotation so the labels line up with the arcs just drawn.
		// The arcs are painted over the previous frame on the view's pie bitmap.
		_start = _rotateDegree;
		// Distance taken off the label radius; it grows 10 px per slice, so each later label sits
		// nearer the center.
		float textSizeCorrection = 0F;
		
		for(int i = 0; i < _pieData.pieSliceDataVector.size(); i++)
		{
			PieSliceData item = _pieData.pieSliceDataVector.elementAt(i);
			_bgPaints.setColor(item.SliceColor);
			_linePaints.setColor(item.SliceColor);
			
			// A slice's share of the circle: 25 percent gives 90 degrees. The percentages are not
			// normalized, so if they do not total 100 the pie leaves a gap or wraps past its
			// start.
			_sweep = 360F * (item.Percentage / 100);
							
			// A fill and then a 1 px outline in the same color, starting at _start clockwise from
			// the 3 o'clock direction.
			_bgPieCanvas.drawArc(_oval, _start, _sweep, true, _bgPaints);
			_bgPieCanvas.drawArc(_oval, _start, _sweep, true, _linePaints);
			
			_start  = _start + _sweep;
		}
		
		_start = _rotateDegree;
		textSizeCorrection = 0F;
		
		for (int i = 0; i < _pieData.pieSliceDataVector.size(); i++) 
		{
			PieSliceData item = _pieData.pieSliceDataVector.elementAt(i);
			_sweep = 360F * (item.Percentage / 100);
			
			// The slice's mid-angle, scaled from degrees into the radians that Math.cos and
			// Math.sin take.
			double radians = (_start + _sweep / 2) * 0.017444444444444446;
			// The label anchor lies at half of (local center less the correction) from the center.
			// At code 5 or 6 the first label sits (183 - 0) / 2 = 91.5 px from (183, 183), the
			// second 86.5 and the third 81.5.
			final float x = (float)(_pieCenterX + Math.cos(radians) * ((_pieCenterX - textSizeCorrection) / 2));
			final float y = (float)(_pieCenterY + Math.sin(radians) * ((_pieCenterY - textSizeCorrection) / 2));
			// The shadow is drawn first, 3 px left and down, so the white text covers it; both are
			// moved left by _percentTextCorrX.
			_bgPieCanvas.drawText(String.valueOf(item.Percentage) + "%", x - _percentTextCorrX - 3F, y + 3F, _shadowPaint);
			_bgPieCanvas.drawText(String.valueOf(item.Percentage) + "%", x - _percentTextCorrX, y, _smallWhiteFont);
			textSizeCorrection = textSizeCorrection + 10F;
			
			// The stored angles are raw sums starting from _rotateDegree and are not wrapped into
			// 0 to 360; onTouchEvent compares its release angle with them.
			item.StartAngle = _start;
			item.EndAngle = item.StartAngle + _sweep;
			item.CenterAngle = item.StartAngle + _sweep / 2;
			
			if(Logger.isDebug)
				Logger.printOut("Dana: PieBaseView.drawPie()---> item.StartAngle: " + item.StartAngle + " item.EndAngle: " + item.EndAngle);
			
			if(Logger.isDebug)
				Logger.printOut("Dana: PieBaseView.drawPie()---> _start: " + _start + " _sweep: " + _sweep);
			
			_start = _start + _sweep;
		}
		
		// Requests a new onDraw so the updated pie bitmap reaches the screen.
		this.invalidate();
	}
	
	/**
	 * Rotates the pie while a finger drags inside its box, and turns it a further 90 degrees when
	 * a release lands over a slice. Each event inside the box redraws through drawPie. Returning
	 * true keeps the view receiving the rest of the gesture, even outside the box.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		//Move the Pie
		if(_pieData != null && _pieData.PieSliceNum > 0)
		{
			// Strict bounds on the pie bitmap box; touches on its edge or outside it skip rotation
			// and redraw.
			if(event.getX() > _pieX && event.getX() < _pieX + _pieWidth)
			{
				if(event.getY() > _pieY && event.getY() < _pieY + _pieHeight)
				{
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						_lastTouchX = event.getX();
						_lastTouchY = event.getY();
					}
					
					if(event.getAction() == MotionEvent.ACTION_MOVE)
					{
						float x = event.getX();
				        float y = event.getY();
				        
				        // Angles of the previous and current points around the pie's screen
				        // center; their difference is the turn made by this move.
				        double dax = _lastTouchX - _pieCenterAbsoluteX;
				        double day = _lastTouchY - _pieCenterAbsoluteY;
				        
				        double dbx = x - _pieCenterAbsoluteX;
				        double dby = y - _pieCenterAbsoluteY;
				        
				        double angle1 = Math.atan2( day, dax );
				        double angle2 = Math.atan2( dby, dbx );
				        
				        // Converts the turn to degrees with 3.14 for pi. A drag from straight
				        // right of the center to straight below is 1.5708 rad, about 90.05
				        // degrees, and because screen y grows downward a positive value turns the
				        // pie clockwise.
				        _rotateDegree = (float)(_rotateDegree + ((angle2 - angle1) * 180.0) / 3.14);
				        
				        _lastTouchY = event.getY();
				        _lastTouchX = event.getX();
					}
					
					if(event.getAction() == MotionEvent.ACTION_UP)
					{						
						float x = event.getX();
				        float y = event.getY();
				        
				        double dax = x - _pieCenterAbsoluteX;
				        double day = y - _pieCenterAbsoluteY;
				        
				        // The release angle in degrees, moved from -180..180 into 0..360: a point
				        // straight above the center gives -90, which becomes 270.
				        double angle = Math.toDegrees(Math.atan2(day, dax));
				        
				        if(angle < 0)
				        {
				            angle = 360 + angle;
				        }
				        
				        if(Logger.isDebug)
				        	Logger.printOut("Dana: PieBaseView.onTouchEvent()---> angle: " + angle);
				        
				        PieSliceData item;
				        
				        // Each slice whose stored start and end angles strictly enclose the
				        // release angle adds 90 degrees; the drawPie below applies the new
				        // rotation.
				        for(int i = 0; i < _pieData.pieSliceDataVector.size(); i++) 
						{
							 item = _pieData.pieSliceDataVector.elementAt(i);
							 
							 if(item.StartAngle < angle && item.EndAngle > angle)
							 {
								 _rotateDegree = _rotateDegree + 90F;
							 }
						}
					}
					
					// Runs for down, move and up alike, so a plain down event inside the box also
					// repaints the pie.
					drawPie();
				}
			}
		}
		
		// Updated for every event, inside the box or not, so a drag that re-enters the pie
		// measures its turn from the last position seen.
		_lastTouchY = event.getY();
		_lastTouchX = event.getX();
		
		return true;
	}
	
	/**
	 * Idle animation loop
	 */
	@Override
	public void run() 
	{
		// Does no drawing and touches no view state. It sleeps in 50 ms steps; an interrupt is
		// printed and the outer loop resumes, so once a thread runs it, the method never returns.
		while(true)
		{
			try {
				while(true)
				{
					Thread.sleep(50L);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
