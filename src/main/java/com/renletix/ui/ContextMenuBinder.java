package com.renletix.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.widget.FrameLayout;

import com.renletix.cache.ResourceCache;
import com.renletix.common.Environment;
import com.renletix.common.Util;
import com.renletix.state.ControlState;
import com.renletix.state.ElementState;
import com.renletix.state.Event;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds menu entries built from the metadata items and handles clicks by position.
 */
public class ContextMenuBinder extends ControlBinder {

	public static class Item {
		protected int _index = -1;
		protected ControlState _data = null;

		/**
		 * Instantiates a new item.
		 * 
		 * @param index
		 *            the index
		 * @param data
		 *            the data
		 */
		public Item(int index, ControlState data) {
			_index = index;
			_data = data;
			
			if(!Util.isNullOrEmpty(data.getAttribute("I")) && ResourceCache.get(data.getAttribute("I"))==null){
				Bitmap img = _data.getIcon();
				if (img != null)										
					ResourceCache.put(data.getAttribute("I"), img);
				
			}
			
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
		public ControlState getData() {
			return _data;
		}

		public String getText() {
			String txtItem = getData().getText();
			// For tel and cmd items only the part after the last underscore is shown. For example,
			// "tel_1_Call" shows "Call".
			if (txtItem.startsWith("tel"))
				txtItem = txtItem.substring(txtItem.lastIndexOf('_') + 1);
			else if (txtItem.startsWith("cmd"))
				txtItem = txtItem.substring(txtItem.lastIndexOf('_') + 1);
			return txtItem;
		}

		public boolean isEnabled() {
			return getData().isEnabled();
		}

		public boolean isChecked() {
			return getData().getAttribute("C", false);
		}

		public boolean isRadioChecked() {
			return getData().getAttribute("RC", false);
		}

		public Bitmap getIcon() {
			return ResourceCache.get(getData().getAttribute("I"));
		}

		public String toString() {
			return getText();
		}
		
		
		
	}

	protected Vector _items = new Vector();

	public ContextMenuBinder(Handler handler, Context context, ControlState metadata) {
		
		super(handler, new FrameLayout(context), metadata);
		
		initItems(getMetadata().getItems());
	}

	private void initItems(Vector items) {

		if (items.size() == 0)
			return;

		Enumeration en = items.elements();
		while (en.hasMoreElements()) {
			ControlState item = (ControlState) en.nextElement();

			// Each item's index equals its position in _items, which handleClick relies on.
			_items.addElement(new Item(_items.size(), item));
		}
		
	}

	public void refresh() {
	}

	public boolean handleClick(int index) {
		// Out-of-range indexes return false. Any valid index returns true, even when no event is
		// raised.
		if (index < 0 || _items.size() <= index)
			return false;
		
		Item item = (Item) _items.elementAt(index);

		String txtItem = item.getData().getText();
		if (txtItem.startsWith("cmd")) {
			// Command items raise no event here
		} else if (txtItem.startsWith("tel")) {
			// Dials the part between the first and the last underscore: "tel_123_Call" dials
			// "123". A text with fewer underscores, or a failed launch, dials nothing.
			try {
				Intent dial = new Intent(Intent.ACTION_CALL);
				dial.setData(Uri.parse("tel:" + txtItem.substring(txtItem.indexOf('_') + 1,txtItem.lastIndexOf('_'))));
				getControl().getContext().startActivity(dial);
			} catch (Exception e) {
			}
		} else {
			// Only plain items raise Click, and only when enabled with the click event critical. The
			// event always reports the left button at 0,0.
			if (item.isEnabled() && item.getData().isCriticalEvent(ElementState.EVENT_CLICK)) {
				Event ev = BindingManager.createEvent(item.getData(),"Click", true);
				ev.setProperty("BTN", "L");
				ev.setProperty("X", "0");
				ev.setProperty("Y", "0");
				BindingManager.raiseEvents();
			}
		}

		return true;
	}
	
	public void dispose() {

		((ControlState) getMetadata().getParent()).getControls().removeElement(getMetadata());
		BindingManager.unregisterComponent(getMetadata());
		Environment.remove("context-menu-invoker");
	}



	public Vector getItems() {
		return _items;
	}

}
