/*
 * Keeps a CheckBox and its ControlState in step in both directions. The constructor loads the
 * unchecked and checked bitmaps through ResourceCache, falls back to the state's image attributes
 * on a cache miss, and paints the initial state. A user toggle reaches onCheckedChanged, which
 * writes the value into the metadata and, when checked, creates a ValueChange event. Changes from
 * the model arrive through handlePropertyChangedInternal or rebind, which detach the listener
 * while repainting so the update does not come back as a user event. updateState is the one place
 * that repaints background, colour, layout, enabled state and text.
 */
package com.renletix.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.renletix.app.App;
import com.renletix.cache.ResourceCache;
import com.renletix.common.Font;
import com.renletix.hbusiness.R;
import com.renletix.state.ControlState;
import com.renletix.state.Event;
import com.renletix.state.PropertyChangedEvent;
import com.renletix.state.Session;

/**
 * Binds a ControlState to a CheckBox shown as a radio-style button. The native button drawable is
 * hidden, and the checked state is shown by swapping the background between checkImage and
 * uncheckImage.
 */
public class RadioButtonBinder extends ControlBinder implements CompoundButton.OnCheckedChangeListener {

	public Bitmap checkImage = null;
	public Bitmap uncheckImage = null;
	public boolean _isChecked;

	ControlState _metadata = null;

	public RadioButtonBinder(Handler handler, Context context, ControlState metadata) {
		super(handler, new CheckBoxControl(context), metadata);

		_metadata = metadata;
		_isChecked = metadata.isChecked();

		CheckBox rb = (CheckBox) _control;

		// The highlight image is looked up only when a background image path exists; without one,
		// both bitmaps stay null.
		if (metadata.getBackgroundImagePath() != null) {
			String imageName = metadata.getBackgroundImagePath();

			if (imageName != null) {
				// Cache lookup comes first. On a miss the bitmap is read from the BI attribute and
				// stored under the path, so later binders that use the same image reuse it.
				uncheckImage = ResourceCache.get(imageName, metadata);

				if (uncheckImage == null) {
					uncheckImage = metadata.getAttributeAsImage("BI");

					if (uncheckImage != null) {
						ResourceCache.put(imageName, uncheckImage);
					}
				}
			}

			if (_metadata.GetHighlightImage() != null) {
				imageName = metadata.GetHighlightImage();

				if (imageName != null) {
					checkImage = ResourceCache.get(imageName, metadata);

					if (checkImage == null) {
						checkImage = metadata.getAttributeAsImage("IMHLIGHTBI");

						if (checkImage != null) {
							ResourceCache.put(imageName, checkImage);
						}
					}
				}
			}
		}

		// The initial paint does not write back to metadata, because the value came from it. The
		// listener is attached only afterwards, so this call to setChecked on the widget cannot
		// trigger onCheckedChanged.
		updateState(_isChecked, false);

		rb.setOnCheckedChangeListener(this);
	}

	/**
	 * When true, a checked button is disabled so tapping it again cannot uncheck it; updateState
	 * reapplies this rule on every repaint.
	 */
	boolean isExplicitGroup = false;

	public void setExplicitGroup(boolean enabled) {
		isExplicitGroup = enabled;

		CheckBox rb = (CheckBox) _control;

		if (isExplicitGroup) {
			rb.setEnabled(!_isChecked);
		}
	}

	/**
	 * Runs for user toggles. It stores the value into metadata through updateState. Only when the
	 * button becomes checked does it create a ValueChange event with C set to "1"; unchecking
	 * creates no event.
	 */
	public void setChecked(boolean checked) {
		_isChecked = checked;

		updateState(checked, true);

		if (_isChecked) {
			Event ev = BindingManager.createEvent(_metadata, "ValueChange", true);
			ev.setProperty("C", checked ? "1" : "0");

			// only if event is critical to send to local service we invoke raise
			// event
			if (getMetadata().isCriticalEvent(8)) {
				// The progress flag is taken from this control's metadata just before the queued
				// events are raised.
				Session.isShowProgress = getMetadata().isShowProgressBar();
				BindingManager.raiseEvents();
			}
		}

	}

	/**
	 * writeMetadata is false only for the initial paint in the constructor; the other callers pass
	 * true so the C attribute follows the widget.
	 */
	public void updateState(boolean checked, boolean writeMetadata) {

		_isChecked = checked;

		CheckBox rb = (CheckBox) _control;

		// A transparent drawable replaces the native check mark, so only the background bitmap
		// shows the state.
		rb.setButtonDrawable(R.drawable.trans);

		if (_isChecked) {
			rb.setBackgroundDrawable(new BitmapDrawable(checkImage));

		} else {
			rb.setBackgroundDrawable(new BitmapDrawable(uncheckImage));
		}

		if (_isChecked)
			rb.setTextColor(Color.WHITE);
		else
			rb.setTextColor(_metadata.getForegroundColor());

		// The widget fires onCheckedChanged when the value differs and a listener is attached, so
		// callers outside user toggles detach the listener before calling here.
		rb.setChecked(checked);
		// Set layout

		rb.setLayoutParams(new AbsoluteLayout.LayoutParams(getMetadata().getWidth(), getMetadata().getHeight(),
				getMetadata().getLeft(), getMetadata().getTop()));

		// Set meta data
		if (writeMetadata) {
			// The attribute write is bracketed by setSuspended(true) and setSuspended(false); keep
			// the pair together so the state is not left suspended.
			_metadata.setSuspended(true);
			_metadata.setAttribute("C", checked);
			_metadata.setSuspended(false);
		}

		if (isExplicitGroup) {
			rb.setEnabled(!_isChecked);
		}

		updateTextAndStyle(rb);
	}

	@Override
	protected void handlePropertyChangedInternal(PropertyChangedEvent e) {
		super.handlePropertyChangedInternal(e);

		CheckBox rb = (CheckBox) _control;

		// The listener is removed while repainting from the model, so the widget's setChecked does
		// not loop back into setChecked and emit a user ValueChange event.
		rb.setOnCheckedChangeListener(null);

		updateState(_metadata.isChecked(), true);

		rb.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		setChecked(isChecked);
	}

	public static class CheckBoxControl extends CheckBox {

		public CheckBoxControl(Context context) {
			super(context);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return super.onTouchEvent(event);
		}
	}

	@Override
	public void rebind(ControlState cs) {

		// For these three field names, rebind returns before both the base update and the state
		// refresh.
		if (_metadata.getTextBoxFieldName().equalsIgnoreCase("JoinWidget")
				|| _metadata.getTextBoxFieldName().equalsIgnoreCase("DisplaySecurities")
				|| _metadata.getTextBoxFieldName().equalsIgnoreCase("DisplayPortfolioValue")) {
			return;
		}

		// For other field names, the base rebind runs first. The state is then repainted from cs
		// with the listener detached, as in handlePropertyChangedInternal.
		super.rebind(cs);

		CheckBox rb = (CheckBox) _control;

		rb.setOnCheckedChangeListener(null);

		updateState(cs.isChecked(), true);

		rb.setOnCheckedChangeListener(this);
	}

	public void updateTextAndStyle(CheckBox rb) {

		Font font = _metadata.getFont();
		if (font.getTypeface().getStyle() == Typeface.BOLD) {
			rb.setTypeface(App.fontBold);
		} else {
			rb.setTypeface(App.font);
		}
		if (font.getSize() > 0) {
			rb.setTextSize(font.getSize());
		}

		// for newline
		if (_metadata.getText() != null)
			rb.setText(_metadata.getText().replaceAll("@BR@", "\n")
					.replace("&gt;", ">"));

		rb.setPadding(0, 0, 0, 0);
		rb.setEllipsize(TextUtils.TruncateAt.END);
		rb.setGravity(Gravity.CENTER);
		rb.setSingleLine();

	}
}
