/*
 * Lays out child controls in a scrollable table grid. On each refresh, a new binder is built for
 * every child state and wrapped in an Item. The control sorts the Items by row, then column, and
 * builds a new TableLayout with one TableRow per increasing row value. Positions come from the RS
 * and CS attributes of each child's state.
 */
package com.renletix.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.renletix.common.Sorter;
import com.renletix.state.ControlState;

import java.util.Enumeration;
import java.util.Vector;

class TableLayoutPanelBinder extends ContainerBinder {

	static class TableLayoutPanelControl extends ScrollView {

		public TableLayoutPanelControl(Context context) {
			super(context);
		}

		public ViewGroup getGridContainer() {
			return (getChildCount() > 0) ? (ViewGroup) getChildAt(0) : null;
		}

		/**
		 * Items must be sorted first, because a new TableRow starts only when the row number
		 * increases. Rows 0, 0, 1 give two table rows, while unsorted rows 1, 0 would put both
		 * items in one row.
		 */
		public void refresh(Vector items) {
			// Sort nodes:
			Sorter.sort(items);

			// Init
			removeAllViews();

			// Create Grid
			TableLayout content = new TableLayout(getContext());
			addView(content, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

			int rowIndex = -1;
			TableRow row = null;

			// Create Items
			for (int i = 0; i < items.size(); i++) {
				final Item item = (Item) items.elementAt(i);

				if (rowIndex < item.getRow()) {
					rowIndex = item.getRow();

					row = new TableRow(getContext());

					// Rows are focusable and show the default button background while focused.
					row.setFocusable(true);

					final TableRow r = row;
					
					r.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						
						@Override
						public void onFocusChange(View view, boolean hasFocus) {
							if (hasFocus) {
								r.setBackgroundResource(android.R.drawable.btn_default);								
							} else {
								r.setBackgroundResource(0);
							}
						}
					});

					content.addView(row);
				}

				// The CS value is passed as the cell's column index, and every column in use is
				// made both shrinkable and stretchable.
				row.addView(item.getControl().getControl(), new TableRow.LayoutParams(item.getColumn()));

				content.setColumnShrinkable(item.getColumn(), true);
				content.setColumnStretchable(item.getColumn(), true);
			}
		}
	}

	public static class Item implements com.renletix.common.Comparable {

		protected ControlBinder _control = null;
		protected int _background = -1;

		public Item(ControlBinder control) {
			_control = control;
			// The background colour is read once, when the Item is created.
			_background = _control.getMetadata().getBackgroundColor();
		}

		public int getRow() {
			// Row and column default to 0 when RS or CS is absent; fractional values are truncated
			// by the int cast.
			return (int) getControl().getMetadata().getAttribute("RS", 0.0);
		}

		public int getColumn() {
			return (int) getControl().getMetadata().getAttribute("CS", 0.0);
		}

		public ControlBinder getControl() {
			return _control;
		}

		@Override
		public int compareTo(Object obj) {
			// row
			int order = getRow() - ((Item) obj).getRow();

			if (order == 0) {
				order = getColumn() - ((Item) obj).getColumn();
			}

			return order;
		}

		@Override
		public String toString() {
			return getControl() + ", " + getRow() + "x" + getColumn();
		}
	}

	public TableLayoutPanelBinder(Handler handler, Context context, ControlState metadata) {
		super(handler, new TableLayoutPanelControl(context), metadata);
	}

	@Override
	protected void addControl(ControlState metadata) {
		ControlBinder c = BindingManager.createControl(getControl().getContext(), metadata);
		if (c != null) {
			c.addObserver(this);
		}
	}

	@Override
	public void refresh() {
		super.refresh();

		Vector items = new Vector();

		Enumeration en = getMetadata().getControls().elements();
		while (en.hasMoreElements()) {
			ControlState metadata = (ControlState) en.nextElement();

			// Strict delete tags..
			metadata.setTag(null);

			if (metadata.getTag() == null) {
				addControl(metadata);
			}

			// Only children whose tag is set again after addControl enter the grid.
			if (metadata.getTag() != null) {
				ControlBinder binder = (ControlBinder) metadata.getTag();
				Item item = new Item(binder);

				items.addElement(item);
			}
		}

		TableLayoutPanelControl view = (TableLayoutPanelControl) getControl();
		view.refresh(items);
	}

}
