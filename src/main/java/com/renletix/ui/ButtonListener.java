/*
 * Handles clicks on buttons described by a ControlState and picks one action by testing the
 * metadata in a fixed order: a second button text toggles a two-state button, else a hint opens a
 * help dialog, else a button command is dispatched by its prefix, else a critical click event is
 * raised, else an accordion group is expanded. A disabled button does nothing. Most command
 * payloads are underscore-separated, and several branches take the text after the last underscore
 * as their argument. The static switchApplication either launches another app's launcher activity
 * or, if no activity resolves, offers a store page, and both the MultiSwitch and switch commands
 * go through it.
 */
package com.renletix.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renletix.app.App;
import com.renletix.common.Base64;
import com.renletix.common.HebrewSupporter;
import com.renletix.hbusiness.ActivityBase;
import com.renletix.hbusiness.R;
import com.renletix.log.Logger;
import com.renletix.state.ComponentState;
import com.renletix.state.ControlState;
import com.renletix.state.Event;
import com.renletix.state.Session;
import com.renletix.tools.DesEncrypter;
import com.renletix.ui.custom.TwoStateButtonBinder;
import com.renletix.ui.custom.expandablelist.ExpandableListBinder;
import com.renletix.ui.custom.sidepoppanel.SidePopPanelBinder;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Vector;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Reads the metadata afresh on every click, so changes made to it after construction take effect
 * on the next click.
 */
public class ButtonListener implements Button.OnClickListener
{
	private ControlState _metadata;
	private Context _context;
	public ButtonListener(Context context, ControlState metadata)
	{
		_metadata = metadata;
		_context = context;

		DesEncrypter encrypter;
		SecretKey key;
		try
		{
			key = KeyGenerator.getInstance("DES").generateKey();

			encrypter = new DesEncrypter(key);
			// encrypt
			String encrypted = encrypter.encrypt("Don't tell anybody!");
			// decrypt
			encrypter.decrypt(encrypted);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * The branches exclude each other and are tried in order, so a button with both a second text
	 * and a hint only toggles. After an enabled click the view's pressed state is cleared and a
	 * redraw is posted.
	 */
	public void onClick(View b)
	{
		if (Logger.isDebug)
			System.out.println("ButtonListener.onClick(BI)->" + _metadata.getBackgroundImagePath());
		if (Logger.isDebug)
			System.out.println("ButtonListener.onClick(IM)->" + _metadata.getImagePath());

		if (_metadata.isEnabled())
		{
			// Two-state button: toggle its text
			if ((_metadata.getSecondButtonText() != null) && (_metadata.getSecondButtonText().length() > 0))
			{
				((TwoStateButtonBinder.TwoStateButtonControl) b).switchText();

			}
			// Opens the help text window

			else if ((_metadata.getHint() != null) && (_metadata.getHint().length() > 0))
			{
				// The hint is expected to be Base64 of UTF-8 text. If decoding throws, the
				// exception is ignored and the raw hint is shown unchanged, because text keeps its
				// old value.
				String text = _metadata.getHint();
				// decode hint
				try
				{
					text = new String(Base64.decode(text), "UTF-8");
				}
				catch (Exception ee)
				{
				}

				FrameLayout fl = new FrameLayout(_context);
				TextView tv = new TextView(_context);
				// The text is parsed as HTML, so markup in the hint is rendered rather than shown
				// literally.
				tv.setText(Html.fromHtml(text));

				tv.setTextSize(18);
				tv.setPadding(5, 5, 5, 5);
				try
				{
					// With the flag set, the text is always right-aligned; otherwise the gravity
					// is whatever HebrewSupporter returns for this text.
					if (HebrewSupporter.shouldFixAlignmentInAlert)
						tv.setGravity(Gravity.RIGHT);
					else
						tv.setGravity(HebrewSupporter.getComponentAlignment(Gravity.RIGHT, text));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				fl.addView(tv);

				AlertDialog.Builder alert = new AlertDialog.Builder(_context);
				alert.setView(fl);
				// The dialog cannot be cancelled, so it closes only through the OK button, whose
				// listener adds nothing to the default dismissal.
				alert.setCancelable(false);
				alert.setIcon(android.R.drawable.ic_dialog_alert); 
				alert.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton) {
					} 
				});
				alert.show();
			}
			else if ((_metadata.getButtonCommand() != null) && (_metadata.getButtonCommand().length() > 0))
			{
				// Prefixes are tested with startsWith, and only the link test ignores case. A
				// command that matches no prefix does nothing.
				String txtCommand = _metadata.getButtonCommand();

				// open new url
				if (txtCommand.toLowerCase().startsWith("link"))
				{
					// The token is everything after the last underscore, so "link_a_b" gives "b".
					// With no underscore, lastIndexOf returns -1 and the whole command is used.
					String txtToken = txtCommand.substring(txtCommand.lastIndexOf('_') + 1);
					if (Logger.isDebug)
						System.out.println("txtToken->" + txtToken);
					ActivityBase.getInstance().startWeb(txtToken);
				}
				// open email req
				else if (txtCommand.startsWith("email"))
				{
					txtCommand = txtCommand.substring(txtCommand.lastIndexOf('_') + 1);
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					// EXTRA_EMAIL takes an array of recipients; here it holds the single one
					// parsed from the command, so "email_x" gives "x".
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { txtCommand });
					emailIntent.setType("plain/text");
					ActivityBase.getInstance().startActivity(emailIntent);
				}

				else if (txtCommand.startsWith("MultiSwitch"))
				{
					if (Logger.isDebug)
						System.out.println("ButtonListener.onClick(txtCommand)->" + txtCommand);

					// Expected form is MultiSwitch_header followed by groups of four fields per
					// item: launcher class, display name, message and params. For example, 10
					// parts give the header plus two items. No field may contain an underscore,
					// and parts[1] throws if the command has none.
					String[] parts = txtCommand.split("_");
					int j = 0;

					Vector<SwitchItem> switchItems = new Vector<SwitchItem>();

					String popupHeader = parts[1];
					// The index advances inside the body, by four fields per complete item.
					for (int i = 2; i < parts.length;)
					{
						try
						{
							// When fewer than four parts remain, parts[i + 3] throws and the loop
							// ends, so a partial trailing group is dropped.
							switchItems.add(new SwitchItem(j, parts[i], parts[i + 1], parts[i + 2], parts[i + 3]));
							i += 4;
							j++;
						}
						catch (Exception e)
						{
							e.printStackTrace();
							// incomplete trailing item
							break;
						}

					}

					// no items found
					if (switchItems.size() == 0)
						return;

					// This point is reached only with at least one item. The early return above
					// also skips the pressed-state reset at the end of onClick.
					final Dialog dlg = new Dialog(_context);
					dlg.setTitle(popupHeader);
					dlg.setCancelable(true);

					RadioGroup list;

					list = new RadioGroup(_context);
					int selected = -1;

					for (j = 0; j < switchItems.size(); j++)
					{
						final SwitchItem item = switchItems.elementAt(j);
						Button itemButton = new Button(_context);
						// Row ids are the item positions 0..n-1 within the RadioGroup.
						itemButton.setId(j);
						itemButton.setPadding(0, 0, 0, 0);

						itemButton.setText("   " + item._displayName + "   ");
						itemButton.setTextColor(Color.WHITE);
						itemButton.setBackgroundResource(R.drawable.popup_row);
						itemButton.setTypeface(App.fontBold);
						itemButton.setTextSize(16);
						try
						{
							// In the non-flag case, the alignment comes from a fixed Hebrew string
							// rather than from the item name, so every row gets the same gravity.
							itemButton.setMinimumWidth(410);
							if (HebrewSupporter.shouldFixAlignmentInAlert)
								itemButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
							else
								itemButton.setGravity(Gravity.CENTER_VERTICAL
										| HebrewSupporter.getComponentAlignment(Gravity.RIGHT, "אישור"));
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						list.addView(itemButton);
						// Swaps the row background on touch down and restores it on any other
						// action. Returning false lets the click listener still receive the tap.
						itemButton.setOnTouchListener(new View.OnTouchListener()
						{
							public boolean onTouch(View v, MotionEvent motionEvent)
							{
								if (Logger.isDebug)
									System.out.println("motionEvent->" + motionEvent);
								if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
									v.setBackgroundResource(R.drawable.popup_row_select);
								else
									v.setBackgroundResource(R.drawable.popup_row);
								return false;
							}
						});

						itemButton.setOnClickListener(new Button.OnClickListener()
						{
							public void onClick(View arg0)
							{
								// The params are Base64-encoded here because switchApplication
								// decodes its params argument. The message is passed as is and is
								// decoded there only when the app cannot be launched.
								switchApplication(_context, dlg, item._packageName, item._message,
										Base64.encode(item._params.getBytes()));
							}
						});

					}
					list.setGravity(Gravity.RIGHT);

					// The cancel button sits in a centred layout added as the last child of the
					// group, so it scrolls together with the rows.
					Button cancel = new Button(_context);
					cancel.setWidth(210);
					cancel.setText(R.string.cancel);
					cancel.setOnClickListener(new Button.OnClickListener()
					{
						public void onClick(View arg0)
						{
							dlg.dismiss();
						}
					});

					LinearLayout layout = new LinearLayout(_context);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT, 0);
					layout.setLayoutParams(params);
					layout.setGravity(Gravity.CENTER_HORIZONTAL);
					layout.addView(cancel);

					list.addView(layout);

					if (selected >= 0)
						list.check(selected);
					FrameLayout.LayoutParams listLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
							FrameLayout.LayoutParams.FILL_PARENT);

					// The group is wrapped in a ScrollView so that long item lists stay reachable.
					ScrollView scroll = new ScrollView(_context);
					scroll.addView(list, listLayout);

					LinearLayout content = new LinearLayout(_context);
					content.setOrientation(LinearLayout.VERTICAL);

					content.addView(scroll);

					dlg.setContentView(content);
					dlg.show();
				}

				else if (txtCommand.startsWith("switch"))
				{
					if (Logger.isDebug)
						System.out.println("ButtonListener.onClick(txtCommand)->" + txtCommand);

					// Expects switch_launcher_message_params. Unlike MultiSwitch, params are
					// passed without extra encoding, so they must already be Base64. With fewer
					// than four parts, the indexing throws ArrayIndexOutOfBoundsException.
					String[] parts = txtCommand.split("_");

					if (Logger.isDebug)
						System.out.println("ButtonListener.onClick(cmd1)->" + parts[0]);
					if (Logger.isDebug)
						System.out.println("ButtonListener.onClick(cmd2)->" + parts[1]);
					if (Logger.isDebug)
						System.out.println("ButtonListener.onClick(cmd3)->" + parts[2]);
					if (Logger.isDebug)
						System.out.println("ButtonListener.onClick(cmd4)->" + parts[3]);

					switchApplication(_context, null, parts[1], parts[2], parts[3]);

				}

				else if (txtCommand.startsWith("syncTime"))
				{
					// The target component id follows the last underscore. Its ValueChange carries
					// the current epoch milliseconds in both TX and VLB, with TRG set to true. A
					// Click event for this button is also created before raiseEvents is called
					// once for both.
					txtCommand = txtCommand.substring(txtCommand.lastIndexOf('_') + 1);
					String now = String.valueOf(System.currentTimeMillis());
					ComponentState valueLabelMeta = BindingManager.getStateById(txtCommand);
					Event valueChange = BindingManager.createEvent(valueLabelMeta, "ValueChange", true);
					valueChange.setProperty("TX", now);
					valueChange.setProperty("VLB", now);
					valueChange.setProperty("TRG", "true");

					BindingManager.createEvent(_metadata, "Click", true);
					BindingManager.raiseEvents();
				}

				else if (txtCommand.startsWith("openPopUp_"))
				{
					// The id after the last underscore names a panel. Its state is set visible and
					// its bound view is shown directly, so the panel appears before any events are
					// raised. The cast assumes the state's tag is a PanelBinder.
					String id = txtCommand.substring(txtCommand.lastIndexOf('_') + 1);
					ComponentState component = Session.getInstance().getStateById(id);
					ControlState control = (ControlState) component;
					if (_metadata.isPopUpPanelFade())
						ActivityBase.addFadeAnimationToPopUp(component, false);
					component.setVisible(true);

					ControlBinder panel = (PanelBinder) control.getTag();

					panel._control.setVisibility(View.VISIBLE);
					BindingManager.createEvent(_metadata, "Click", true);
					Session.isShowProgress = false;
					BindingManager.raiseEvents();
				}

				else if (txtCommand.startsWith("closePopUp_"))
				{
					// Mirrors openPopUp, passing true to the fade call and using INVISIBLE, so the
					// hidden panel keeps its layout space.
					String id = txtCommand.substring(txtCommand.lastIndexOf('_') + 1);
					ComponentState component = Session.getInstance().getStateById(id);
					ControlState control = (ControlState) component;
					if (_metadata.isPopUpPanelFade())
						ActivityBase.addFadeAnimationToPopUp(component, true);
					component.setVisible(false);

					ControlBinder panel = (PanelBinder) control.getTag();

					panel._control.setVisibility(View.INVISIBLE);
					BindingManager.createEvent(_metadata, "Click", true);
					Session.isShowProgress = false;
					BindingManager.raiseEvents();
				}

				else if (txtCommand.startsWith("tel"))
				{
					// ACTION_CALL places the call directly rather than opening a dialer. Any
					// exception, such as a missing permission or handler, is swallowed.
					txtCommand = txtCommand.substring(txtCommand.lastIndexOf('_') + 1);
					try
					{
						Intent dial = new Intent(Intent.ACTION_CALL);
						dial.setData(Uri.parse("tel:" + txtCommand));
						_context.startActivity(dial);
					}
					catch (Exception e)
					{
					}
				}

				else if (txtCommand.startsWith("exit"))
				{
					((ActivityBase) _context).exit();
				}
				else if (txtCommand.startsWith("slide"))
				{
					// payload[1] must be numeric; otherwise Integer.parseInt throws
					// NumberFormatException, which this branch does not catch. The state's tag
					// must be a SidePopPanelBinder.
					String[] payload = txtCommand.split("_");
					((SidePopPanelBinder) Session.getInstance().getStateById(Integer.parseInt(payload[1])).getTag())
							.onSlide();
				}
				else if (txtCommand.startsWith("GMAP_ROUTE"))
				{
					try
					{

						// Expects GMAP_ROUTE_srcLat_srcLng_dstLat_dstLng. Splitting gives GMAP and
						// ROUTE at indexes 0 and 1, then the coordinates at 2..5, which become
						// saddr=2,3 and daddr=4,5. Missing parts throw and are caught below.
						String[] payload = txtCommand.split("_");
						if (payload != null)
						{
							StringBuilder builder = new StringBuilder();
							builder.append("http://maps.google.com/maps?");
							builder.append("saddr=");
							builder.append(payload[2]);
							builder.append(",");
							builder.append(payload[3]);
							builder.append("&daddr=");// to
							builder.append(payload[4]);
							builder.append(",");
							builder.append(payload[5]);
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(builder.toString()));
							ActivityBase.getInstance().startActivity(intent);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			else if (_metadata.isCriticalEvent(1))
			{
				// this is needed in case focus is in one of the EditText's
				InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(b.getWindowToken(), 0);

				// Only this branch and a few command branches raise events immediately on click.
				BindingManager.createEvent(_metadata, "Click", true);
				BindingManager.raiseEvents();
			}

			else if (_metadata.getAccordionHeaderButtonIndex() > -1)
			{
				if (Logger.isDebug)
					System.out.println("getAccordionHeaderButtonIndex->" + _metadata.getAccordionHeaderButtonIndex());
				// The list instance is static, so this expands a group in the current list. When
				// there is none, the click does nothing.
				if (ExpandableListBinder.instance != null)
				{
					ExpandableListBinder.instance.expandGroupIndex(_metadata.getAccordionHeaderButtonIndex());
				}
			}
			b.setPressed(false);
			b.postInvalidate();
		}
	}

	/**
	 * Asks the package manager for activities that match the intent with MATCH_DEFAULT_ONLY, and
	 * returns true when at least one does. switchApplication uses the result to choose between
	 * launching and the install prompt.
	 */
	static public boolean isCallable(Context context, Intent intent)
	{
		/* Get the packageManager */

		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * launcherClassName must be a full class name containing ".ActivityLauncher", and the package is
	 * the part before it: "a.b.ActivityLauncher" gives "a.b". Without it, substring throws before
	 * the try.
	 */
	public static void switchApplication(Context context, final Dialog dlg, String launcherClassName, String message,
			String params)
	{
		int launcherIndex = launcherClassName.indexOf(".ActivityLauncher");
		final String packageName = launcherClassName.substring(0, launcherIndex);

		try
		{
			// The first intent carries the sessionId, balancerId and appID extras. For package
			// names that lack "hmarket", it is replaced by a bare intent, so only those packages
			// receive the extras.
			Intent intent = new Intent(android.content.Intent.ACTION_MAIN);
			intent.putExtra("sessionId", params);
			// params decodes to UTF-8 fields joined by '#'. The balancer is the part of the last
			// field before its first ';', so decoded "a#b#7;x" gives "7". A decode failure goes to
			// the outer catch, and nothing is launched or shown.
			String[] paramsArr = new String(Base64.decode(params), "UTF-8").split("#");
			String balancer = paramsArr[paramsArr.length - 1];
			if (Logger.isDebug)
				System.out.println("switchApplication==>balancerId = " + balancer);
			intent.putExtra("balancerId", balancer.split(";")[0]);
			intent.putExtra("appID", "businessApp");
			if (!packageName.contains("hmarket"))
				intent = new Intent(android.content.Intent.ACTION_MAIN);

			intent.setComponent(new ComponentName(packageName, launcherClassName));
			// Component and category are set after the possible replacement, so both intent
			// variants get them.
			intent.addCategory(Intent.CATEGORY_LAUNCHER);

			if (isCallable(context, intent))
			{
				ActivityBase.getInstance().startActivity(intent);
				// After a successful launch, this app exits without logging out.
				ActivityBase.getInstance().exitWithoutLogOut();
			}
			else
			{
				FrameLayout fl = new FrameLayout(context);
				TextView tv = new TextView(context);
				// decode message
				try
				{
					// Only UnsupportedEncodingException is caught here. Any other exception from
					// decoding reaches the outer catch, and no dialog appears.
					tv.setText(Html.fromHtml(new String(Base64.decode(message), "UTF-8")));
				}
				catch (UnsupportedEncodingException eee)
				{
					eee.printStackTrace();
				}

				tv.setTextSize(18);
				tv.setPadding(5, 5, 5, 5);
				try
				{
					if (HebrewSupporter.shouldFixAlignmentInAlert)
						tv.setGravity(Gravity.RIGHT);
					else
						tv.setGravity(HebrewSupporter.getComponentAlignment(Gravity.RIGHT, tv.getText().toString()));
				}
				catch (Exception eee)
				{
					eee.printStackTrace();
				}

				fl.addView(tv);

				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setView(fl);
				alert.setCancelable(false);
				alert.setIcon(android.R.drawable.ic_dialog_alert);

				// OK opens a market details URI for the derived package name.
				alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						try
						{
							ActivityBase.getInstance().startWeb("market://details?id=" + packageName);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});

				// Cancel dismisses the caller's switch dialog when one was given; the switch
				// command passes null.
				alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						if (dlg != null)
							dlg.dismiss();
					}
				});
				alert.show();

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * One MultiSwitch choice, built from four consecutive command fields plus its position.
	 * onClick reads its fields directly.
	 */
	static class SwitchItem
	{

		protected int _index = -1;
		public String _packageName = null;
		public String _displayName = null;
		public String _message = null;
		public String _params = null;

		public SwitchItem(int index, String packageName, String displayName, String message, String params)
		{
			_index = index;
			_packageName = packageName;
			_displayName = displayName;
			_message = message;
			_params = params;
			if (Logger.isDebug)
				System.out.println("SwitchItem==>_index=" + _index + " _packageName=" + _packageName + " _displayName="
						+ _displayName + " _message=" + _message + " _params:" + _params);
		}

		public int getIndex()
		{
			return _index;
		}

		public String toString()
		{
			// Joins the four text fields with ';' and leaves the index out.
			return _packageName + ';' + _displayName + ';' + _message + ';' + _params;
		}
	}

}
