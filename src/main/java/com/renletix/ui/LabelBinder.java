/*
 * Shows a ControlState as a non-focusable TextView label and turns its button command into click
 * behaviour. The view constructor applies the command and calls refresh, which sets position, text
 * with "@BR@" turned into line breaks, and style through applyStyle. The Context constructor
 * chains to it, sets single-line and ellipsize, and applies the command again; setOnClickListener
 * replaces the earlier listener, so one remains. Commands: empty with critical event 1 raises a
 * Click event, Link_ opens a Base64-encoded URL, tel_ and email_ start call and send intents, and
 * Check_ clicks listed checkboxes. Visibility and foreground colour changes are applied on top of
 * the base handler.
 */
package com.renletix.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.renletix.app.App;
import com.renletix.common.Base64;
import com.renletix.common.Font;
import com.renletix.common.HebrewSupporter;
import com.renletix.common.Util;
import com.renletix.hbusiness.ActivityBase;
import com.renletix.log.Logger;
import com.renletix.state.ComponentState;
import com.renletix.state.ControlState;
import com.renletix.state.PropertyChangedEvent;
import com.renletix.state.Session;

class LabelBinder extends ControlBinder {

  @Override
  protected void handlePropertyChangedInternal(PropertyChangedEvent e) {
    super.handlePropertyChangedInternal(e);
    if ("Visible".equals(e.getProperty())) {
      _control.setVisibility(_metadata.isVisible() ? View.VISIBLE : View.INVISIBLE);
    }

    if ("ForeColor".equals(e.getProperty())) {
      int fg = _metadata.getForegroundColor();
      // A colour of -1 means none is set, so the current text colour is kept; applyStyle uses the
      // same rule.
      if (fg != -1) {
        ((TextView) _control).setTextColor(fg);
      }
    }
  }

  public LabelBinder(Handler handler, View view, ControlState metadata) {
    super(handler, view, metadata, false);

    // Labels start inert; setLabelCommand underlines and re-enables clicking for the critical and
    // link cases, and setOnClickListener makes the view clickable again in the others.
    _control.setClickable(false);
    _control.setFocusable(false);
    _control.setFocusableInTouchMode(false);

    _metadata = metadata;
    setLabelCommand();
    refresh();
  }

  public LabelBinder(Handler handler, Context context, ControlState metadata) {
    this(handler, new TextView(context), metadata);

    // Single-line unless the metadata marks it multi-line.
    if (metadata.isMultyLaneLabel() == false) {
      ((TextView) _control).setSingleLine();
    }
    _metadata = metadata;
    // A non-empty highlight image marks the label as a title through its tag.
    if (!metadata.GetHighlightImage().equals("")) //title
    {
      _control.setTag("TitleLabel");
    }

    setLabelCommand();

    // text ellipsize
    ((TextView) _control).setEllipsize(_metadata.getEllipsize());
  }

  /**
   * An empty command with critical event 1 makes the underlined label raise a Click event through
   * BindingManager and dispatch it at once.
   */
  private void setLabelCommand() {
    String cmd = _metadata.getButtonCommand();

    if (cmd.length() == 0 && _metadata.isCriticalEvent(1)) {
      Logger.log("event is critical!");
      ((TextView) _control).setPaintFlags(((TextView) _control).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
      _control.setClickable(true);
      _control.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          BindingManager.createEvent(_metadata, "Click", true);
          BindingManager.raiseEvents();
        }
      });
    }
    else if (cmd.length() > 0) {
      if (cmd.startsWith("Link_")) {
        // The segment after the first underscore is Base64 text decoded as UTF-8; if decoding
        // fails the URL is empty, so the label is neither underlined nor clickable.
        String[] tokens = cmd.split("_");
        String url = null;
        try {
          url = new String(Base64.decode(tokens[1]), "UTF-8");
        }
        catch (Exception ex) {
          ex.printStackTrace();
          url = "";
        }

        if (url.length() > 0) {
          final String finalUrl = url;

          //Underline clickable link
          ((TextView) _control).setPaintFlags(((TextView) _control).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
          _control.setClickable(true);
          _control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // Opens the page, then also raises Click when event 1 is critical.
              ActivityBase.getInstance().startWeb(finalUrl);

              if (_metadata.isCriticalEvent(1)) {
                BindingManager.createEvent(_metadata, "Click", true);
                BindingManager.raiseEvents();
              }
            }
          });
        }
      }
      else if (cmd.startsWith("tel_")) {
        final String finalCmd = cmd;
        _control.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            try {
              // The number is everything after the last underscore, so "tel_123" dials "123"; any
              // exception from starting the call is printed.
              String phone = finalCmd.substring(finalCmd.lastIndexOf('_') + 1);
              Intent intent = new Intent(Intent.ACTION_CALL);
              intent.setData(Uri.parse("tel:" + phone));
              ActivityBase.getInstance().startActivity(intent);
            }
            catch (Exception e) {
              e.printStackTrace();
            }
          }
        });
      }
      else if (cmd.startsWith("email_")) {
        final String finalCmd = cmd;
        _control.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            try {
              // The address is everything after the last underscore and is sent as the only
              // EXTRA_EMAIL recipient.
              String mail = finalCmd.substring(finalCmd.lastIndexOf('_') + 1);
              Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
              emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mail });
              emailIntent.setType("plain/text");
              ActivityBase.getInstance().startActivity(emailIntent);
            }
            catch (Exception e) {
              e.printStackTrace();
            }
          }
        });
      }
      else if (cmd.startsWith("Check_")) {
        // The segment after the first underscore is split on "#" into state ids; on click each id
        // that Session resolves has its tag cast to CheckBoxBinder and its view clicked, with
        // failures printed per id.
        String[] tokens = cmd.split("_");
        bindIdListToCheck = Util.split(tokens[1], "#");
        _control.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            for (int i = 0; i < bindIdListToCheck.length; i++) {
              ComponentState meta = Session.getInstance().getStateById(bindIdListToCheck[i]);
              if (meta != null) {
                try {
                  // click the anchored checkbox
                  Logger.log("LabelBinder--> label clicked...enabling CB: " + meta);
                  ((CheckBoxBinder) meta.getTag()).view.performClick();
                }
                catch (Exception e) {
                  e.printStackTrace();
                }
              }
            }

          }
        });
      }
    }
  }

  /**
   * Field initializers run before the constructor body, so this null cannot overwrite the list
   * setLabelCommand stores.
   */
  private String[] bindIdListToCheck = null;

  @Override
  public void refresh() {
    // CENTER is provisional; applyStyle replaces it with the alignment-based gravity unless that
    // throws.
    TextView view = (TextView) getControl();
    view.setGravity(Gravity.CENTER);

    view.setLayoutParams(new AbsoluteLayout.LayoutParams(getMetadata().getWidth(), getMetadata().getHeight(), getMetadata().getLeft(), getMetadata().getTop()));
    String text = getMetadata().getText();
    // The metadata is marked suspended only while setText runs and is cleared straight after.
    getMetadata().setSuspended(true);
    text = text.replaceAll("@BR@", "\n");
    view.setText(text);
    getMetadata().setSuspended(false);

    applyStyle(getMetadata(), view);
  }

  /**
   * Bold fonts map to App.fontBold and all others to App.font; a size is set only when positive,
   * and a 1-pixel right padding is always applied.
   */
  public static void applyStyle(ControlState meta, TextView view) {
    Font font = meta.getFont();
    if (font.getTypeface().getStyle() == Typeface.BOLD) {
      view.setTypeface(App.fontBold);
    }
    else {
      view.setTypeface(App.font);
    }

    if (font.getSize() > 0) {
      view.setTextSize(font.getSize());
    }
    try {
      view.setGravity(HebrewSupporter.getComponentAlignment(meta.getTextAlignment(), meta.getText()));
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    int fg = meta.getForegroundColor();
    if (fg != -1) {
      view.setTextColor(fg);
    }
    view.setPadding(0, 0, 1, 0);
  }
}
