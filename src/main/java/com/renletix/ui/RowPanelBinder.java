/*
 * Binds a row container that draws its own background and turns a tap on the row into the row
 * button's action. RowPanelControl chooses its background from the row type (top, middle, bottom,
 * single, or the state's own image) and swaps to a selector drawable on touch down. On touch up it
 * either leaves the touch to a clickable child or calls clearFocus. clearFocus shows the button's
 * hint in a dialog or raises the button's Click event, then restores the stored background.
 * RowPanelBinder sizes the panel and its children, and links the control back to itself only when
 * a visible row button exists.
 */
package com.renletix.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renletix.cache.ResourceCache;
import com.renletix.common.Base64;
import com.renletix.common.HebrewSupporter;
import com.renletix.hbusiness.R;
import com.renletix.log.Logger;
import com.renletix.state.ControlState;
import com.renletix.state.PropertyChangedEvent;

import java.util.Enumeration;

public class RowPanelBinder extends ContainerBinder {

	/**
	 * Row position codes compared with getIdeoRowType(). UNDEFINED uses the state's background
	 * image; the other codes use bundled drawables.
	 */
	private static final int UNDEFINED = 0;
	private static final int TOP = 1;
	private static final int MIDDLE = 2;
	private static final int BOTTOM = 3;
	private static final int ONLY_ONE_ROW = 4;

	/**
	 * Bitmaps shared by all row panels. Each is decoded from resources on first use and reused
	 * afterwards.
	 */
	public static Bitmap imgTOP = null;
	public static Bitmap imgMIDDLE = null;

	public static Bitmap imgBOTTOM = null;
	public static Bitmap imgONE_ROW = null;

	public static class RowPanelControl extends AbsoluteLayout {

		/**
		 * Set on every intercepted touch. clearFocus acts on the row button only while this is
		 * true, then resets it.
		 */
		boolean isSelected = false;
		ControlState _metadata;
		RowPanelBinder _rpb = null;

		public RowPanelControl(Context context, ControlState metadata) {
			super(context);
			_metadata = metadata;

			// In the UNDEFINED case the bitmap is only stored in currentDrawable, not applied
			// here; it becomes the background when clearFocus restores it.
			switch (metadata.getIdeoRowType()) {
			case UNDEFINED:
				if (metadata.isBackgroundImageDefined()) {
					currentDrawable = ResourceCache.get(metadata.getBackgroundImagePath());
					
					if (currentDrawable == null) {
						currentDrawable = metadata.getBackgroundImage();	
						if (currentDrawable != null) {	
							ResourceCache.put(metadata.getBackgroundImagePath(), currentDrawable);	
						}	
					}
				}
				break;
			case TOP:
				if (imgTOP == null) {
					imgTOP = BitmapFactory.decodeResource(getResources(), R.drawable.top_row);
				}

				currentDrawable = imgTOP;
				setBackgroundDrawable(new BitmapDrawable(currentDrawable));
				break;
			case MIDDLE:
				if (imgMIDDLE == null) {
					imgMIDDLE = BitmapFactory.decodeResource(getResources(), R.drawable.mid_row);
				}

				currentDrawable = imgMIDDLE;
				setBackgroundDrawable(new BitmapDrawable(currentDrawable));
				break;
			case BOTTOM:
				if (imgBOTTOM == null) {
					imgBOTTOM = BitmapFactory.decodeResource(getResources(), R.drawable.bot_row);
				}

				currentDrawable = imgBOTTOM;
				setBackgroundDrawable(new BitmapDrawable(currentDrawable));
				break;
			case ONLY_ONE_ROW:
				if (imgONE_ROW == null) {
					imgONE_ROW = BitmapFactory.decodeResource(getResources(), R.drawable.only_one_row);
				}

				currentDrawable = imgONE_ROW;
				setBackgroundDrawable(new BitmapDrawable(currentDrawable));
				break;
			}

			// Draw line separator per row if requested
			if (!metadata.getRowSeparatorColor().equalsIgnoreCase("nan")) {
				// For a row of height 40 with separator width 2, the line spans the full width at
				// y 38 and fills the last 2 pixels of the row.
				View v = new View(context);
				v.setBackgroundColor(Color.parseColor(metadata.getRowSeparatorColor()));

				int w = metadata.getWidth();
				int h = metadata.getHeight();
				int l = metadata.getLeft();
				int t = metadata.getTop();
				int dh = metadata.getRowSeparatorWidth();

				// Make sure not overlap otherwise then
				// onInterceptTouchEvent will not fired
				this.addView(v, new AbsoluteLayout.LayoutParams(w, dh, 0, h - dh));
			}

		}

		/**
		 * Background to restore after selection ends; it stays null when no image applies.
		 */
		public Bitmap currentDrawable; 
		
		public void setParent(RowPanelBinder rpb) {
			_rpb = rpb;
		}

		public RowPanelBinder getPanelBinder() {
			return _rpb;
		}

		/**
		 * True when the event point lies inside v's bounds, edges included.
		 */
		private boolean checkTouch(View v, MotionEvent motionEvent) {
			// check the [X,Y] if belongs to this view:
			int top = v.getTop();
			int left = v.getLeft();

			// Child bounds and event coordinates share this layout's space. A child with left 10
			// and width 50 accepts x from 10 to 60 inclusive.
			if (top > motionEvent.getY() || left > motionEvent.getX()) {
				return false;
			}

			if ((v.getTop() + v.getHeight()) < (motionEvent.getY())) {
				return false;
			}

			if ((v.getLeft() + v.getWidth()) < (motionEvent.getX())) {
				return false;
			}

			return true;
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
			if (Logger.isDebug)
				System.out.println("RowPanel.onInterceptTouchEvent(RowType)->" + motionEvent);

			// Every action, moves included, marks the row selected; only DOWN and UP change
			// anything else.
			isSelected = true;

			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				// MIDDLE and UNDEFINED go to the default case. It shows the generic selector only
				// when the row has a visible button; otherwise the background is left unchanged.
				switch (_metadata.getIdeoRowType()) {
				case TOP:
					setBackgroundResource(R.drawable.top_list_selector);
					break;
				case BOTTOM:
					setBackgroundResource(R.drawable.bot_list_selector);
					break;
				case ONLY_ONE_ROW:
					setBackgroundResource(R.drawable.one_list_selector);
					break;

				default:
					if (_rpb != null && _rpb.button != null) {
						if (_rpb.button.getMetadata().isVisible()) {
							setBackgroundResource(R.drawable.list_selector);
							break;
						}
					}

				}
			} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
				// check the [X,Y] if belongs to a clickable child

				Enumeration cps = _metadata.getControls().elements();
				ControlState cs;
				while (cps.hasMoreElements()) {
					cs = (ControlState) cps.nextElement();

					if (cs.getTag() != null) {
						if (cs.getTag() instanceof IClickListener) { // do not
																		// trigger actions
																		// on
																		// <PN>,
																		// <TP>...
							if (!cs.isRowButton() && checkTouch(((IClickListener) cs.getTag()).getControl(), motionEvent)) {

								if (Logger.isDebug) {
									System.out.println("onInterceptTouchEvent()->" + cs);
								}

								return false; // determine that touch belongs to
												// cs child

							}
						}
					}
				}

				// A release that is not on such a child counts as a tap on the row itself.
				clearFocus(false);
			}

			return super.onInterceptTouchEvent(motionEvent);
		}

		/**
		 * Passing isscrolled as true skips all button handling and only restores the background,
		 * so a scroll never fires the row action.
		 */
		public void clearFocus(boolean isscrolled) {
			try {
				if (Logger.isDebug)
					System.out.println("clearFocus()->" + isscrolled);

				if (!isscrolled && isSelected) {

					if (_rpb != null) {
						if (_rpb.button != null) {
							if (_rpb.button.getMetadata().isVisible()) {
								if (Logger.isDebug)
									System.out.println("clearFocus(2)->");

								if (_rpb.button.getMetadata().getHint() != null
										&& _rpb.button.getMetadata().getHint().length() > 0) {

									// The hint is decoded as Base64 UTF-8 text and shown unchanged
									// if decoding fails. It is rendered as HTML in a
									// non-cancelable dialog whose OK button only closes it.
									String text = _rpb.button.getMetadata().getHint();

									try {
										text = new String(Base64.decode(text), "UTF-8");
									} catch (Exception e) {
									}

									FrameLayout fl = new FrameLayout(getContext());

									TextView tv = new TextView(getContext());

									tv.setText(Html.fromHtml(text));

									tv.setTextSize(18);
									tv.setPadding(5, 5, 5, 5);
									try {

										// Right gravity is forced when alignment fixing for alerts
										// is on; otherwise HebrewSupporter chooses the gravity
										// from the text.
										if (HebrewSupporter.shouldFixAlignmentInAlert) {
											tv.setGravity(Gravity.RIGHT);
										} else {
											tv.setGravity(HebrewSupporter.getComponentAlignment(Gravity.RIGHT, text));
										}
									} catch (Exception ex) {
										ex.printStackTrace();
									}
									fl.addView(tv);

									AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

									alert.setView(fl);
									alert.setCancelable(false);
									alert.setIcon(android.R.drawable.ic_dialog_alert);
									alert.setNegativeButton(R.string.ok, new AlertDialog.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
										}
									});
									alert.show();

								} else {
									if (Logger.isDebug)
										System.out.println("clearFocus(3)->");

									// With no hint, the row button's Click event is created and
									// raised at once.
									BindingManager.createEvent(_rpb.button.getMetadata(), "Click", true);
									BindingManager.raiseEvents();

									setBackgroundDrawable(new BitmapDrawable(currentDrawable));
									isSelected = false;
								}
							}

						}
					}

				}

				if (Logger.isDebug)
					System.out.println("clearFocus(4)->");

				// Every path that does not throw reaches this line, so the stored background
				// replaces any selector, including after the hint dialog is shown.
				setBackgroundDrawable(new BitmapDrawable(currentDrawable));
				
				if (Logger.isDebug)
					System.out.println("clearFocus(5)->");

				isSelected = false;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The panel's row button as returned by getButton(), or null; RowPanelControl reads it through
	 * _rpb.
	 */
	ControlBinder button = null;

	public RowPanelBinder(Handler handler, Context context, ControlState metadata) {
		super(handler, new RowPanelControl(context, metadata), metadata);

		int lw = metadata.getWidth();
		int lh = metadata.getHeight();

		int left = metadata.getLeft();
		int top = metadata.getTop();

		getControl().setLayoutParams(new AbsoluteLayout.LayoutParams(lw, lh, left, top));

		button = getButton();

		// Mark inner control if think it was pressed
		if (button != null && button.getMetadata().isVisible()) {
			RowPanelControl control = (RowPanelControl) getControl();
			control.setParent(this);
		}

	}

	@Override
	public void clearFocus(boolean isscrolled) {
		// Delegates to the row control; any other view type ignores the call.
		if (_control != null) {
			if (_control instanceof RowPanelControl) {
				RowPanelControl control = (RowPanelControl) _control;
				control.clearFocus(isscrolled);
			}
		}

	}

	@Override
	protected void addControl(ControlState metadata) {
		super.addControl(metadata);
		int lw = metadata.getWidth();
		int lh = metadata.getHeight();

		int left = metadata.getLeft();
		int top = metadata.getTop();

		// Each child is placed 3 pixels below its declared top, so a child at top 10 lands at y
		// 13. The cast requires the state's tag to hold a ControlBinder after super.addControl.
		View control = ((ControlBinder) metadata.getTag()).getControl();
		control.setLayoutParams(new AbsoluteLayout.LayoutParams(lw, lh, left, top + 3));
	}

	@Override
	public void handlePropertyChanged(PropertyChangedEvent e) {
		super.handlePropertyChanged(e);
	}
}
