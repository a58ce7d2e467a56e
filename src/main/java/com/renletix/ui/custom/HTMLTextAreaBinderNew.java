/*
 * Shows a block of HTML inside a MyCustomWebView control. The constructor takes the page either
 * from the control's Base64 metadata or, when that is empty, from the session URL for the
 * control's source. It shows the spinner and hands the text to sethtml, which inserts a font style
 * block and loads it, then configures the web view and its scroll bars. MyWebViewClient hides the
 * spinner when the page finishes, installs a touch filter for move events, and sends link taps to
 * the dialer or to ActivityBase instead of loading them in place.
 */
package com.renletix.ui.custom;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ZoomControls;

import com.renletix.common.Base64;
import com.renletix.common.Util;
import com.renletix.hbusiness.ActivityBase;
import com.renletix.log.Logger;
import com.renletix.state.ControlState;
import com.renletix.state.Session;
import com.renletix.ui.ControlBinder;

/**
 * HTMLTextAreaBinder
 */
public class HTMLTextAreaBinderNew extends ControlBinder {    
    /**
     * Declares two faces from the app assets: a regular one for the body text and a bold one for b
     * elements.
     */
    public static final String HTML_FOR_CUSTOM_FONT =
        "<style type=\"text/css\"> \n"+
        "   @font-face { \n"+ 
        "   font-family: MyFont1; \n"+ 
        "   src: url(\"file:///android_asset/Arial.ttf\") \n"+
        "   } \n"+
        "   @font-face { \n"+ 
        "   font-family: MyFont2; \n"+ 
        "   src: url(\"file:///android_asset/ArialBold.ttf\") \n"+
        "   } \n"+
        "   body { \n"+
        "       font-family: MyFont1; \n"+
        "       font-size: medium; \n"+
        "   } \n"+
        "   b { \n"+
        "       font-family: MyFont2; \n"+
        "   } \n"+
        "  </style> \n";
    
    /**
     * Same rules as HTML_FOR_CUSTOM_FONT but with a second pair of font assets; chosen when
     * maccabiFont is true.
     */
    public static final String HTML_FOR_CUSTOM_MACCABI_FONT =
        "<style type=\"text/css\"> \n"+
        "   @font-face { \n"+ 
        "   font-family: MyFont1; \n"+ 
        "   src: url(\"file:///android_asset/MaccabiFontRegular.ttf\") \n"+
        "   } \n"+
        "   @font-face { \n"+ 
        "   font-family: MyFont2; \n"+ 
        "   src: url(\"file:///android_asset/MaccabiFontBold.ttf\") \n"+
        "   } \n"+
        "   body { \n"+
        "       font-family: MyFont1; \n"+
        "       font-size: medium; \n"+
        "   } \n"+
        "   b { \n"+
        "       font-family: MyFont2; \n"+
        "   } \n"+
        "  </style> \n";

    /**
     * Uses HTML_FOR_CUSTOM_FONT, the same as passing false.
     */
    public static String AddCutomFontHtml(final String _data){
	return AddCutomFontHtml(_data, false);
    }
    
    /**
     * Inserts a font style block right after the first '>' in _data. For example "<html><body>Hi"
     * becomes "<html>" + style + "<body>Hi". _data without a '>', an empty page too, gets the
     * block in front. A null _data throws NullPointerException.
     */
    public static String AddCutomFontHtml(final String _data, boolean maccabiFont){
    	int index = _data.indexOf(">");
    	if (index < 0)
    		return (maccabiFont?HTML_FOR_CUSTOM_MACCABI_FONT:HTML_FOR_CUSTOM_FONT) + _data;
    	return _data.substring(0, index) + ">" + (maccabiFont?HTML_FOR_CUSTOM_MACCABI_FONT:HTML_FOR_CUSTOM_FONT) + _data.substring(index+1);
    }
    
    static StringBuffer serviceURL;
    /**
     * Kept for shouldOverrideUrlLoading, which starts the dial activity from it.
     */
    Context _context;

    public HTMLTextAreaBinderNew(final Handler uiHandler, final Context context, final ControlState metadata, boolean selected) {
        super(uiHandler, new MyCustomWebView(context, metadata), metadata);
        _metadata = metadata;
        _context = context;
        
        // Only used below, when the metadata carries no encoded HTML.
        final String URL = Session.getInstance().getURL(metadata.getSource());
        final MyCustomWebView mMyCustomWebView = (MyCustomWebView) getControl();
        final android.webkit.WebView wv = mMyCustomWebView.getWebView();
        
        // transparent background
        wv.setBackgroundColor(Color.TRANSPARENT);
        
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
        	wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // An empty value means fetch the page from URL; otherwise it is Base64 text of UTF-8
        // bytes. Any failure, including a null value whose length() throws inside the try, leaves
        // html empty, so a blank page is loaded.
        String html = metadata.getencodedHtml();
        try {
            if (html.length()==0)
                html = Util.getTextFromURL(URL);
            else{
                html = new String(Base64.decode(html),"UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            html = "";
        }
        
        // The spinner stays up until MyWebViewClient.onPageFinished calls hideProgress.
        mMyCustomWebView.showProgress();
        
		// A page that sets its own font sizes, matched case-insensitively, clears largerFont; in
		// this class the flag is read only by the log line below.
		if(html.toLowerCase().contains("<font size=")){
			largerFont = false;
		}
		
        Logger.log("sethtml--->outputStr: "+largerFont);
        sethtml(wv, _metadata, html);

        // Configure the webview
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE makes the web view skip its cache for every load.
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The client holds the wrapper so it can hide that spinner once the page has loaded.
        final MyWebViewClient webClient = new MyWebViewClient(mMyCustomWebView);
        wv.setWebViewClient(webClient);
        // disable horizontal scrolling
        wv.setHorizontalScrollBarEnabled(false);

        // 0 gives a vertical bar that never fades, 1 a fading bar, 2 no scroll bars at all; any
        // other value keeps the web view defaults.
        int scrollBarsDisplay = metadata.getScrollBarsDisplay();
        switch (scrollBarsDisplay) {
            case 0:
                wv.setVerticalScrollBarEnabled(true);
                wv.setScrollbarFadingEnabled(false);
                wv.setVerticalFadingEdgeEnabled(false);
                break;
            case 1:
                wv.setVerticalScrollBarEnabled(true);
                wv.setScrollbarFadingEnabled(true);

                wv.setVerticalFadingEdgeEnabled(true);
                break;
            case 2:
                wv.setHorizontalScrollBarEnabled(false);
                wv.setVerticalScrollBarEnabled(false);
                wv.setVerticalFadingEdgeEnabled(false);
                wv.setVerticalScrollbarOverlay(false);
                wv.setHorizontalScrollbarOverlay(false);
                break;
        }
        
        // These run after the switch, so every mode ends with a 50-pixel vertical fading edge.
        wv.setVerticalFadingEdgeEnabled(true);
        wv.setFadingEdgeLength(50);
    }
    
    ZoomControls mZoomControl;
    Handler mHandler = new Handler();
    boolean largerFont = true;
    
    Runnable showZoomControl = new Runnable(){
    	  
		@Override
		public void run() {
			if(mZoomControl.isShown())
				mZoomControl.hide();
			else 
				mZoomControl.show();
		}
    	  
    }; 

    /**
     * Adds the custom font style to the html, loads it into the web view and lays the view out.
     */
    protected static void sethtml(WebView wv, ControlState _metadata, String outputStr) {
		Logger.log("getTextFromURL--->outputStr: " + outputStr);
		try{
			// The style block goes after the first '>' and uses the asset pair picked by the
			// metadata flag.
			String sb = AddCutomFontHtml(outputStr, _metadata.isMaccabiFont());
			Logger.log("HTMLTextAreaBinder--- to load:\n" + sb);
			// Loads with a null base URL and a null history URL; the content is read as UTF-8
			// text/html.
			wv.loadDataWithBaseURL(null, sb, "text/html", "UTF-8", null);

			// Places the web view at the control's left and top; MyCustomWebView.hideProgress
			// later lays it out again at 0,0 inside its wrapper.
			wv.setLayoutParams(new AbsoluteLayout.LayoutParams(_metadata.getWidth(), _metadata.getHeight(), _metadata.getLeft(), _metadata.getTop()));
			wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			wv.setScrollbarFadingEnabled(false);
			wv.setVerticalFadingEdgeEnabled(true);
		}catch(Exception ee){
			Logger.log("HTMLTextAreaBinder---Exception...");
			ee.printStackTrace();
		}
    }

    /**
     * Handles page completion and link taps for one MyCustomWebView; it reads the outer _context
     * to start activities.
     */
    private class MyWebViewClient extends WebViewClient 
    {
        private ProgressDialog mProgressDialog;
        boolean fixScrollIssue = true;
        MyCustomWebView _myCustomWebView;

        public MyWebViewClient(MyCustomWebView myCustomWebView){
        	_myCustomWebView = myCustomWebView;
        }
        
        @Override
        public void onPageFinished(final WebView view, String url) {
        	// Both the activity-wide progress and this control's own spinner are hidden.
        	ActivityBase.getInstance().hideProgress();
        	
        	_myCustomWebView.hideProgress();
        	
        	// fixScrollIssue is never cleared here, so each finished page installs a fresh
        	// listener in place of the last one.
        	if(fixScrollIssue)
        		view.setOnTouchListener(new View.OnTouchListener() {
        	        @Override
        	        public boolean onTouch(View v, MotionEvent motionEvent) {
        	        	boolean ret = false;
        	        	// From KitKat on, a move event is consumed when the content fits, so the
        	        	// web view does not scroll. Example: content 400 in a view 400 high is
        	        	// consumed through CustomWebView's getContentH (<=) but not through the
        	        	// plain WebView branch (<), which needs content of 399 or less.
        	        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && motionEvent.getAction() == MotionEvent.ACTION_MOVE){
        	        		if(view instanceof CustomWebView){
        	        			Logger.log("WebView==>MOVE EVENT: ContentHeight=" + ((CustomWebView)view).getContentH() + "  WebView.Height=" + view.getHeight());
        	        			ret = (((CustomWebView)view).getContentH() <= view.getHeight());
        	        		}
        	        		else {
        	        			Logger.log("WebView==>MOVE EVENT: ContentHeight=" + view.getContentHeight() + "  WebView.Height=" + view.getHeight());
        	        			ret = view.getContentHeight() < view.getHeight();
        	        		}
        	        	}
        	        	return ret;
        	        }
        	    });
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
            	// tel: links open the dialer with the number filled in; every other link goes to
            	// ActivityBase.startWeb.
            	if (url.startsWith("tel:")) {
    	            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
    	            _context.startActivity(intent);
            	}
            	else {
                    ActivityBase.getInstance().startWeb(url);
            	}
                // Returning true keeps the web view from loading the link itself.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached only when starting the activity threw, so the web view then loads the link
            // itself.
            return false;
        }

        public void dismissProgressDialog() {
            mProgressDialog.dismiss();
        }
    };
}
