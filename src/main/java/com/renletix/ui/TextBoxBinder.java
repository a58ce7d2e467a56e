/*
 * Binds one control state's text-box metadata to a MyEditText and keeps the two in step. The
 * constructor calls initTextBox, which reads length limits, allowed characters and messages, picks
 * a key listener by the box type number, and sets hint, font, text, background, gravity and
 * absolute position. Edits flow back through a TextWatcher that writes the text into the "VLB"
 * attribute and creates a "ValueChange" event; losing focus may raise events and show a
 * minimum-length dialog. Property changes from the metadata are posted to the handler and either
 * redraw the text through rerefresh or rerun initTextBox. Panel commands let one box clear another
 * on focus, or push a computed result into another box, with canCalculate keeping the target from
 * recalculating in turn.
 */
package com.renletix.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renletix.app.App;
import com.renletix.common.Base64;
import com.renletix.common.Font;
import com.renletix.common.HebrewSupporter;
import com.renletix.hbusiness.ActivityBase;
import com.renletix.hbusiness.R;
import com.renletix.log.Logger;
import com.renletix.mathparser.Node;
import com.renletix.mathparser.Parser;
import com.renletix.state.ComponentState;
import com.renletix.state.ControlState;
import com.renletix.state.Event;
import com.renletix.state.PropertyChangedEvent;
import com.renletix.state.Session;
import com.renletix.ui.custom.MyEditText;

public class TextBoxBinder extends ControlBinder
{
	/**
	 * Allowed set for type 6 boxes; it is copied into acceptedCharacters for that box.
	 */
	private static String NO_HEBREW_CHARACTERS		= "qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM1234567890. ";
	/**
	 * Accepted keys for types 7 and 13; their filters then limit where '.' and '-' may appear.
	 */
	private static String NUMBERS_CHARACTERS 		= ".-1234567890";
	/**
	 * Accepted keys for type 1, and the starting digits of the sets built for types 9 and 10.
	 */
	private static String DIGITS_CHARACTERS			= "1234567890";
	/**
	 * Appended to the sets of types 9 and 10.
	 */
	private static String NEYAR_ENG 				= "qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM";
	private static String NEYAR_HEB 				= "'קראטוןםפףךלחיעכגדשזסבהנמצתץ";
	private static String NEYAR_SYMBOLS 			= "*/\\()&^%$\"'";
	/**
	 * Types 6, 9 and 10 replace it during initTextBox, and their listeners read it on every call.
	 * Each box keeps its own set.
	 */
	private StringBuffer acceptedCharacters = new StringBuffer("*/\\()&^%$\"''קראטוןםפףךלחיעכגדשזסבהנמצתץqwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM1234567890.- ");

	private Font font;

	/**
	 * Replaced in initTextBox by the Base64-decoded UTF-8 string from the metadata, or by null
	 * when the metadata has none; the type 21 listener is installed only when it is not null.
	 */
	private String validCharacters = "qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM1234567890. ";
	/**
	 * A value of 0 or less sets no cap; it drives the LengthFilter and the per-type length checks.
	 */
	private int maxLengthValidation;
	/**
	 * Checked only when the box loses focus, against the length of the text at that moment.
	 */
	private int minLengthValidation;
	/**
	 * Taken from the metadata; when that is empty and a minimum is set, initTextBox builds it from
	 * two string resources around the number.
	 */
	private String minLengthMessage;
	private String fieldName;
	/**
	 * Set by the TextWatcher on every edit; the focus-loss path reads it and clears it after
	 * raising the event.
	 */
	private boolean isValueChanged = false;
	/**
	 * Lets the anonymous focus listener store this binder in App.currentTBBinder.
	 */
	TextBoxBinder _this = null;

	/** indicates if we can run Calculate command again**/
	private boolean canCalculate = true;

	/**
	 * Wraps a new MyEditText, sets it up through initTextBox, then attaches the focus and text
	 * listeners; any exception is printed, which leaves the listeners that come after the failing
	 * step unattached.
	 */
	@SuppressWarnings("deprecation")
	public TextBoxBinder(final Handler handler, Context context, ControlState metadata)
	{
		super(handler, new MyEditText(context), metadata);

		try {
			_this = this;
			_metadata = metadata;
			fieldName = _metadata.getTextBoxFieldName().trim();

			final EditText view = (EditText)getControl();

			// Runs before the TextWatcher is added, so the initial setText in initTextBox creates
			// no ValueChange event.
			initTextBox();

			view.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				// Holds only the view passed to the most recent focus change.
				private EditText focusedView;

				@Override
				public void onFocusChange(View view, boolean hasFocus)
				{
					focusedView = (EditText)view;

					if (Logger.isDebug)  System.out.println("onFocusChange:::::::hasFocus==>" + hasFocus + " hint-" + focusedView.getHint() + "||||| text-" + focusedView.getText() + "|||||||| minLengthValidation-" + minLengthValidation + "|||||| minLengthMessage-" + minLengthMessage);
					// Focus lost: tidy a lone zero, raise pending events, and check the minimum
					// length.
					if (!hasFocus)
					{
						try {
							boolean shouldPopUp = false;

							// In a type 13 box a bare "0" is cleared; this setText runs the
							// TextWatcher, which can store the empty value in VLB before the event
							// check below reads it.
							if(_metadata.getTextBoxType() == 13){
								if(focusedView.getText().toString().equals("0")){
									if (minLengthMessage.length() > 0)
										shouldPopUp = true;
									focusedView.setText("");
								}
							}

							// Only here is BindingManager.raiseEvents called; the TextWatcher only
							// creates events. The flag is cleared first so the next focus loss
							// does not raise the same change again.
							if (_metadata.isCriticalEvent(8) && isValueChanged){
								isValueChanged = false;
								Event ev= BindingManager.createEvent(_metadata, "ValueChange", true);
								ev.setProperty("TX", _metadata.getAttribute("VLB"));
								BindingManager.raiseEvents();
							}

							String currentEditTextValue = focusedView.getText().toString();

							// The dialog needs non-empty text and a message, plus either the
							// forced flag or text shorter than the minimum. Example: with minimum
							// 5, "abc" has length 3 < 5, so the dialog shows.
							if ((currentEditTextValue != null) && (currentEditTextValue.length() > 0) && (minLengthMessage.length() > 0)
									&& (shouldPopUp || ((minLengthValidation > 0) && (currentEditTextValue.length() < minLengthValidation))))
							{
								FrameLayout fl = new FrameLayout(getControl().getContext());
								TextView tv = new TextView(getControl().getContext());
								tv.setText(minLengthMessage);
								tv.setTextSize(18);
								tv.setPadding(5, 5, 5, 5);
								try {
									// Aligns the message by its own content; if alignment throws,
									// the TextView keeps its default gravity.
									tv.setGravity(HebrewSupporter.getComponentAlignment(Gravity.RIGHT, minLengthMessage));
								}
								catch (Exception e) {
									e.printStackTrace();
								}
								
								fl.addView(tv);
								final AlertDialog.Builder alert = new AlertDialog.Builder(getControl().getContext());
								alert.setView(fl);
								// The OK button has no listener, so pressing it only closes the
								// dialog.
								alert.setPositiveButton(R.string.ok, null);
								alert.show();
							}
						}catch(Exception e){
							//forcefully ignored
						}
						// Runs even when the block above failed, because that catch swallows every
						// exception.
						App.currentTBBinder = null;
					}
					else
					{
						// Focus gained: this binder becomes the app-wide current text box.
						App.currentTBBinder = _this;
						String txtCommand = _metadata.getPanelCommand();

						if (Logger.isDebug)  System.out.println(txtCommand);
						// A disabled box, or one with a "DISABLE..." command, may still take
						// focus, so the soft keyboard is hidden here.
						if (!_metadata.isEnabled() || txtCommand.startsWith("DISABLE"))
						{
							try {
								 InputMethodManager imm = (InputMethodManager)focusedView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							     imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}

						if (_metadata.getPanelCommand().startsWith("clear"))
						{
							if (Logger.isDebug)  Log.w("Sergo: ", "textBoxMetaMeta 1");

							// The clear step runs only when "OnEnter" appears after the first
							// character of the command.
							if (_metadata.getPanelCommand().indexOf("OnEnter") > 0)
							{
								if (Logger.isDebug)  Log.w("Sergo: ", "textBoxMetaMeta 2");

								try
								{
									// Here we have a call 'clear_TxtB_366_0'
									// After splitting we get 'clear' 'TxtB' '366' '0'. where '366' is the control's ID which is to be cleared.
									if (Logger.isDebug)  Log.w("Sergo: ", "textBoxMetaMeta Command: " + _metadata.getPanelCommand());

									String[] commandParts = _metadata.getPanelCommand().split("_");

									if (Logger.isDebug)  Log.w("Sergo: ", "textBoxMetaMeta bindId: " + commandParts[2]);

									// A command with too few parts, or a non-numeric id, throws
									// and is caught below; the target's tag must be a
									// TextBoxBinder.
									ComponentState textBoxMeta = BindingManager.getStateById(Integer.parseInt(commandParts[2]));

									if (textBoxMeta != null)
										((TextBoxBinder)textBoxMeta.getTag()).clearTextBox();
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}
					}
				}
		    });
			// Keeps VLB equal to the visible text and creates a ValueChange event for each edit
			// that differs from it.
			view.addTextChangedListener(new TextWatcher() {

		        @Override
		        public void afterTextChanged(Editable s) {
		        	isValueChanged = false;
			    	String currentEditTextValue = s.toString();
					String currentKnownValue = _metadata.getAttribute("VLB");
					
		    		// An edit that leaves the text equal to VLB is not a change, so no event is
		    		// created.
		    		if (!currentEditTextValue.equals(currentKnownValue))
		    		{
		    			isValueChanged = true;
		    		}
		    		else {
		    			isValueChanged = false;
		    		}

		    		// While the metadata is suspended (as clearTextBox and setResult do around
		    		// their own VLB writes) the watcher writes nothing back; it also suspends
		    		// around its own write.
		    		if (!_metadata.isSuspended() && isValueChanged)
		    		{
			    		_metadata.setSuspended(true);
	    				_metadata.setAttribute("VLB", currentEditTextValue);
			    		_metadata.setSuspended(false);

			    		Event ev = BindingManager.createEvent(_metadata, "ValueChange", true);
				        ev.setProperty("TX", _metadata.getAttribute("VLB"));
				    }
		        }

		        @Override
		        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		        }

		        @Override
		        public void onTextChanged(CharSequence s, int start, int before, int count) {
		            // Commands starting with "Calc" recompute on each keystroke unless
		            // canCalculate was set false by a box pushing a result into this one.
		            if (_metadata.getPanelCommand().startsWith("Calc") && canCalculate)
		            {
		            	if (Logger.isDebug)  Log.w("Sergo: ", "Calc textBoxMetaMeta 1");
		            	calculateValue(s.toString());
		            }
		        }
		    });
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Applies all metadata to the view. It runs from the constructor and again for IMSERVEREVENT_
	 * values, so every step must be safe to repeat. Any exception stops the remaining setup.
	 */
	@SuppressWarnings("deprecation")
	private void initTextBox(){
		if (Logger.isDebug)  Log.w("Sergo: ", "TextBoxBinder---> initTextBox");
		try
		{
			EditText view = (EditText)getControl();

			view.setSingleLine();
			view.setEnabled(!_metadata.isReadOnly());
			// This hint is temporary; the hint from getHint is set at the end of this method.
			view.setHint(_metadata.getAttribute("IMHINT", ""));
			view.setHintTextColor(Color.BLACK);
			view.setEllipsize(TextUtils.TruncateAt.END);

			//Set validation parameters
			minLengthValidation = _metadata.getTextBoxMinLength();
			maxLengthValidation = _metadata.getTextBoxMaxLength();
			validCharacters = _metadata.getTextBoxValidCharsArray();
			if(validCharacters != null)
				validCharacters = new String(Base64.decode(validCharacters), "UTF-8");
			minLengthMessage = _metadata.getTextBoxErrorMessage();
			// Default message example: with minimum 4 it reads first part, " 4 ", then second
			// part.
			if (((minLengthMessage == null) || (minLengthMessage.equals(""))) && (minLengthValidation > 0))
			{
				minLengthMessage = getControl().getContext().getText(R.string.min_validation_first_part).toString();
				minLengthMessage += " " + minLengthValidation + " ";
				minLengthMessage += getControl().getContext().getText(R.string.min_validation_second_part).toString();
			}

			String txtCommand = _metadata.getPanelCommand();
			if (Logger.isDebug)  System.out.println("the Command is:" + txtCommand);

			// A disabled box also loses clickability and both kinds of focusability.
			if (!_metadata.isEnabled() || txtCommand.startsWith("DISABLE"))
			{
				view.setEnabled(false);

				view.setClickable(false);
				view.setFocusable(false);
				view.setFocusableInTouchMode(false);
			}
			// A read-only box gets no listeners, filters or input type, and was already disabled
			// at the top of this method.
			if (_metadata.isReadOnly()){
				view.setFocusable(false);
			}
			else {
				if (maxLengthValidation > 0)
				{
					InputFilter[] filters = new InputFilter[1];
					filters[0] = new InputFilter.LengthFilter(maxLengthValidation);
					 view.setFilters(filters);
				}


				// The IME action comes from the metadata; the listener below handles it.
				view.setImeOptions(_metadata.getTextBoxAction());
				view.setOnEditorActionListener(new TextView.OnEditorActionListener()
				{
					@Override
					public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
					{
						boolean resultKeyEventPerformed = false;
						// An id of -1 means no next control: focus is cleared, the keyboard
						// hidden, and the action is consumed.
						if (_metadata.getNextFocusableId() != -1)
						{
							ComponentState nextFocusableComponentState = Session.getInstance().getStateByTabIndex(null, _metadata.getNextFocusableId());
							// A target whose state text starts with "<B " is clicked through its
							// IClickListener tag instead of taking focus.
							if ((nextFocusableComponentState != null) && (nextFocusableComponentState.toString().startsWith("<B ")))
							{
								textView.clearFocus();

								((IClickListener)nextFocusableComponentState.getTag()).onClick();
								InputMethodManager imm = (InputMethodManager)textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);

								resultKeyEventPerformed = true;
							}
							else if ((nextFocusableComponentState != null) && (nextFocusableComponentState.getTag() != null) && (nextFocusableComponentState.isEnabled()))
							{
								ControlBinder binder = (ControlBinder)nextFocusableComponentState.getTag();
								final View nextView = binder.getControl();
								if (nextView != null)
								{
									textView.clearFocus();
									nextView.requestFocus();
									nextView.performClick();
									InputMethodManager imm = (InputMethodManager)nextView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.showSoftInput(nextView, 0);
								}
							}
						}
						else
						{
							textView.clearFocus();
							InputMethodManager imm = (InputMethodManager)textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
							resultKeyEventPerformed = true;
						}

						return resultKeyEventPerformed;
					}
				});


				// Type 21: free text limited to the decoded validCharacters.
				if ((_metadata.getTextBoxType() == 21) && (validCharacters != null))
				{
					view.setKeyListener(new NumberKeyListener(){
						@Override
						public int getInputType()
						{
							return InputType.TYPE_CLASS_TEXT | getPasswordInputType();
						}

						@Override
						protected char[] getAcceptedChars(){
							return validCharacters.toCharArray();
						}

						@SuppressWarnings("unused")
						@Override
						public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
							try
							{
								// Only the last character of source is checked; an empty source
								// throws here, the catch swallows it, and source is returned
								// unchanged.
								char ch = (source.toString().toCharArray())[source.toString().length()-1];

								// A maxLengthValidation of 0 or less sets no cap.
								if (maxLengthValidation > 0 && dest.toString().length() >= maxLengthValidation)
									source = "";
								else if (validCharacters.indexOf(ch) < 0)
								{
									// A rejected character resets the text to dest and restores
									// the caret before dropping the input.
									int selection = view.getSelectionEnd();
									view.setText(dest);
									view.setSelection(selection);
									source = "";
								}
							}
							catch(Exception e)
							{
							}

							return source;
						}
					});
				}
				else if (_metadata.getTextBoxType() == 1)
				{
					// Type 1: digits only, with a numeric keyboard.
					view.setKeyListener(new NumberKeyListener(){
						@Override
						public int getInputType(){
							return InputType.TYPE_CLASS_NUMBER | (_metadata.isPassword() ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_NULL);
						}

						@Override
						protected char[] getAcceptedChars(){
							return DIGITS_CHARACTERS.toCharArray();
						}

						@SuppressWarnings("unused")
						@Override
						public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
							try
							{
								if (maxLengthValidation > 0 && dest.toString().length() >= maxLengthValidation)
									source = "";
								else if (DIGITS_CHARACTERS.indexOf(source.toString()) < 0)
									source = "";
							}
							catch (Exception e)
							{
							}

							return source;
						}
					});
				}
				else if (_metadata.getTextBoxType() == 7)
				{
					// Type 7: signed number with up to two decimals.
					view.setKeyListener(new NumberKeyListener(){
						@Override
						public int getInputType(){
							return InputType.TYPE_CLASS_PHONE;
						}

						@Override
						protected char[] getAcceptedChars(){
							return NUMBERS_CHARACTERS.toCharArray();
						}

						@SuppressWarnings("unused")
						@Override
						public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
							try
							{
								int idxDot = ((dest.toString()).indexOf("."));
								int idxMinus = ((dest.toString()).indexOf("-"));
								int idxMinusLast= ((dest.toString()).lastIndexOf("-"));

								if (NUMBERS_CHARACTERS.indexOf(source.toString()) < 0)
									source = "";
								else if (source.equals("-") && ((idxMinus>-1) || (dest.toString().length() >0 && dstart > 0)))//'-' only accepted once, at the beginning
									source = "";
								else if (source.equals(".") && (dest.toString().length() == 0))//first char in the text can't be dot
									source = "";
								else if (!source.equals(".") && (idxDot< 0) && (maxLengthValidation > 0) && (dest.toString().length() > maxLengthValidation-4))//limit the length of the integer part
									source = "";
								else if(source.equals(".") && (idxDot > 0 ))//the dot can't be twice
									source = "";
								else if ((idxDot > 0) && (((dest.toString().length()) - 2) > idxDot))//more than 2 digits after dot
									source = "";

							}
							catch (Exception e)
							{
							}

							return source;
						}
					});
				}
				else if (_metadata.getTextBoxType() == 6)
				{
					// Replaces this box's set; see acceptedCharacters.
					acceptedCharacters = new StringBuffer(NO_HEBREW_CHARACTERS);

					view.setKeyListener(new NumberKeyListener(){
						@Override
						public int getInputType(){
							return InputType.TYPE_CLASS_TEXT | getPasswordInputType();
						}

						@Override
						protected char[] getAcceptedChars(){
							return acceptedCharacters.toString().toCharArray();
						}

						@SuppressWarnings("unused")
						@Override
						public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
							try
							{
								char ch = (source.toString().toCharArray())[source.toString().length()-1];

								if (maxLengthValidation > 0 && dest.toString().length() >= maxLengthValidation)
									source = "";
								else if (acceptedCharacters.toString().indexOf(ch) < 0)
									source = "";
							}
							catch(Exception e)
							{
							}

							return source;
						}
					});
				}
				else if (_metadata.getTextBoxType() == 9)
				{
					// Type 9 set: digits, the characters from the hebrew_chars resource, symbols,
					// English letters and space.
					acceptedCharacters = new StringBuffer(DIGITS_CHARACTERS);
					acceptedCharacters.append(getControl().getContext().getString(R.string.hebrew_chars)).append(NEYAR_SYMBOLS).append(NEYAR_ENG).append(" ");
					view.setKeyListener(new NumberKeyListener(){
						@Override
						public int getInputType(){
							return InputType.TYPE_CLASS_TEXT | getPasswordInputType();
						}

						@Override
						protected char[] getAcceptedChars(){
							return acceptedCharacters.toString().toCharArray();
						}

						@SuppressWarnings("unused")
						@Override
						public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
							try
							{
								char ch = (source.toString().toCharArray())[source.toString().length()-1];

								if (maxLengthValidation > 0 && dest.toString().length() >= maxLengthValidation)
									source = "";
								else if (acceptedCharacters.toString().indexOf(ch) < 0)
									source = "";
							}
							catch(Exception e)
							{
							}

							return source;
						}
					});
				}
				else if (_metadata.getTextBoxType() == 13)
				{
					// Type 13: unsigned number with up to two decimals and no minus sign.
					view.setKeyListener(new NumberKeyListener(){
						@Override
						public int getInputType(){
							return InputType.TYPE_CLASS_PHONE;
						}

						@Override
						protected char[] getAcceptedChars(){
							return NUMBERS_CHARACTERS.toCharArray();
						}

						@SuppressWarnings("unused")
						@Override
						public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
							try
							{
								int idxDot = ((dest.toString()).indexOf("."));
								if (NUMBERS_CHARACTERS.indexOf(source.toString()) < 0)
								{
									source = "";
								}
								else if (source.equals(".") && (dest.toString().length() == 0))//first char in the text can't be dot
								{
									source = "";
								}
								else if (source.equals("-"))//not accept'-'
									source = "";
								else if( source.equals(".") && (idxDot > 0 ) )//the dot can't be twice
								{
									source = "";
								}
								else if ((idxDot > 0) && ((idxDot+2) < dest.toString().length()))//more than 2 digits after dot
								{
									source = "";
								}
								else if (( (idxDot <= 0) || (dest.toString().length() >= maxLengthValidation + 3) ) && !source.equals(".") && (maxLengthValidation > 0) && (dest.toString().length() >= maxLengthValidation))
								{
									source = "";
								}
							}
							catch(Exception e)
							{
							}

							return source;
						}
					});
				}
				else if (_metadata.getTextBoxType() == 10)
				{
					// Type 10 set: digits, symbols and English letters, without a space.
					acceptedCharacters = new StringBuffer(DIGITS_CHARACTERS);
					acceptedCharacters.append(NEYAR_SYMBOLS).append(NEYAR_ENG);

					view.setKeyListener(new NumberKeyListener(){
						@Override
						public int getInputType(){
							return InputType.TYPE_CLASS_TEXT | getPasswordInputType();
						}

						@Override
						protected char[] getAcceptedChars(){
							return acceptedCharacters.toString().toCharArray();
						}

						@SuppressWarnings("unused")
						@Override
						public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
							try
							{
								char ch = (source.toString().toCharArray())[source.toString().length()-1];

								if (maxLengthValidation > 0 && dest.toString().length() >= maxLengthValidation)
									source = "";
								else if (acceptedCharacters.toString().indexOf(ch) < 0)
								{
									source = "";
								}
							}
							catch (Exception e)
							{
							}

							return source;
						}
					});
				}
				else {
					// Any other type: plain text with only the length cap.
					if (maxLengthValidation > 0)
					{
						InputFilter[] filters = new InputFilter[1];
						filters[0] = new InputFilter.LengthFilter(maxLengthValidation);
						view.setFilters(filters);
					}

					view.setInputType(InputType.TYPE_CLASS_TEXT | getPasswordInputType());
				}

				// Keyboard type 1 forces a numeric input type after the listener chosen above.
				if (_metadata.getTextBoxKeyboardType() == 1)
				{
					view.setInputType(InputType.TYPE_CLASS_NUMBER | (_metadata.isPassword() ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_NULL));
				}

				// Password boxes are masked here, after the input type has been set.
				setPassword(view);
			}

			int width = _metadata.getWidth();
			int height = _metadata.getHeight();
			int x = _metadata.getLeft();
			int y = _metadata.getTop();
			Font font = _metadata.getFont();
			
			float fontSize = font.getSize();
			
			// -1 means no size given; integer division means height 41 gives 20.
			if (fontSize == -1)
				fontSize = height / 2;// on default the font will be in the textbox's half height
			view.setTypeface(App.font);
			view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

			// The regex matches a backslash followed by "b", so the stored "a\bb" shows as "a b".
			String text = _metadata.getValue().replaceAll("\\\\b", " ");
			// This prefix check is case-sensitive, while handlePropertyChangedInternal compares in
			// upper case.
			if (!text.startsWith("IMSERVEREVENT_"))
				view.setText(text);
			else
				view.setText("");

			view.setBackgroundResource(android.R.drawable.editbox_background);

			// If text box's background image flag is set, don't set the background color
			if (!getMetadata().isTextBoxBackGroundImageUse())
			{
			    // If the background color is valid, use it
			    if (_metadata.getBackgroundColor() > -1)
			    	view.setBackgroundColor(_metadata.getBackgroundColor());
			    // Otherwise use the default one
			    else
					view.setBackgroundColor(Color.TRANSPARENT);
			}

			// Alignment follows the text when there is some, otherwise the metadata hint.
			if (view.getText().length() > 0)
			{
				try{
					view.setGravity(Gravity.CENTER_VERTICAL|HebrewSupporter.getComponentAlignment(_metadata.getTextAlignment(), view.getText().toString()));
				}
				catch(Exception e)
				{
					if (Logger.isDebug)  System.out.println("DatePicker - view.setGravity - throws exception");
				}
			}
			else
			{
				try{
					view.setGravity(Gravity.CENTER_VERTICAL|HebrewSupporter.getComponentAlignment(_metadata.getTextAlignment(), _metadata.getHint()));
				}
				catch(Exception e)
				{
					if (Logger.isDebug)  System.out.println("DatePicker - view.setGravity - throws exception");
				}
			}

			// Places the box by absolute x and y, with the width and height from the metadata.
			view.setLayoutParams(new android.widget.AbsoluteLayout.LayoutParams(width, height, x, y));

			if (Logger.isDebug)  Log.w("Sergo: ", "TextBoxBinder---> Hint: " + _metadata.getHint());

			// Replaces the IMHINT hint set near the top of this method.
			view.setHint(_metadata.getHint());
			view.setHintTextColor(Color.LTGRAY);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public int getPasswordInputType()
	{
		// TYPE_NULL is 0, so without a password OR-ing it leaves the input class unchanged.
		// A text variation: number boxes take the number one, phone boxes none (setPassword masks).
		return _metadata.isPassword() ? InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_NULL;
	}

	/**
	 * Masks the shown text only; the stored value stays plain.
	 */
	private void setPassword(EditText viewEditText){
		if (_metadata.isPassword())
			viewEditText.setTransformationMethod(new PasswordTransformationMethod());
	}

	/**
	 * Cleared by calculateValue around setResult on the target box.
	 */
	public void setCanCalculate(boolean val)
	{
		this.canCalculate = val;
	}

	/**
	 * Runs on each keystroke of a "Calc" box. Empty input sends "" to the target; non-numeric
	 * input throws in parseDouble and the target is left unchanged. Example: a formula of x*3+5
	 * with input "9" gives 32, shown as "32", while 2.5 is shown as "2.50".
	 */
	public void calculateValue(String variableString)
	{
		// variableString is what comes from the textbox ('9', for example)

		// The command is split by '_': part 2 is the target control's id, part 3 is the formula
		if (_metadata.getPanelCommand().indexOf("OnValChange") > 0)
		{
			if (Logger.isDebug)  Log.w("Sergo: ", "Calc textBoxMetaMeta 2");

			try
			{
				if (Logger.isDebug)  Log.w("Sergo: ", "Calc textBoxMetaMeta Command: " + _metadata.getPanelCommand());

				String[] commandParts = _metadata.getPanelCommand().split("_");

				if (Logger.isDebug)  Log.w("Sergo: ", "Calc textBoxMetaMeta bindId: " + commandParts[2]);

				int bindId = 0;
				// A missing or non-numeric part throws and is printed by the catch below.
				bindId = Integer.parseInt(commandParts[2]);

				Node function = null;
				function = Parser.parse(commandParts[3]);

				// Now we have created the function.
				// Let's get its value.
				float result = 0;

				// This is what we will display as the result
				String resultString = "";

				if (Logger.isDebug)  Log.w("Sergo: ", "Calc textBoxMetaMeta variableString: " + variableString);

				if (!variableString.equalsIgnoreCase(""))
				{
					// Calculate the result, e.g. 3*9+5 = 32
					result = (float)function.eval(Double.parseDouble(variableString));

					// Making the result to be with 2 decimal places
					resultString = String.format("%.2f", result);

					// If the result is integer, we don't want to show the 2 decimal places (.00)
					if ((int)result == result)
						resultString = String.valueOf((int)result);

					if (Logger.isDebug)  Log.w("Sergo: ", "Calc textBoxMetaMeta result: " + result);
				}

				// Time to get the text box without performing it's command
				ComponentState textBoxMeta = BindingManager.getStateById(bindId);
				if (textBoxMeta != null)
				{
					// We must set a control variable which will not allow the textbox
					// we are off to jump back to this method.
					((TextBoxBinder)textBoxMeta.getTag()).setCanCalculate(false);
					((TextBoxBinder)textBoxMeta.getTag()).setResult(resultString);
					// Now we can set the control back to true, to enable other
					// calculations from the textboxes that perform 'CALC' command
					((TextBoxBinder)textBoxMeta.getTag()).setCanCalculate(true);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Updates only the hint; the text is redrawn by rerefresh.
	 */
	@Override
	public void refresh()
	{
		EditText view = (EditText)getControl();
		view.setHint(_metadata.getAttribute("IMHINT", ""));
		view.setHintTextColor(Color.LTGRAY);
	}

	/**
	 * Redraws the control from the metadata value. An EditText gets text, hint and alignment; any
	 * other TextView gets the Base64-decoded text, or the raw text if decoding fails.
	 */
	public void rerefresh()
	{
		try{
			String text = _metadata.getValue().replaceAll("\\\\b", " ");
			if(getControl() instanceof EditText)
			{
				EditText view = (EditText) getControl();

				view.setText(text);
				view.setHint(_metadata.getAttribute("IMHINT", ""));
				view.setHintTextColor(Color.LTGRAY);

				if (view.getText().length() > 0)
				{
					try{
						view.setGravity(Gravity.CENTER_VERTICAL|HebrewSupporter.getComponentAlignment(_metadata.getTextAlignment(), view.getText().toString()));
					}
					catch(Exception e)
					{
						if (Logger.isDebug)  System.out.println("DatePicker - view.setGravity - throws exception");
					}
				}
				else
				{
					try{
						view.setGravity(Gravity.CENTER_VERTICAL|HebrewSupporter.getComponentAlignment(_metadata.getTextAlignment(), _metadata.getHint()));
					}
					catch(Exception e)
					{
						if (Logger.isDebug)  System.out.println("DatePicker - view.setGravity - throws exception");
					}
				}

				// Setting text on an EditText runs its TextWatcher, which can update VLB and
				// create an event.
				view.postInvalidate();
			}
			else {
				TextView view = (TextView) getControl();

				try
				{
					text = new String(Base64.decode(text), "UTF-8");
					view.setGravity(Gravity.TOP | HebrewSupporter.getComponentAlignment(_metadata.getTextAlignment(), text));
				} catch(Exception e)
				{
					//forcefully ignore
				}

				view.setText(text);
				view.postInvalidate();
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Handles events that are being raised by the metadata in instances in which the value of a property
	 * was changed.
	 *
	 * @param e the event object
	 */
	@Override
	public void handlePropertyChanged(final PropertyChangedEvent e)
	{
		// Acts only when the parent is visible, the control belongs to the current activity, and
		// the property is Text, Value or Enabled; the work is posted to the handler.
		if (isParentVisible(_metadata.getParent()) && (ActivityBase._this == _control.getContext()) && (("Text".equals(e.getProperty())) || "Value".equals(e.getProperty()) || "Enabled".equals(e.getProperty())))
		{
			try
			{
				_handler.post(new Runnable()
				{
					@Override
					public void run(){
						handlePropertyChangedInternal(e);
					}
				});
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	@Override
	protected void handlePropertyChangedInternal(final PropertyChangedEvent e){
		// A value starting with "IMSERVEREVENT_", in any case, reruns initTextBox, which shows it
		// as empty text.
		if (("Text".equals(e.getProperty())) || "Value".equals(e.getProperty()))
		{
			String text = _metadata.getValue();

			if (!text.toUpperCase().startsWith("IMSERVEREVENT_"))
				rerefresh();
			else
				initTextBox();
		}
		else if ("Enabled".equals(e.getProperty()))
		{
			// Enabled also controls clickability and both kinds of focusability, as in
			// initTextBox.
			_control.setEnabled(_metadata.isEnabled());
			_control.setClickable(_metadata.isEnabled());
			_control.setFocusable(_metadata.isEnabled());
			_control.setFocusableInTouchMode(_metadata.isEnabled());
		}
	}

	/**
	 * Clearing focus afterwards runs the focus-loss path if the box had focus.
	 */
	public void setText(String value)
	{
		String s = value.replaceAll("\\\\b", " ");

		EditText view = (EditText)getControl();

		view.setText(s);

		view.clearFocus();
	}

	/**
	 * setText runs the TextWatcher first; VLB is then forced to "" while suspended.
	 */
	@Override
	public void clearTextBox()
	{
		EditText view = (EditText)getControl();

		view.setText("");

		view.clearFocus();
		_metadata.setSuspended(true);
		_metadata.setAttribute("VLB", "");
		_metadata.setSuspended(false);
	}

	/**
	 * Called on the target of a calculation; its own TextWatcher runs with canCalculate false, so
	 * the target does not start another calculation.
	 */
	public void setResult(String value)
	{
		String s = value.replaceAll("\\\\b", " ");

		EditText view = (EditText)getControl();

		view.setText(s);

		view.clearFocus();

		// Setting the value back
		_metadata.setSuspended(true);
		_metadata.setAttribute("VLB", s);
		_metadata.setSuspended(false);
	}
}
