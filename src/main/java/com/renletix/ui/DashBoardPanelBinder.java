package com.renletix.ui;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renletix.app.App;
import com.renletix.common.Font;
import com.renletix.state.ControlState;
import com.renletix.state.PropertyChangedEvent;

/**
 * The dashboard panel (IMDB="true"): one labelled text row per dashboard value. A single instance
 * is kept; a later dashboard takes it over with its own metadata.
 */
public class DashBoardPanelBinder extends ControlBinder {

	/**
	 * Row labels, in the order of {@link #getValues(ControlState)}.
	 */
	private static final String[] LABELS = { "Balance", "Bottom", "Top", "Credit", "Date",
			"Credit amount", "Portfolio date", "Credit date", "Portfolio amount" };

	private static DashBoardPanelBinder _instance = null;

	private DashBoardPanelBinder(Handler handler, Context context, ControlState metadata) {
		super(handler, createView(context), metadata);
	}

	/**
	 * Returns the kept instance bound to the metadata, or a new one when there is none, it was
	 * cleared, or its view belongs to another context.
	 */
	public static DashBoardPanelBinder getInstance(Handler handler, Context context,
			ControlState metadata) {
		if (_instance == null || _instance.getControl() == null
				|| _instance.getControl().getContext() != context) {
			_instance = new DashBoardPanelBinder(handler, context, metadata);
		} else {
			_instance._handler = handler;
			_instance.rebind(metadata);
			_instance.refresh();
		}
		return _instance;
	}

	/**
	 * A vertical list of rows, each a label and a value text.
	 */
	private static LinearLayout createView(Context context) {
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < LABELS.length; i++) {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);

			TextView label = new TextView(context);
			label.setText(LABELS[i]);
			row.addView(label, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
			row.addView(new TextView(context), new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

			panel.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return panel;
	}

	private static String[] getValues(ControlState m) {
		return new String[] { m.getDashBoardItra(), m.getDashBoardBot(), m.getDashBoardTop(),
				m.getDashBoardCredit(), m.getDashBoardDate(), m.getDashBoardLeftCredit(),
				m.getDashBoardLeftTikDate(), m.getDashBoardLeftCreditDate(),
				m.getDashBoardLeftTik() };
	}

	@Override
	public void refresh() {
		super.refresh();

		LinearLayout panel = (LinearLayout) getControl();
		String[] values = getValues(getMetadata());
		Font font = getMetadata().getFont();
		int fg = getMetadata().getForegroundColor();
		for (int i = 0; i < values.length; i++) {
			LinearLayout row = (LinearLayout) panel.getChildAt(i);
			((TextView) row.getChildAt(1)).setText(values[i]);
			for (int j = 0; j < row.getChildCount(); j++) {
				TextView text = (TextView) row.getChildAt(j);
				text.setTypeface(App.font);
				if (font.getSize() > 0)
					text.setTextSize(font.getSize());
				text.setTextColor(fg);
			}
		}
	}

	/**
	 * The dashboard attributes have no property of their own: a reply that changes them arrives
	 * as a "Revision" change, which the base class drops, so the texts are refreshed for it here.
	 */
	@Override
	public void handlePropertyChanged(PropertyChangedEvent e) {
		if ("Revision".equalsIgnoreCase(e.getProperty())) {
			_handler.post(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
		} else {
			super.handlePropertyChanged(e);
		}
	}
}
