package com.renletix.ui.custom.verticallabel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.renletix.app.App;
import com.renletix.common.Font;
import com.renletix.state.ControlState;
import com.renletix.ui.ControlBinder;

/**
 * The Class VerticalLabelBinder.
 */
public class VerticalLabelBinder extends ControlBinder {

	/**
	 * Custom view binder
	 * 
	 * @param controlHandler
	 *            Used to handle UI events as clicks
	 * @param context
	 *            Android Activity / view's holder context
	 * @param metadata
	 *            Node containing the View Properties
	 */
	public VerticalLabelBinder(Handler controlHandler, Context context, ControlState metadata) {
		this(controlHandler, new VerticalLabel(context, metadata), metadata);
	}

	/**
	 * Creates the binder for an already created view
	 * 
	 * @param controlHandler
	 *            Used to handle UI events as clicks
	 * @param view
	 *            Returned control used to the desired type
	 * @param metadata
	 *            Node containing the View Properties
	 */
	public VerticalLabelBinder(Handler controlHandler, View view, ControlState metadata) {
		super(controlHandler, view, metadata, false);

		// The label is display-only and never takes clicks or focus.
		_control.setClickable(false);
		_control.setFocusable(false);
		_control.setFocusableInTouchMode(false);
		refresh();
	}

	/**
	 * Refresh this control data and style
	 */
	@Override
	public void refresh() {
		VerticalLabel view = (VerticalLabel) getControl();
		Font f = getMetadata().getFont();
		float fontSize = f.getSize() * App.densityScale;
		// x is the left plus half the width minus half the scaled font size. For example, left 420,
		// width 40 and font size 10 at densityScale 1.5 give 420 + 20 - 7.5 = 432.5, truncated to 432.
		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(getMetadata().getWidth(), getMetadata()
			.getHeight(), (int) (getMetadata().getLeft() + getMetadata().getWidth() / 2 - fontSize / 2.0f), getMetadata().getTop());
		view.setLayoutParams(layoutParams);
		String value = getMetadata().getText();
		// The text is pushed into the view while the metadata is suspended, and it is resumed
		// right after.
		getMetadata().setSuspended(true);
		view.setText(value);
		getMetadata().setSuspended(false);
		applyStyle(getMetadata(), view);

	}

	/**
	 * Apply style to the desired control
	 * 
	 * @param metadata
	 *            Node that contains the styling information to be applied
	 * @param view
	 *            Control that will receive the styling from the metadata node object
	 */
	public static void applyStyle(ControlState metadata, VerticalLabel view) {
		Font f = metadata.getFont();
		// Any style but bold, italic included, falls back to App.font.
		if (f.getTypeface().getStyle() == Typeface.BOLD) {
			view.setTypeface(App.fontBold); // Bold font
		} else {
			view.setTypeface(App.font);
		}

		// A size of zero or less keeps the current size. The view scales by densityScale itself,
		// so the unscaled size is passed.
		if (f.getSize() > 0) {
			view.setTextSize(f.getSize());
		}

		int color = metadata.getForegroundColor();
		// -1 keeps the current colour, black by default. Opaque white has the same int value, so
		// it is never applied here.
		if (color != -1) {
			view.setTextColor(color);
		}

		// The one pixel of right padding is added to the measured width.
		view.setPadding(0, 0, 1, 0);
	}

	/**
	 * The Class VerticalLabel.
	 */
	static class VerticalLabel extends View {

		/**
		 * The Constant TOP_TO_BOTTOM.
		 */
		final static int TOP_TO_BOTTOM = 0;
		/**
		 * The Constant BOTTOM_TO_TOP.
		 */
		final static int BOTTOM_TO_TOP = 1;

		/**
		 * The Constant DEFAULT_TEXT_SIZE.
		 */
		final static int DEFAULT_TEXT_SIZE = 15;
		/**
		 * The Constant DEFAULT_ROTATION_ANGLE.
		 */
		final static int DEFAULT_ROTATION_ANGLE = -90;

		/**
		 * The m text paint.
		 */
		private Paint mTextPaint;
		/**
		 * The m text.
		 */
		private String mText;
		/**
		 * The m ascent.
		 */
		private int mAscent;
		/**
		 * The m text bounds.
		 */
		private Rect mTextBounds = new Rect();
		/**
		 * The m rotation angle.
		 */
		private int mRotationAngle;

		/**
		 * Instantiates a new vertical label.
		 * 
		 * @param context
		 *            the context
		 * @param c
		 *            the control state holding the text
		 */
		public VerticalLabel(Context context, ControlState c) {
			super(context);
			initTextView();
			this.setText(c.getText());
		}

		/**
		 * Inits the text view.
		 */
		private void initTextView() {
			// init the text paint
			mTextPaint = new Paint();
			mTextPaint.setAntiAlias(true);
			mTextPaint.setTextSize(DEFAULT_TEXT_SIZE);
			mTextPaint.setColor(Color.BLACK);
			// Centre alignment makes the drawText origin the middle of the text, which onDraw
			// depends on.
			mTextPaint.setTextAlign(Paint.Align.CENTER);

			// by texView's gravity,we must set this

			setRotationAngle(DEFAULT_ROTATION_ANGLE);
			setPadding(0, 0, 0, 0);
		}

		/**
		 * Sets the text. the text can be set by user,so documents will be drawn with this
		 * 
		 * @param text
		 *            the new text
		 */
		public void setText(String text) {
			this.mText = text;
			// A text change can change the size, so both layout and redraw are requested.
			this.requestLayout();
			this.invalidate();// 请求重绘View
		}

		/**
		 * Sets the type face.set the text typeFace
		 * 
		 * @param tf
		 *            the new type face
		 */
		public void setTypeface(Typeface tf) {
			mTextPaint.setTypeface(tf);
			this.requestLayout();
			this.invalidate();
		}

		/**
		 * Sets the text size.
		 * 
		 * @param textSize
		 *            the new text size
		 */
		public void setTextSize(int textSize) {
			mTextPaint.setTextSize(textSize * App.densityScale);
			this.requestLayout();
			this.invalidate();
		}

		/**
		 * Sets the text color.
		 * 
		 * @param color
		 *            the new text color
		 */
		public void setTextColor(int color) {
			// Colour does not affect size, so only a redraw is needed.
			mTextPaint.setColor(color);
			this.invalidate();
		}

		/**
		 * Sets the rotation angle.
		 * 
		 * @param angle
		 *            the new rotation angle
		 */
		public void setRotationAngle(int angle) {
			// Measuring always assumes vertical text; the angle only affects drawing.
			mRotationAngle = angle;
			this.invalidate();
		}

		/**
		 * Ondraw.
		 * 
		 * @param canvas
		 *            the canvas
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// After the -90 degree rotation the text runs bottom to top. Half the text width
			// becomes the vertical offset, and with centred alignment the text then spans from the
			// top edge down by its own width.
			float centerX = this.getPaddingLeft() + mTextBounds.width() / 2.0f;
			// The ascent is negative, so subtracting it shifts the baseline right by the glyph
			// height, which puts the rotated glyph tops at the left padding. mAscent is only set
			// in measureHeight, so drawing relies on a measure pass having run first.
			float centerY = this.getPaddingTop() - mAscent;
			// convert the textView's origin to the center
			{
				// TOP to bottom
				canvas.translate(centerY, centerX);

			}
			// rotate the canvas if needed
			canvas.rotate(mRotationAngle);

			// draw the text by the canvas,
			// the origin of the text is the center of the TextView(gravity)
			canvas.drawText(mText, 0, 0, mTextPaint);
		}

		/**
		 * Onmeasure.
		 * 
		 * @param widthMeasureSpec
		 *            the width measure spec
		 * @param heightMeasureSpec
		 *            the height measure spec
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// paring the text
			mTextPaint.getTextBounds(mText, 0, mText.length(), mTextBounds);
			// Bounds are computed here and reused by onDraw; mText must not be null at this point.
			setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
		}

		/**
		 * Measure the view and its content to determine the measured width.
		 * 
		 * @param measureSpec
		 *            the measure spec
		 * @return the int
		 */
		private int measureWidth(int measureSpec) {

			int padding = getPaddingLeft() + getPaddingRight();

			int specMode = MeasureSpec.getMode(measureSpec);
			int specSize = MeasureSpec.getSize(measureSpec);

			int result = 0;
			if (specMode == MeasureSpec.EXACTLY) {
				result = specSize;
			} else {

				// Axes are swapped for vertical text: the measured width comes from the text's
				// height, and measureHeight uses the text's width.
				result = mTextBounds.height() + padding;
				if (specMode == MeasureSpec.AT_MOST) {
					// Respect AT_MOST value if that was what is called for by
					// measureSpec
					result = Math.min(result, specSize);
				}
			}
			return result;
		}

		/**
		 * Determines the height of this view
		 * 
		 * @param measureSpec
		 *            A measureSpec packed into an int
		 * @return The height of the view, honoring constraints from measureSpec
		 */
		private int measureHeight(int measureSpec) {
			int specMode = MeasureSpec.getMode(measureSpec);
			int specSize = MeasureSpec.getSize(measureSpec);

			// Cached here for onDraw.
			mAscent = (int) mTextPaint.ascent();
			int result = 0;
			if (specMode == MeasureSpec.EXACTLY) {
				// We were told how big to be
				result = specSize;
			} else {
				// Measure the text (beware: ascent is a negative number)

				result = mTextBounds.width() + getPaddingLeft() + getPaddingRight();
				if (specMode == MeasureSpec.AT_MOST) {
					// Respect AT_MOST value if that was what is called for by
					// measureSpec
					result = Math.min(result, specSize);
				}
			}
			return result;
		}
	}
}
