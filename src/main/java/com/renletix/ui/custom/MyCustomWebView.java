/*
 * Wraps a CustomWebView and a spinner image in one absolute layout inflated from custom_web_view.
 * showProgress and hideProgress swap which of the two is visible, start or stop the spinner's
 * rotation and lay out both children again. Each hands its work to ActivityBase.runOnUiThread.
 */
package com.renletix.ui.custom;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.renletix.hbusiness.ActivityBase;
import com.renletix.hbusiness.R;
import com.renletix.state.ControlState;

public class MyCustomWebView  extends AbsoluteLayout {
	Context _context;
	CustomWebView wv;
	ImageView progressView;
	ControlState _metadata;
	
	public void hideProgress(){
		ActivityBase.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				wv.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.INVISIBLE);
				progressView.clearAnimation();
				progressView.setAnimation(null);
				
				adjustLayoutParams();
			}
		});
	}
	
	/**
	 * Fills the control with the web view at 0,0 and centres the spinner bitmap: a 300x200 control
	 * with a 40x40 spinner puts it at (130,80). The spinner drawable must be a BitmapDrawable, or
	 * the cast throws.
	 */
	private void adjustLayoutParams(){
		wv.setLayoutParams(new AbsoluteLayout.LayoutParams(
				_metadata.getWidth(), _metadata.getHeight(), 					
				0,
                0));

		BitmapDrawable bd=(BitmapDrawable) ActivityBase.getInstance().getResources().getDrawable(R.drawable.spinner);
		int height =bd.getBitmap().getHeight();
		int width =bd.getBitmap().getWidth();

		// center the spinner inside the control
		progressView.setLayoutParams(new AbsoluteLayout.LayoutParams(
				width, height, 					
				(_metadata.getWidth()-width)/2,
				(_metadata.getHeight()-height)/2));
	}
	
	public void showProgress(){
		ActivityBase.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				wv.setVisibility(View.INVISIBLE);
				progressView.setVisibility(View.VISIBLE);
		        // The rotation runs until hideProgress clears the animation.
		        Animation  operatingAnim = AnimationUtils.loadAnimation(ActivityBase.getInstance(), R.anim.infinite_rotate);
		        progressView.startAnimation(operatingAnim);
		        
		        adjustLayoutParams();
			}
		});
	}

	public WebView getWebView(){
		return wv; 
	}
	
	public ImageView getProgressView(){
		return progressView; 
	}
	
    public MyCustomWebView(Context context, ControlState metadata) { 
        super(context); 
        this._context = context; 
        _metadata = metadata;
        
        final LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        // The layout is attached to this view, so the views looked up below are its children.
        final View view = inflater.inflate(R.layout.custom_web_view, this, true);
        
        wv = (CustomWebView)view.findViewById(R.id.web_view);
        progressView = (ImageView)view.findViewById(R.id.progress_image_view); 
        
        // Starts with the web view shown and the spinner idle; wv and progressView must be set
        // before this call, because the posted runnable uses them.
        hideProgress();
    } 
}
