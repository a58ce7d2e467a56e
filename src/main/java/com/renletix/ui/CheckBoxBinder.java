/*
 * Binds a ControlState to an Android CheckBox and keeps the two in step in both directions. A user
 * tap updates _isChecked, redraws the box and creates a ValueChange event with C set to 1 or 0.
 * For critical controls it also raises events at once. Metadata changes to Checked are pushed into
 * the widget with the listener detached, so they are not echoed back. refreshCheckBox chooses the
 * drawables and size depending on whether both custom images were loaded.
 */
package com.renletix.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.renletix.cache.ResourceCache;
import com.renletix.hbusiness.R;
import com.renletix.state.ControlState;
import com.renletix.state.Event;
import com.renletix.state.PropertyChangedEvent;
import com.renletix.state.Session;

public class CheckBoxBinder extends ControlBinder implements CompoundButton.OnCheckedChangeListener
{

	public CheckBox view = null;
	private ControlState _metadata = null;
	public Bitmap checkImage = null;
	public Bitmap uncheckImage = null;

	public boolean _isChecked;

	public CheckBoxBinder(final Handler handler, final Context context, ControlState metadata)
	{
		super(handler, new CheckBox(context), metadata);
		_metadata = metadata;
		view = (CheckBox) getControl();
		_isChecked = metadata.isChecked();
		view.setChecked(_isChecked);
		view.setOnCheckedChangeListener(this);

		// A command containing "enable" starts the box disabled; a later setMeEnabled(true) clears
		// that command.
		if (_metadata.getButtonCommand().contains("enable"))
		{
			setMeEnabled(false);
		}

		if (metadata.getBackgroundImagePath() != null)
		{
			String imageName = metadata.getBackgroundImagePath();
			// / Is pixmap cached already?
			if (imageName != null)
			{
				// Each image is looked up in ResourceCache by its path first, loaded from its
				// attribute only on a miss, and then cached.
				uncheckImage = ResourceCache.get(imageName, metadata);
				// / If not load and set it
				if (uncheckImage == null)
				{
					uncheckImage = metadata.getAttributeAsImage("BI");
					if (uncheckImage != null)
					{
						ResourceCache.put(imageName, uncheckImage);
					}
				}
			}

			if (_metadata.GetHighlightImage() != null)
			{
				imageName = metadata.GetHighlightImage();
				// / Is pixmap Cached already?
				if (imageName != null)
				{

					checkImage = ResourceCache.get(imageName, metadata);
					// / If not load and set it
					if (checkImage == null)
					{
						checkImage = metadata.getAttributeAsImage("IMHLIGHTBI");
						if (checkImage != null)
						{
							ResourceCache.put(imageName, checkImage);
						}
					}
				}
			}
		}

		refreshCheckBox();

	}

	@Override
	public void refresh()
	{
		// _metadata is assigned only after super returns, so a refresh made during super
		// construction is skipped.
		if (_metadata != null)
		{

			refreshCheckBox();
			_control.setClickable(true);

		}

	}

	public void setMeEnabled(boolean enable)
	{
		CheckBox view = (CheckBox) getControl();
		// enabling clears the "enable" button command
		if (enable && _metadata.getButtonCommand().contains("enable"))
		{
			_metadata.clearButtonCommand();
		}

		view.setEnabled(enable);
		_metadata.setEnabled(enable);
		view.invalidate();
	}

	public void refreshCheckBox()
	{

		// With both images present, the box is laid out 20% larger, so 50x40 becomes 60x48, and
		// the checkbox1 drawables are used. Only the presence of the bitmaps matters here.
		if ((checkImage != null) && (uncheckImage != null))
		{
			view.setLayoutParams(new AbsoluteLayout.LayoutParams(
					(int) (_metadata.getWidth() * 1.2),
					(int) (_metadata.getHeight() * 1.2),
					_metadata.getLeft(), _metadata.getTop()));

			if (_isChecked)
			{
				view.setBackgroundDrawable(null);
				view.setButtonDrawable(R.drawable.checkbox1);

			}
			else
			{
				view.setBackgroundDrawable(null);
				view.setButtonDrawable(R.drawable.checkboxempty1);

			}
		}
		else
		{
			view.setLayoutParams(new AbsoluteLayout.LayoutParams(_metadata.getWidth(),
					_metadata.getHeight(),
					_metadata.getLeft(), _metadata.getTop()));
			if (_isChecked)
			{
				view.setButtonDrawable(R.drawable.checkbox_checked);
			}

			else
			{
				view.setButtonDrawable(R.drawable.checkbox_unchecked);
			}
		}

		String text = _metadata.getText();

		// Suspension covers only the setText call.
		_metadata.setSuspended(true);
		view.setText(text);
		_metadata.setSuspended(false);
	}

	@Override
	protected void handlePropertyChangedInternal(PropertyChangedEvent e)
	{
		// Only a "Checked" change updates _isChecked and the widget, but every property change
		// redraws the box. The listener is off meanwhile, so the change is not sent back.
		if ("Checked".equals(e.getProperty()))
		{
			_isChecked = _metadata.isChecked();
			view.setOnCheckedChangeListener(null);
			view.setChecked(_isChecked);
			view.setOnCheckedChangeListener(this);
		}
		refreshCheckBox();
	}

	/**
	 * _isChecked is updated before the redraw, so refreshCheckBox picks the drawable for the new
	 * state.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		_isChecked = isChecked;
		refreshCheckBox();
		Event ev = BindingManager.createEvent(_metadata, "ValueChange", true);
		ev.setProperty("C", _isChecked ? "1" : "0");
		// C is written to the metadata as well as to the event, keeping the metadata in step with
		// the widget.
		_metadata.setAttribute("C", _isChecked ? "1" : "0");
		if (getMetadata().isCriticalEvent(8))
		{
			// For this raise, progress display follows the metadata's own flag.
			Session.isShowProgress = _metadata.isShowProgressBar();
			BindingManager.raiseEvents();
		}
	}

}
