/*
 * Shows a control's value as read-only HTML text inside a ScrollView placed at the metadata's
 * absolute bounds. The value is Base64-decoded as UTF-8 when that succeeds, and otherwise used as
 * given. CRLF breaks are then turned into <br> before Html.fromHtml parses it. Text and Value
 * property changes are filtered by visibility and owning activity, posted to the handler, and
 * rebuilt through rerefresh. clearTextBox empties the view and blanks the VLB attribute.
 */
package com.renletix.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renletix.app.App;
import com.renletix.common.Base64;
import com.renletix.common.HebrewSupporter;
import com.renletix.common.Util;
import com.renletix.hbusiness.ActivityBase;
import com.renletix.state.ControlState;
import com.renletix.state.PropertyChangedEvent;

/**
 * TextAreaBinder binds a text area control to a TextView inside a ScrollView.<br></br>
 */
public class TextAreaBinder extends ControlBinder {
    /**
     * Html.fromHtml treats raw line breaks as whitespace, so this sequence is swapped for an HTML
     * break before parsing.
     */
    public static final String endLine = "\r\n";
    TextView textView = null;

    public TextAreaBinder(Handler handler, Context context, final ControlState metadata, boolean isMultiLine) {
        // The ScrollView is the bound control returned by getControl(); the TextView created below
        // is its only child.
        super(handler, new ScrollView(context), metadata);
        try {

            textView = new TextView(context);

            _metadata = metadata;

            // AbsoluteLayout.LayoutParams only take effect when the ScrollView's parent is an
            // AbsoluteLayout.
            getControl().setLayoutParams(
                    new AbsoluteLayout.LayoutParams(getMetadata().getWidth(), getMetadata()
                            .getHeight(), getMetadata().getLeft(), getMetadata().getTop()));

            getControl().setScrollBarStyle(android.view.View.SCROLLBARS_OUTSIDE_INSET);

            ((ScrollView) getControl()).addView(textView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            // The TextView cannot take focus or input and only displays the value.
            textView.setFocusable(false);
            // Lines wrap, so the ScrollView scrolls only vertically.
            textView.setHorizontallyScrolling(false);
            textView.setHorizontalScrollBarEnabled(false);
            textView.setEnabled(false);
            textView.setFocusableInTouchMode(false);
            textView.setTypeface(App.font);
            String val = _metadata.getValue();
            // A decode failure is swallowed and val keeps the raw value, so plain, non-Base64 text
            // is shown as is.
            try {
                val = new String(Base64.decode(val), "UTF-8");
            } catch (Exception ex) {	
            }
            // For example "a\r\nb" becomes "a<br>b", which fromHtml renders as two lines.
            val = Util.replaceSubstring(val, endLine, "<br>");
            textView.setText(Html.fromHtml(val));
            // The horizontal alignment comes from the metadata alignment together with the decoded
            // text; TOP keeps short text at the top of the scroll area.
            textView.setGravity(Gravity.TOP
                    | HebrewSupporter.getComponentAlignment(_metadata.getTextAlignment(), val));

            textView.setTextColor(_metadata.getForegroundColor());
            // Any value above -1 is applied as the colour; -1 or lower gives a transparent
            // background.
            if (_metadata.getBackgroundColor() > -1) {
                textView.setBackgroundColor(_metadata.getBackgroundColor());
            } else {
                textView.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void refresh() {

    }
    
    /**
     * Repeats the constructor's decode and conversion on the current value. postInvalidate may be
     * called off the UI thread.
     */
    public void rerefresh() {
        try {
            String val = _metadata.getValue();
            try {
                val = new String(Base64.decode(val), "UTF-8");
            } catch (Exception ex) {	
            }
            val = Util.replaceSubstring(val, endLine, "<br>");
            textView.setText(Html.fromHtml(val));
            textView.postInvalidate();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * The event is dropped if the parent is hidden or the control belongs to a context other than
     * ActivityBase._this. Text and Value changes are posted so the TextView is updated on the
     * handler's thread.
     */
    public void handlePropertyChanged(final PropertyChangedEvent e) {
        if (isParentVisible(_metadata.getParent())) {
            if (ActivityBase._this != _control.getContext()) {
                return;
            }
        } else {
            return;
        }

        if ("Text".equals(e.getProperty()) || "Value".equals(e.getProperty())) {
            try {
                _handler.post(new Runnable() {
                    public void run() {
                        TextAreaBinder.this.handlePropertyChangedInternal(e);
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    protected void handlePropertyChangedInternal(PropertyChangedEvent e) {
        if ("Text".equals(e.getProperty()) || "Value".equals(e.getProperty())) {
            rerefresh();
        }
    }

    /**
     * Only a multi-line control has its visible text cleared, but the VLB attribute is blanked in
     * every case, between setSuspended(true) and setSuspended(false).
     */
    public void clearTextBox() {
        if (_metadata.isMultiLine())
            textView.setText("");
        _metadata.setSuspended(true);
        _metadata.setAttribute("VLB", "");
        _metadata.setSuspended(false);
    }

}
