/*
 * Draws a combo box as either three stock images (left cap, stretched middle, right cap) or one
 * background bitmap, with a single-line centered label on top. Clicking it opens a dialog that
 * lists the metadata options as buttons. Picking one writes its index to "VLB" and its text to
 * "TX", creates a ValueChange event, closes the dialog and calls refresh to update the label.
 * refresh shows the combobox header until an item has been picked while "VLB" is "-1". It also
 * shrinks the font to the minimal size when the measured text does not fit.
 */
package com.renletix.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renletix.app.App;
import com.renletix.common.Font;
import com.renletix.common.HebrewSupporter;
import com.renletix.hbusiness.R;
import com.renletix.log.Logger;
import com.renletix.state.ControlState;
import com.renletix.state.ElementState;
import com.renletix.state.Event;

import java.util.Enumeration;
import java.util.Vector;

class ComboBoxBinder extends ControlBinder {

	/**
	 * Pairs an option index with its display value, as built by getItems and getItem from the
	 * metadata options.
	 */
	static class Item {
		protected int _index = -1;
		protected Object _data = null;

		/**
		 * Instantiates a new item.
		 * 
		 * @param index
		 *            the index
		 * @param data
		 *            the data
		 */
		public Item(int index, Object data) {
			_index = index;
			_data = data;
		}

		/**
		 * Gets the index.
		 * 
		 * @return the index
		 */
		public int getIndex() {
			return _index;
		}

		/**
		 * Gets the data.
		 * 
		 * @return the data
		 */
		public Object getData() {
			return _data;
		}

		/**
		 * Sets the data.
		 * 
		 * @param data
		 *            the new data
		 */
		public void setData(Object data) {
			// A null argument is ignored, so the previous data is kept.
			if (data != null)
				_data = data;
		}

		public String toString() {
			// String.valueOf yields "null" when no data was ever set.
			return String.valueOf(getData());
		}
	}

	static class ComboBox extends AbsoluteLayout {

		private TextView _label = null;

		/**
		 * Instantiates a new combo box.
		 * 
		 * @param context
		 *            the context
		 * @param metadata
		 *            the control metadata
		 */
		public ComboBox(Context context,ControlState metadata) {
			super(context);

			setFocusable(true);
			setClickable(true);
			this._label = new TextView(context);
			_label.setSingleLine();
			ImageView right = null, left = null, middle = null;
			int middleW = 0;
			int h = 0;
			
			// The right and bottom metadata values become the x and y origin of every child added
			// below.
			int x = metadata.getRight();
			int y = metadata.getBottom();
			
			if (!metadata.isBackgroundImageDefined()) {
				left = new ImageView(context);
				right = new ImageView(context);
				middle = new ImageView(context);

				right.setBackgroundResource(R.drawable.combobox_right);
				left.setBackgroundResource(R.drawable.combobox_left);
				middle.setBackgroundResource(R.drawable.combobox_middle);
				// The configured combobox height loses 2 pixels here, for example 42 gives h = 40.
				// refresh uses the full value instead.
				if (metadata.getComboBoxHeight() > 0)
					h = metadata.getComboBoxHeight() - 2;
				else
					h = metadata.getHeight();

				// The two end caps are h by h squares and the middle fills the rest. Width 200 and
				// h 40 give a middle width of 200 - 80 = 120.
				middleW = metadata.getWidth() - (h * 2);
			} else {
				middle = new ImageView(context);
				Bitmap bmp = metadata.getBackgroundImage();
				if (bmp != null) {
					// The view takes its size from the bitmap. If the bitmap is null, the middle
					// view stays 0 by 0 and so does the label.
					middleW = bmp.getWidth();
					h = bmp.getHeight();
					middle.setBackgroundDrawable(new BitmapDrawable(bmp));
				}
			}
			_label.setTypeface(App.font);
			_label.setPadding(2, 0, 2, 0);

			// Foreground color
			int clr = metadata.getForegroundColor();
			if (clr != -1)
				_label.setTextColor(clr);
			else {
				// Control default color
				Button defaultButton = new Button(context);
				// The throwaway Button only supplies the platform's default button text color.
				_label.setTextColor(defaultButton.getTextColors().getDefaultColor());
			}				
			_label.setGravity(android.view.Gravity.CENTER);
			
			if (left != null && right != null) {
				// With x at 0 and h 40, the caps sit at 0 and 160 and the middle at 40. The label
				// starts at 40 and spans middle plus one cap (160), so it covers the right cap.
				addView(left, new AbsoluteLayout.LayoutParams(h, h, x, y));
				addView(middle, new AbsoluteLayout.LayoutParams(middleW, h, x + h, y));
				addView(right, new AbsoluteLayout.LayoutParams(h, h, x + (h) + middleW, y));
				addView(_label, new AbsoluteLayout.LayoutParams((middleW + h), h, x + h, y));
			} else {
				if (middle != null){
					addView(middle, new AbsoluteLayout.LayoutParams(middleW, h,x, y));
					addView(_label, new LayoutParams(middleW, h,x, y));
				}
				
			}
		}

		/**
		 * Gets the label.
		 * 
		 * @return the label
		 */
		public TextView getLabel() {
			return _label;
		}
	}

	/**
	 * Set false once the user picks an item, so refresh then shows the metadata text instead of
	 * the header.
	 */
	private boolean showHeaderTextInLabel=true;
	/**
	 * Instantiates a new combo box binder.
	 * 
	 * @param handler
	 *            the handler
	 * @param context
	 *            the context
	 * @param metadata
	 *            the control metadata
	 */
	public ComboBoxBinder(Handler handler, Context context, ControlState metadata) {
		super(handler, new ComboBox(context, metadata),metadata, true, false);
		final ComboBox view = (ComboBox) getControl();
		view.setEnabled(metadata.isEnabled());

		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Vector items = getItems();
				// An empty option list opens no dialog.
				if (items.size() != 0) {
					final Dialog dlg = new Dialog(getControl().getContext());
					dlg.setTitle(_metadata.getComboboxHeader());
					dlg.setCancelable(true);

					RadioGroup list = new RadioGroup(getControl().getContext());

					int selected = getSelectedIndex();
					for (int i = 0; i < items.size(); i++) {
						final Item item = (Item) items.elementAt(i);
						final Button itemButton = new Button(getControl().getContext());
						// The button id is the item's position in the list. list.check(selected)
						// below looks for the id equal to the option index from getSelectedIndex.
						itemButton.setId(i);
						itemButton.setPadding(0, 0, 0, 0);
						itemButton.setText("   " + item.getData() + "   ");
						itemButton.setTextColor(Color.WHITE);
						itemButton.setBackgroundResource(R.drawable.popup_row);

						itemButton.setTypeface(App.fontBold);
						itemButton.setTextSize(16);
						itemButton.setMinimumWidth(410);
						try {
							if (com.renletix.common.HebrewSupporter.shouldFixAlignmentInAlert) {
								itemButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
							} else {
								int alignment = HebrewSupporter.getComponentAlignment(Gravity.RIGHT, "\u05d0\u05d9\u05e9\u05d5\u05e8");
								itemButton.setGravity(Gravity.CENTER_VERTICAL | alignment);

							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						list.addView(itemButton);

						// Swaps the pressed background on ACTION_DOWN and restores it on any other
						// action.
						itemButton.setOnTouchListener(new View.OnTouchListener() {

							public boolean onTouch(android.view.View view,
									android.view.MotionEvent motionEvent) {
								if (Logger.isDebug)
									System.out.println("motionEvent->" + motionEvent);
								if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
									view.setBackgroundResource(R.drawable.popup_row_select);

								} else {
									view.setBackgroundResource(R.drawable.popup_row);
								}
								// Returning false leaves the touch unconsumed, so the click
								// listener still fires.
								return false;
							}
						});

						itemButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								showHeaderTextInLabel = false;
								// "VLB" receives the option index and "TX" the option text. The
								// event then copies "VLB" back from the metadata.
								getMetadata().setAttribute("VLB", String.valueOf(item.getIndex()));
								getMetadata().setAttribute("TX",	String.valueOf(item.getData()));

								Event ev = BindingManager.createEvent(getMetadata(), "ValueChange", true);
								ev.setProperty("VLB", getMetadata().getAttribute("VLB"));

								dlg.dismiss();
								// Runs after the attributes change, so the label picks up the new
								// text.
								refresh();

								// BindingManager.raiseEvents is called here only when the metadata
								// marks event 8 as critical.
								if (getMetadata().isCriticalEvent(8))
									BindingManager.raiseEvents();

							}
						});
					}
					list.setGravity(Gravity.RIGHT);

					final Button cancel = new Button(getControl().getContext());
					cancel.setWidth(210);
					cancel.setText(R.string.cancel);
					cancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dlg.dismiss();
							return;
						}
					});
					LinearLayout layout = new LinearLayout(ComboBoxBinder.this
							.getControl().getContext());
					layout.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT, 0f));
					layout.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
					layout.addView(cancel);
					// The cancel row is added inside the radio group, after the last item.
					list.addView(layout);

					// When getSelectedIndex finds no match (-1), no button is checked.
					if (selected >= 0)
						list.check(selected);

					ScrollView scroll = new ScrollView(
							getControl().getContext());
					scroll.addView(list, new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT,
							FrameLayout.LayoutParams.FILL_PARENT));

					LinearLayout content = new LinearLayout(getControl().getContext());
					content.setOrientation(LinearLayout.VERTICAL);
					content.addView(scroll);

					dlg.setContentView(content);
					dlg.show();
				}
			}
		});
	}

	public void refresh() {
		
		final Font font = getMetadata().getFont();
		
		final ComboBox view = (ComboBox) getControl();
		
		// The header appears only before any pick in this binder and while "VLB" is "-1", compared
		// ignoring case.
		if(showHeaderTextInLabel&&_metadata.getAttribute("VLB").equalsIgnoreCase("-1")){
			view.getLabel().setText(_metadata.getComboboxHeader());
		}
		else 			
			view.getLabel().setText(getMetadata().getText());
		
		// Measure the label text to decide whether the minimal font size is needed
		Rect textBounds = new Rect();
		Paint textPaint = new Paint();
		textPaint.setTypeface(App.font);
		textPaint.setTextSize(font.getSize());
		textPaint.setTextAlign(Paint.Align.CENTER);
		// Bounds are measured with the metadata font size, before any reduction.
		textPaint.getTextBounds(view.getLabel().getText().toString(), 0, view.getLabel().getText().length(), textBounds);
		
		int h = 0;
		
		if (_metadata.getComboBoxHeight() > 0)
			h = _metadata.getComboBoxHeight();
		else
			h = _metadata.getHeight();
		
		// The label width minus one height is the room for the text. A 150-pixel label with h 40
		// leaves 110, so a 130-pixel text gets the minimal font size. Before layout the width is 0
		// and the normal size is kept.
		if(view.getLabel().getWidth()>0 &&  (view.getLabel().getWidth()-h) < textBounds.width()){
			view.getLabel().setTextSize(getMetadata().getMinimalTextFontSize());
		}else{
			view.getLabel().setTextSize(font.getSize());
		}

		int fontColor = _metadata.getForegroundColor();
		
		if (fontColor != -1)
			view.getLabel().setTextColor(fontColor);
		else {
			
			// Control default color
			Button defaultButton = new Button(view.getContext());
			view.getLabel().setTextColor(defaultButton.getTextColors().getDefaultColor());
		}
		
		// Alignment
		_metadata.getComboBoxAlignment();

		view.getLabel().setGravity(android.view.Gravity.CENTER);
	}

	/**
	 * Gets the selected index.
	 * 
	 * @return the selected index
	 */
	public int getSelectedIndex() {
		// Empty metadata text means nothing is selected.
		if (getMetadata().getText().length() == 0)
			return -1;

		Vector options = getMetadata().getOptions();
		for (Enumeration en = options.elements(); en.hasMoreElements();) {
			ElementState e = (ElementState) en.nextElement();
			// Matching is by exact text, so with duplicate texts the first option wins.
			if (e.getText().equals(getMetadata().getText()))
				return e.getIndex();
		}

		return -1;
	}

	/**
	 * Gets the count.
	 * 
	 * @return the count
	 */
	public int getCount() {
		Vector options = getMetadata().getOptions();
		return options.size();
	}

	/**
	 * Gets the item.
	 * 
	 * @param index
	 *            the index
	 * @return the item
	 */
	public Item getItem(int index) {
		Vector options = getMetadata().getOptions();

		for (Enumeration en = options.elements(); en.hasMoreElements();) {
			ElementState e = (ElementState) en.nextElement();
			// Returns a fresh Item for the first option with that index, or null when none
			// matches.
			if (e.getIndex() == index)
				return new Item(index, e.getText());
		}

		return null;
	}

	/**
	 * Gets the items.
	 * 
	 * @return the items
	 */
	public Vector getItems() {
		Vector options = getMetadata().getOptions();
		Vector items = new Vector();
		for (Enumeration en = options.elements(); en.hasMoreElements();) {
			ElementState e = (ElementState) en.nextElement();
			// Options with a negative index are left out, so they never appear in the dialog.
			if (e.getIndex() >= 0)
				items.addElement(new Item(e.getIndex(), e.getText()));
		}
		return items;
	}
}
