/*
 * Shows a ControlState as an image button that paints its own bitmap and caption. The constructor
 * builds the inner ImageButtonControl, sets its scale type from the background image layout code,
 * and attaches a ButtonListener unless the control is a row button. A command starting with
 * "preLogin" disables the button and stores this binder in the static loginButton. Enabled, Image,
 * Value and Text changes reload paint colour and image through updateTextColor and init, then
 * invalidate so onDraw repaints from the current metadata. onDraw draws the bitmap by layout code,
 * adds a pressed overlay in some states, then the aligned text.
 */
package com.renletix.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renletix.app.App;
import com.renletix.cache.ResourceCache;
import com.renletix.common.Font;
import com.renletix.common.HebrewSupporter;
import com.renletix.hbusiness.R;
import com.renletix.state.ControlState;
import com.renletix.state.PropertyChangedEvent;

public class ImageButtonBinder extends ControlBinder implements IClickListener {
  /**
   * Shared by all instances and holding the last binder built with a "preLogin" command; onDraw
   * only tests it for non-null.
   */
  public static ImageButtonBinder loginButton = null;
  /**
   * Stays null for row buttons, which get no click listener here.
   */
  ButtonListener listener = null;

  public ImageButtonBinder(Handler handler, Context context, ControlState metadata) {
    super(handler, new ImageButtonControl(context, metadata), metadata, false, false);

    ImageButtonControl view = (ImageButtonControl) getControl();
    // FIT_XY is the default; setImageLayout replaces it for layout codes 2 and 4 and for row
    // buttons.
    view.setScaleType(ImageView.ScaleType.FIT_XY);
    setImageLayout(view);

    if (!metadata.isRowButton()) {
      listener = new ButtonListener(context, metadata);
      view.setOnClickListener(listener);
    }

    // Runs after the control's init has applied metadata.isEnabled(), so this setEnabled(false)
    // wins; a later Enabled change event re-applies the metadata value.
    if (_metadata.getButtonCommand() != null && _metadata.getButtonCommand().length() > 0 && _metadata.getButtonCommand().startsWith("preLogin")) {
      view.setEnabled(false);
      loginButton = this;
    }

    // Raises the button above its siblings in the parent's drawing order when it is already
    // attached.
    if (view.getParent() != null) {
      view.getParent().bringChildToFront(view);
    }
  }

  @Override
  public void onClick() {
    // Sends a programmatic click to the same listener a touch would reach.
    listener.onClick(getControl());
  }

  @Override
  public void refresh() {

  }

  @Override
  protected void handlePropertyChangedInternal(PropertyChangedEvent e) {
    // Enabled and Image take the same path as Value and Text: re-apply enabled state, reset the
    // text colour, reload the bitmap through init, and invalidate so onDraw runs again.
    if ("Enabled".equals(e.getProperty()) || "Image".equals(e.getProperty())) {
      _control.setEnabled(_metadata.isEnabled());
      ImageButtonControl view = (ImageButtonControl) getControl();
      view.updateTextColor(_metadata);
      view.init(_metadata);
      view.invalidate();
    }
    else if ("Visible".equals(e.getProperty())) {
      // INVISIBLE keeps the button's layout space; onDraw also returns early while metadata says
      // it is hidden.
      _control.setVisibility(_metadata.isVisible() ? View.VISIBLE : View.INVISIBLE);
      _control.setEnabled(_metadata.isEnabled());
    }
    else if ("Value".equals(e.getProperty()) || "Text".equals(e.getProperty())) {
      _control.setEnabled(_metadata.isEnabled());
      ImageButtonControl view = (ImageButtonControl) getControl();
      view.updateTextColor(_metadata);
      view.init(_metadata);
      view.invalidate();
    }
  }

  /**
   * Codes 1 and 3 stretch and 2 and 4 centre-inside; any other code keeps the current scale type,
   * and row buttons always end up CENTER. The scale type affects only the ImageView's own
   * drawable; for custom images init clears that drawable and onDraw paints the bitmap itself.
   */
  public void setImageLayout(ImageButtonControl view) {
    switch (_metadata.getBackgroundImageLayout()) {
      case 1:
      case 3:
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        break;

      case 2:
      case 4:
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        break;
    }

    if (_metadata.isRowButton()) {
      view.setScaleType(ImageView.ScaleType.CENTER);
    }
  }

  static class ImageButtonControl extends ImageButton {

    /**
     * Bitmap painted by onDraw; while null only the caption is drawn.
     */
    Bitmap buttonImage;
    /**
     * Drawing box built in init from the metadata size, using right and bottom as its origin.
     */
    private Rect dimensions;

    private int TEXT_PADDING = 5;

    Paint _textColorPaintShadow = null;
    Paint _textColorPaintText = null;
    private boolean drawShadow = false;

    Font font = null;
    int fontSize = 12;

    /**
     * Defaults replaced in the constructor; onDraw reads vertical 8 as top and 32 as bottom,
     * horizontal 1 as left and 4 as right, and centres for any other code.
     */
    private int _textAlignmentVertical = 16;
    private int _textAlignmentHorizontal = 2;

    Context _context;

    private ControlState _metadata;

    public ImageButtonControl(Context context, ControlState metadata) {
      super(context);

      _context = context;
      _metadata = metadata;

      font = metadata.getFont(true);
      fontSize = font.getSize();

      if (App.screenResolution == 2) {
      }
      else if (App.screenResolution == 1) {
      }

      // If the string has fewer than three numbers or a non-numeric part, the exception is
      // swallowed and drawShadow stays false, so no shadow is drawn although the paint object
      // exists.
      if (_textColorPaintShadow == null && _metadata.getShadowColorString() != null) {
        try {
          _textColorPaintShadow = new Paint();
          _textColorPaintShadow.setTypeface(App.fontBold);
          _textColorPaintShadow.setTextSize(fontSize);
          // shadow color is given as "R G B"
          String colorsStr = _metadata.getShadowColorString();
          if (colorsStr != null && colorsStr.length() > 0) {
            String[] colors = colorsStr.split(" ");

            int red = Integer.parseInt(colors[0]);
            int green = Integer.parseInt(colors[1]);
            int blue = Integer.parseInt(colors[2]);

            _textColorPaintShadow.setColor(Color.rgb(red, green, blue));
            _textColorPaintShadow.setStyle(Paint.Style.FILL);
            _textColorPaintShadow.setAntiAlias(true);
            drawShadow = true;
          }
        }
        catch (Exception ex) {
        }
      }

      // The field starts null, so construction always creates the text paint here, before init
      // needs it.
      if (_textColorPaintText == null) {
        _textColorPaintText = new Paint();
        _textColorPaintText.setTypeface(App.fontBold);
        _textColorPaintText.setTextSize(fontSize);
        _textColorPaintText.setColor(_metadata.getForegroundColor());
        _textColorPaintText.setStyle(Paint.Style.FILL);
        _textColorPaintText.setAntiAlias(true);
      }

      // init reads _metadata and the paints, so it must run after both are set.
      init(metadata);

      // The same four values feed the drawing box in init, keeping layout position and drawing box
      // in agreement.
      int width = metadata.getWidth();
      int height = metadata.getHeight();
      int x = metadata.getRight();
      int y = metadata.getBottom();

      _textAlignmentVertical = metadata.getImageButtonTextVerticalAlign();

      _textAlignmentHorizontal = metadata.getImageButtonTextHorizontalAlign();

      // Positions the view at (right, bottom).
      setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
    }

    /**
     * Replaces the metadata reference and changes only the paint colour; typeface and size stay as
     * first set.
     */
    public void updateTextColor(ControlState metadata) {
      _metadata = metadata;

      if (_textColorPaintText == null) {
        _textColorPaintText = new Paint();
        _textColorPaintText.setTypeface(App.fontBold);
        _textColorPaintText.setTextSize(font.getSize());
        _textColorPaintText.setStyle(Paint.Style.FILL);
        _textColorPaintText.setAntiAlias(true);
      }

      _textColorPaintText.setColor(_metadata.getForegroundColor());
    }

    /**
     * Picks the bitmap. A row button with no image or background image gets the shared drill-down
     * arrow; otherwise the Image path wins over the BackgroundImage path. With neither path
     * defined, buttonImage keeps whatever it held before.
     */
    public void init(ControlState metadata) {
      String imageName = null;

      int width = metadata.getWidth();
      int height = metadata.getHeight();
      int x = metadata.getRight();
      int y = metadata.getBottom();

      if (metadata.isRowButton() && !metadata.isImageDefined() && !metadata.isBackgroundImageDefined()) {
        // Decoded once and shared through a static field in VerticalScrollPanelBinder.
        if (VerticalScrollPanelBinder.DRILL_DOWN_BUTTON_IMAGE == null) {
          VerticalScrollPanelBinder.DRILL_DOWN_BUTTON_IMAGE = BitmapFactory.decodeResource(getResources(), R.drawable.drill_down);
        }
        buttonImage = VerticalScrollPanelBinder.DRILL_DOWN_BUTTON_IMAGE;
        setScaleType(ScaleType.CENTER);
        setImageDrawable(new BitmapDrawable(buttonImage));
        setBackgroundDrawable(null);
      }
      else {
        if (metadata.isImageDefined()) {
          imageName = metadata.getImagePath();
        }
        else if (metadata.isBackgroundImageDefined()) {
          imageName = metadata.getBackgroundImagePath();
        }

        // The cache is keyed by path. On a miss the bitmap comes from the attribute that named it
        // and is cached only when non-null, so a failed decode is retried on the next init.
        if (imageName != null) {
          buttonImage = ResourceCache.get(imageName);
          if (buttonImage == null) {
            buttonImage = metadata.getAttributeAsImage(metadata.isImageDefined() ? "IM" : "BI");
            if (buttonImage != null) {
              ResourceCache.put(imageName, buttonImage);
            }
          }
        }

        // With a bitmap present the view's own background and drawable are cleared, so only what
        // onDraw paints is visible.
        if (buttonImage != null) {
          setBackgroundDrawable(null);
          setImageDrawable(null);
        }
      }

      // Rebuilt on every init so size or position changes reach the next draw.
      dimensions = new Rect(x, y, x + width, y + height);

      if (_textColorPaintText == null) {
        _textColorPaintText = new Paint();
        _textColorPaintText.setTypeface(App.fontBold);
        _textColorPaintText.setTextSize(fontSize);
        _textColorPaintText.setColor(_metadata.getForegroundColor());
        _textColorPaintText.setStyle(Paint.Style.FILL);
        _textColorPaintText.setAntiAlias(true);
      }

      //Make the button to be enabled or disabled
      setEnabled(metadata.isEnabled());
    }

    /**
     * Returns true when the text holds any character from the trouble_chars string resource;
     * onDraw then lifts the baseline by 2 pixels.
     */
    boolean isNeedCorrection(String txt) {
      boolean res = false;
      String troubleString = _context.getString(R.string.trouble_chars);
      for (int i = 0; i < troubleString.length(); i++) {
        if (txt.indexOf(troubleString.charAt(i)) > -1) {
          res = true;
          break;
        }
      }
      return res;
    }

    @Override
    protected void onDraw(Canvas canvas) {
      // Returning here also skips super.onDraw, so a hidden button paints nothing.
      if (!_metadata.isVisible())
        return;

      // The drill-down arrow is drawn by super.onDraw from the drawable set in init; only the
      // background is removed.
      if (_metadata.isRowButton() && !_metadata.isBackgroundImageDefined() && !_metadata.isImageDefined()) {
        setBackgroundDrawable(null);
      }
      else if ((buttonImage != null && isPressed()) || (!this.isEnabled() && ImageButtonBinder.loginButton != null && buttonImage != null)) {
        int ix = 0, iy = 0;

        // Layout 3 stretches the bitmap over the whole box.
        if (_metadata.getBackgroundImageLayout() == 3) {
          canvas.drawBitmap(buttonImage, null, dimensions, null);
        }
        else if (_metadata.getBackgroundImageLayout() == 4) {
          int maxW = _metadata.getWidth();
          int maxH = _metadata.getHeight();
          int imgW = buttonImage.getWidth();
          int imgH = buttonImage.getHeight();

          //TODO Correct algorithm of zooming
          while (imgW < maxW && imgH < maxH) {
            imgW = Math.max(imgW + 1, (int) (imgW * 1.1));
            imgH = Math.max(imgH + 1, (int) (imgH * 1.1));

            if (imgW >= maxW || imgH >= maxH) {
              imgW = (int) (imgW * 0.9);
              imgH = (int) (imgH * 0.9);
              break;
            }
          }

          // Centres the image: a 100-wide box and a 60-wide image give ix = 50 - 30 = 20.
          ix = (dimensions.right - dimensions.left) / 2 - imgW / 2;
          iy = (dimensions.bottom - dimensions.top) / 2 - imgH / 2;
          canvas.drawBitmap(buttonImage, null, new Rect(ix, iy, ix + imgW, iy + imgH), null);
        }
        else {
          ix = (dimensions.right - dimensions.left) / 2 - buttonImage.getWidth() / 2;
          iy = (dimensions.bottom - dimensions.top) / 2 - buttonImage.getHeight() / 2;

          //Draw Image With Zero Stretching
          canvas.drawBitmap(buttonImage, null, new Rect(ix, iy, ix + buttonImage.getWidth(), iy + buttonImage.getHeight()), null);
        }

        // Decoded from resources on every pressed draw and stretched over the whole box above the
        // bitmap.
        Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.pressed_button);
        canvas.drawBitmap(img, null, dimensions, null);

        if (_metadata.getText() != null) {
          String text = _metadata.getText();
          if (HebrewSupporter.shouldReverseStringsInDraw) {
            text = HebrewSupporter.Normalize(text);
          }

          Rect r = new Rect();
          _textColorPaintText.getTextBounds(text, 0, text.length(), r);

          // Centred by default: a 100-wide box and 40-wide text give 30; a right shift of 5 moves
          // it to 25, and a negative result falls back to TEXT_PADDING.
          int dx = dimensions.width() / 2 - r.width() / 2;
          if (_textAlignmentHorizontal == 1) {
            dx = TEXT_PADDING;
          }
          else if (_textAlignmentHorizontal == 4) {
            dx = dimensions.width() - (r.width() + TEXT_PADDING);
          }
          int tRightShift = _metadata.getImageButtonRightTextShift();
          dx -= tRightShift;
          if (dx < 0) {
            dx = TEXT_PADDING;
          }

          Rect rh = new Rect();
          _textColorPaintText.getTextBounds("0", 0, 1, rh);

          // Overwrites the "0" bounds, so only the real text's height reaches dy.
          _textColorPaintText.getTextBounds(text, 0, text.length(), rh);

          int dy = dimensions.height() - (_metadata.getHeight() / 2 - rh.height() / 2);
          if (_textAlignmentVertical == 8) {
            dy = TEXT_PADDING + r.height();
          }
          else if (_textAlignmentVertical == 32) {
            dy = dimensions.height() - (r.height() + TEXT_PADDING);
          }

          // A negative baseline, as when the text is taller than the box, falls back to
          // TEXT_PADDING.
          if (dy < 0) {
            dy = TEXT_PADDING;
          }

          if (isNeedCorrection(text)) {
            dy -= 2;
          }
          // The shadow sits one pixel up and left and is drawn first, so the text covers most of
          // it.
          if (drawShadow) {
            canvas.drawText(text, dimensions.left + dx - 1, dy - 1, _textColorPaintShadow);
          }
          canvas.drawText(text, dimensions.left + dx, dy, _textColorPaintText);
        }
      }
      else {
        // Same image placement as the pressed branch without the overlay; the text below is drawn
        // even when there is no bitmap.
        if (buttonImage != null) {
          int ix = 0, iy = 0;

          if (_metadata.getBackgroundImageLayout() == 3) {
            canvas.drawBitmap(buttonImage, null, dimensions, null);
          }
          else if (_metadata.getBackgroundImageLayout() == 4) {
            int maxW = _metadata.getWidth();
            int maxH = _metadata.getHeight();
            int imgW = buttonImage.getWidth();
            int imgH = buttonImage.getHeight();

            //TODO Correct algorithm of zooming
            while (imgW < maxW && imgH < maxH) {
              imgW = Math.max(imgW + 1, (int) (imgW * 1.1));
              imgH = Math.max(imgH + 1, (int) (imgH * 1.1));

              if (imgW >= maxW || imgH >= maxH) {
                imgW = (int) (imgW * 0.9);
                imgH = (int) (imgH * 0.9);
                break;
              }
            }

            ix = (dimensions.right - dimensions.left) / 2 - imgW / 2;
            iy = (dimensions.bottom - dimensions.top) / 2 - imgH / 2;
            canvas.drawBitmap(buttonImage, null, new Rect(ix, iy, ix + imgW, iy + imgH), null);
          }
          else {
            ix = (dimensions.right - dimensions.left) / 2 - buttonImage.getWidth() / 2;
            iy = (dimensions.bottom - dimensions.top) / 2 - buttonImage.getHeight() / 2;

            //Draw Image With Zero Stretching
            canvas.drawBitmap(buttonImage, null, new Rect(ix, iy, ix + buttonImage.getWidth(), iy + buttonImage.getHeight()), null);
          }
        }

        if (_metadata.getText() != null) {
          String text = _metadata.getText();
          if (HebrewSupporter.shouldReverseStringsInDraw) {
            text = HebrewSupporter.Normalize(text);
          }

          Rect r = new Rect();
          _textColorPaintText.getTextBounds(text, 0, text.length(), r);

          int dx = dimensions.width() / 2 - r.width() / 2;
          if (_textAlignmentHorizontal == 1) {
            dx = TEXT_PADDING;
          }
          else if (_textAlignmentHorizontal == 4) {
            dx = dimensions.width() - (r.width() + TEXT_PADDING);
          }
          int tRightShift = _metadata.getImageButtonRightTextShift();
          dx -= tRightShift;
          if (dx < 0) {
            dx = TEXT_PADDING;
          }

          Rect rh = new Rect();
          _textColorPaintText.getTextBounds("0", 0, 1, rh);
          _textColorPaintText.getTextBounds(text, 0, text.length(), rh);

          // dy is the text baseline. With height 40 and text height 14: 40 - (20 - 7) = 27.
          // Vertical 8 puts the baseline TEXT_PADDING plus the text height below the top, and 32
          // puts it TEXT_PADDING plus the text height above the bottom.
          int dy = dimensions.height() - (_metadata.getHeight() / 2 - rh.height() / 2);
          if (_textAlignmentVertical == 8) {
            dy = TEXT_PADDING + r.height();
          }
          else if (_textAlignmentVertical == 32) {
            dy = dimensions.height() - (r.height() + TEXT_PADDING);
          }

          if (dy < 0) {
            dy = TEXT_PADDING;
          }

          if (isNeedCorrection(text)) {
            dy -= 2;
          }
          if (drawShadow) {
            canvas.drawText(text, dimensions.left + dx - 1, dy - 1, _textColorPaintShadow);
          }
          canvas.drawText(text, dimensions.left + dx, dy, _textColorPaintText);
        }
      }

      // Runs last, so the ImageView's own drawable, here only the drill-down arrow, paints over
      // the custom drawing.
      super.onDraw(canvas);
    }
  }
}
