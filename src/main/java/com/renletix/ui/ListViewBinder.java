package com.renletix.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renletix.app.App;
import com.renletix.common.Font;
import com.renletix.common.Util;
import com.renletix.state.ComponentState;
import com.renletix.state.ControlState;
import com.renletix.state.Event;
import com.renletix.state.PropertyChangedEvent;

import java.util.Vector;

/**
 * Binds a generic "LV" to a ListView. Each row ("R" child) shows its cells c0, c1, ... side by
 * side, one per column ("C" child). A tap on a clickable row sends the selection.
 */
public class ListViewBinder extends ControlBinder {

	Context _context;

	public ListViewBinder(Handler handler, Context context, ControlState metadata) {
		super(handler, new ListView(context), metadata);
		_context = context;

		ListView list = (ListView) _control;
		list.setCacheColorHint(Color.TRANSPARENT);
		list.setAdapter(new RowsAdapter());
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// unclickable rows send nothing
				if (!isRowClickable(position))
					return;

				Event selectionChange = BindingManager.createEvent(_metadata, "SelectionChange", true);
				selectionChange.setProperty("Indexes", String.valueOf(position));
				selectionChange.setProperty("TRG", "true");

				// Raise click event if the <PAL> defines that
				if (_metadata != null && _metadata.isCriticalEvent(1)) {
					Event ev = BindingManager.createEvent(_metadata, "Click", true);
					ev.setProperty("VLB", _metadata.getAttribute("VLB"));
					BindingManager.raiseEvents();
				}
			}
		});
	}

	/**
	 * Rows are components, not controls, so a reply that replaces them is seen as the list's
	 * "Revision" change, which the base class drops; the rows are reloaded for it here.
	 */
	@Override
	public void handlePropertyChanged(PropertyChangedEvent e) {
		if ("Revision".equalsIgnoreCase(e.getProperty())) {
			_handler.post(new Runnable() {
				@Override
				public void run() {
					reloadRows();
				}
			});
		} else {
			super.handlePropertyChanged(e);
		}
	}

	@Override
	protected void handlePropertyChangedInternal(PropertyChangedEvent e) {
		if ("Controls".equals(e.getProperty())) {
			reloadRows();
		}
		super.handlePropertyChangedInternal(e);
	}

	/**
	 * The session empties the rows before a reply that carries the list; the adapter then takes
	 * the rows that reply sent.
	 */
	private void reloadRows() {
		((RowsAdapter) ((ListView) _control).getAdapter()).reload();
	}

	/**
	 * IMICLV="true" makes every row unclickable; otherwise IMUCR lists the unclickable row indexes,
	 * comma separated, e.g. "0,3".
	 */
	private boolean isRowClickable(int position) {
		if (_metadata.isUnClickableList())
			return false;

		String rows = _metadata.getUnClickableListRows();
		if (Util.isNullOrEmpty(rows))
			return true;

		String[] list = Util.split(rows, ",");
		for (int i = 0; i < list.length; i++) {
			if (String.valueOf(position).equals(list[i].trim()))
				return false;
		}
		return true;
	}

	/**
	 * Keeps its own copy of the rows, taken on the UI thread, so the session emptying the list
	 * does not change what the ListView is showing.
	 */
	private class RowsAdapter extends BaseAdapter {

		private Vector _rows;

		RowsAdapter() {
			_rows = _metadata.getRows();
		}

		void reload() {
			_rows = _metadata.getRows();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return _rows.size();
		}

		@Override
		public Object getItem(int position) {
			return _rows.elementAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return isRowClickable(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ComponentState row = (ComponentState) _rows.elementAt(position);

			LinearLayout rowView = new LinearLayout(_context);
			rowView.setOrientation(LinearLayout.HORIZONTAL);
			// a preferred row height of 0 lets the row wrap its text
			int rowHeight = _metadata.getPrefferedRowHeght();
			rowView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
					rowHeight > 0 ? rowHeight : AbsListView.LayoutParams.WRAP_CONTENT));

			int cells = getCellCount(row);
			Font font = _metadata.getFont();
			for (int i = 0; i < cells; i++) {
				TextView cell = new TextView(_context);
				cell.setText(row.getAttribute("c" + i));
				cell.setTypeface(App.font);
				if (font.getSize() > 0)
					cell.setTextSize(font.getSize());
				cell.setTextColor(_metadata.getForegroundColor());
				cell.setGravity(textAlignment2Gravity(_metadata.getTextAlignment()));
				cell.setPadding(4, 2, 4, 2);
				rowView.addView(cell, new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
			}
			return rowView;
		}

		/**
		 * One cell per column; a list without columns shows the row's cells up to the first missing
		 * one.
		 */
		private int getCellCount(ComponentState row) {
			int columns = _metadata.getColumns().size();
			if (columns > 0)
				return columns;

			int cells = 0;
			while (row.hasAttribute("c" + cells))
				cells++;
			return cells;
		}
	}
}
