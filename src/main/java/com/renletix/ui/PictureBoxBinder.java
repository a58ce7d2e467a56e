/*
 * Shows one image in an ImageView, taken from the control's Image path or, failing that, its
 * background image path. The picture comes from the resource cache or is downloaded. init runs at
 * construction and again on each Image property change, posted to the handler.
 */
package com.renletix.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.widget.ImageView;

import com.renletix.cache.ResourceCache;
import com.renletix.common.Util;
import com.renletix.hbusiness.ActivityBase;
import com.renletix.state.ControlState;
import com.renletix.state.PropertyChangedEvent;
import com.renletix.state.Session;

class PictureBoxBinder extends ControlBinder {

	public PictureBoxBinder(Handler handler, Context context, ControlState metadata) {
		this(handler, new ImageView(context), metadata);
	}
	
	public PictureBoxBinder(Handler handler, ImageView view, ControlState metadata) {
		super(handler, view, metadata, false, false);
		
		init();
	}
	
	@Override
	public void handlePropertyChanged(final PropertyChangedEvent e) {
		// Only Image changes are handled; with no handler, or for any other property, the event is
		// ignored, and refresh does nothing.
		if (_handler != null && "Image".equals(e.getProperty()))
			try {
				_handler.post(new Runnable(){
					public void run(){
						handlePropertyChangedInternal(e);
					}
			    });

			}catch(Exception ex){
				ex.printStackTrace();
		    }
	}
	
	protected void handlePropertyChangedInternal(PropertyChangedEvent e)
	{
		if ("Image".equals(e.getProperty()))
			init();
	}
	
	public void refresh() {
	}
	
	private void init() {
		ImageView view = (ImageView)getControl();
		
		// Nothing loads unless the parent chain is visible and the view belongs to the current
		// activity.
		if (isParentVisible(_metadata.getParent()) && ActivityBase._this == view.getContext())
		{
			Bitmap picture = null;
			String imageName = null;
			if (_metadata.isImageDefined())
				imageName = _metadata.getImagePath();
			else if (_metadata.isBackgroundImageDefined())
				imageName = _metadata.getBackgroundImagePath();
			
			if (imageName != null)
			{
				// A name containing nocache, in any letter case, skips the cache both when reading
				// and after downloading.
				if (imageName.toLowerCase().indexOf("nocache") < 0)
					picture = ResourceCache.get(imageName);
				
				if (picture == null)
				{
					String url = Session.getInstance().getResourceUri(imageName);
					picture = Util.downloadImage(url, 50000, new StringBuffer());
					
					if (picture != null && imageName.toLowerCase().indexOf("nocache") < 0)
						ResourceCache.put(imageName, picture);
				}
				
				// A failed download leaves the view as it was. An Image path sets the picture as
				// the image content; a background path sets it as the view background.
				if (picture != null)
				{
					if (_metadata.isImageDefined())
						view.setImageBitmap((new BitmapDrawable(picture)).getBitmap());
					else
						view.setBackgroundDrawable(new BitmapDrawable(picture));
				}
			}
			
		}		
	}
}
