/*
 * Binds a form control's date value to a read-only EditText. The constructor styles the field from
 * the ControlState and parses the minimum and maximum dates into comparable numbers. A touch opens
 * an AlertDialog that holds a DatePicker preset from the field's current text. Confirming the
 * dialog formats the chosen date with the current separator and checks it against the bounds. If
 * the date is in range, it is written to the field and to the metadata attribute VLB and a
 * ValueChange event is created; otherwise a message is sent to _handler, which reports the wrong
 * date through the Session. Property changes that arrive from elsewhere are posted to _handler and
 * rebuild the field.
 */
package com.renletix.ui.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renletix.app.App;
import com.renletix.common.Base64;
import com.renletix.common.Font;
import com.renletix.common.HebrewSupporter;
import com.renletix.hbusiness.ActivityBase;
import com.renletix.hbusiness.R;
import com.renletix.log.Logger;
import com.renletix.state.ControlState;
import com.renletix.state.Event;
import com.renletix.state.PropertyChangedEvent;
import com.renletix.state.Session;
import com.renletix.state.SessionEvent;
import com.renletix.ui.BindingManager;
import com.renletix.ui.ControlBinder;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Vector;

public class DatePickerBinder extends ControlBinder implements View.OnTouchListener{
    /**
     * Format codes read from getDatePickerFormat. Each code only chooses splitChar: '-' for the
     * Dash codes and '/' for the Slash codes. Any other code keeps the previous splitChar.
     */
    final public static int FORMAT_ddMMyyyy_Dash = 0; //dd-MM-yyyy
    final public static int FORMAT_ddMMyy_Dash = 1; // dd-mm-yy
    final public static int FORMAT_ddMMyyyy_Slash = 2; //dd/MM/yyyy
    final public static int FORMAT_ddMMyy_Slash = 3; // dd/mm/yy

    /**
     * Dates stored as numbers whose digits are year, then month, then day, so a plain long
     * comparison follows calendar order as long as the parts keep the same widths. For example,
     * 05-03-2024 becomes 20240305.
     */
    long minToCheck = 0;
    long maxToCheck = 0;
    long currToCheck = 0;

    /**
     * Separator used both to split stored dates and to join formatted ones. It starts as '-' and
     * findMinMaxAndSplitter overwrites it, so that method must run before a date is parsed or
     * formatted.
     */
    String splitChar = "-";


    /**
     * arg1 1 reports a date below the minimum and 2 a date above the maximum, both as session
     * event TYPE_WRONG_DATE. Any other arg1 is ignored. Posted Runnables run directly and never
     * reach this switch.
     */
    public Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Logger.isDebug)
                Log.w("Tester: ", "Message Payload: " + msg.arg1);
            // The message text is read from the metadata when the message is handled, not when it
            // was sent.
            switch (msg.arg1) {
                case 1:
                    Session.getInstance().notifyObserver(new SessionEvent(Session.getInstance(), SessionEvent.TYPE_WRONG_DATE, _metadata.getDatePickerMinMessage()));
                    if (Logger.isDebug)
                        Log.w("Tester: To Check --> ", "Min Detected 1" );
                    break;
                case 2:
                    Session.getInstance().notifyObserver(new SessionEvent(Session.getInstance(), SessionEvent.TYPE_WRONG_DATE, _metadata.getDatePickerMaxMessage()));
                    if (Logger.isDebug)
                        Log.w("Tester: To Check --> ", "Max Detected 1" );
                    break;
                default:
                    break;
            }
        }
    };

    Context _context;
    /**
     * Creates a binder that shows the date in an EditText and opens a date picker dialog on touch.
     *
     * @param handler
     * @param context
     * @param metadata
     */
    public DatePickerBinder(Handler handler, Context context, ControlState metadata) {
        // The control is created here as an EditText, and initEditText, onTouch and the dialog
        // listener cast it back to that type.
        super(handler, new EditText(context), metadata, false, false);


        // Any exception is only printed. A missing or malformed minimum or maximum leaves the
        // bounds at their previous values (0 on a new binder) and the binder stays usable; the
        // bounds are parsed again each time a date is confirmed.
        try {
            _metadata = metadata;
            _context = context;
            initEditText();
            findMinMaxAndSplitter();

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Chooses splitChar from the format code, then turns the day-month-year strings of the minimum
     * and maximum into year-month-day longs in minToCheck and maxToCheck. Example with format 2:
     * '01/02/2020' splits into 01, 02 and 2020 and becomes 20200201. A string with fewer than
     * three parts, or with parts that are not digits, throws, and every caller catches it.
     */
    private void findMinMaxAndSplitter(){
        switch (_metadata.getDatePickerFormat()) {
            case FORMAT_ddMMyy_Dash:
                splitChar = "-";

                break;
            case FORMAT_ddMMyy_Slash:
                splitChar = "/";
                break;
            case FORMAT_ddMMyyyy_Dash:
                splitChar = "-";

                break;
            case FORMAT_ddMMyyyy_Slash:
                splitChar = "/";

                break;
            default:
                break;

        }
        // split takes a regular expression, but '-' and '/' have no special meaning there, so they
        // split literally.
        String[] min_data = _metadata.getDatePickerMin().split(splitChar);
        String[] max_data = _metadata.getDatePickerMax().split(splitChar);

        StringBuilder sb = new StringBuilder();
        sb.append(min_data[2]).append(min_data[1]).append(min_data[0]);
        minToCheck = Long.parseLong(sb.toString());

        // The builder is emptied so that the maximum does not carry the digits of the minimum.
        sb.delete(0,sb.length());

        sb.append(max_data[2]).append(max_data[1]).append(max_data[0]);
        maxToCheck = Long.parseLong(sb.toString());
        if (Logger.isDebug)
            Log.w("Tester: Max To Check --> " , "" + maxToCheck);
        if (Logger.isDebug)
            Log.w("Tester: Min To Check --> " , "" + minToCheck);

    }




    /**
     * This method initialize EditText component.
     */
    private void initEditText() {
        try {
            EditText view = ((EditText) getControl());
            // The field is not focusable, so no keyboard opens; the date changes only through the
            // dialog that onTouch opens.
            view.setFocusable(false);
            int fg = _metadata.getForegroundColor();
            // A colour of -1 means none was set, so the EditText keeps its default text colour.
            if (fg != -1) {
                view.setTextColor(fg);
            }


            int width = _metadata.getWidth();
            int height = _metadata.getHeight();
            int left = _metadata.getLeft();
            int top = _metadata.getTop();
            Font font = _metadata.getFont();
            // Android: the text size is given in density independent pixels (DIP).
            float textSize = font.getSize();
            // no font size was set we will set the text size as a predicate of the hight (so that it will fit entirely into the box)
            if (textSize == -1)
                textSize = height / 2;
            // If no font size was set, the fallback above uses integer division: a height of 45
            // gives 22, which is applied as 22 dip.
            view.setTypeface(App.font);
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            // The value is trimmed first, so a value made only of spaces takes the hint branch.
            String valueText = _metadata.getValue().trim();
            if ((valueText.length() > 0)) {
                // check for empty text or spaces - which will be trimmed
                if (valueText.length() > 0) {
                    if (fg != -1)
                        view.setTextColor(fg);
                    try {
                        // Vertical centring is combined with the horizontal alignment chosen
                        // for this text.
                        view.setGravity(Gravity.CENTER_VERTICAL | HebrewSupporter.getComponentAlignment(_metadata.getTextAlignment(), valueText));
                    } catch (Exception e) {
                        if (Logger.isDebug)
                            System.out.println("DatePicker - view.setGravity - throws exception");
                    }
                    view.setText(valueText);
                }
            } else {
                // check for empty text or spaces -- fact we reached here is meaning that this field is empty - so no need to trim it (since many spaces)
                if (_metadata.getHint().length() > 0) {
                    // The hint is written as the field's real text in light grey rather than as an
                    // Android hint, so getText returns it. If the hint is also empty, the text and
                    // colour already in the field are left as they are.
                    view.setTextColor(Color.LTGRAY);
                    view.setText(_metadata.getHint());
                    try {
                        view.setGravity(Gravity.CENTER_VERTICAL | HebrewSupporter.getComponentAlignment(_metadata.getTextAlignment(), _metadata.getHint()));
                    } catch (Exception e) {
                        if (Logger.isDebug)
                            System.out.println("DatePicker - view.setGravity - throws exception");
                    }
                }
            }
            view.setMaxLines(1);

            view.setEnabled(_metadata.isEnabled());
            // The binder itself handles touches on the field; see onTouch.
            view.setOnTouchListener(this);

            // The edit-box drawable takes precedence over any background colour. A colour of -1,
            // or any other negative int, gives a transparent background.
            if (getMetadata().isTextBoxBackGroundImageUse())
                view.setBackgroundResource(android.R.drawable.editbox_background);
            else {
                if (_metadata.getBackgroundColor() > -1)
                    view.setBackgroundColor(_metadata.getBackgroundColor());
                else
                    view.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Exception ex) {
            // Every failure is caught, so a field that was only partly styled is kept as it is.
            ex.printStackTrace();
            if (Logger.isDebug)
                Log.w("Tester: To Check --> " , "Exception");
        }

    }


    //Reads the numeric value shown in a private field of the DatePicker, or -1 if it cannot be read
    private int getPrivateValue(DatePicker dp, String fieldName) {
        int value = -1;
        Field pickerField;
        // First lookup: fieldName names the inner picker, whose text view is mText. On any failure
        // a second lookup maps the name to mDaySpinner, mMonthSpinner or mYearSpinner with the
        // text view mInputText. Names outside these three return -1 from there.
        try {
            pickerField = DatePicker.class.getDeclaredField(fieldName); //NoSuchFieldException
            pickerField.setAccessible(true);
            LinearLayout picker = (LinearLayout) pickerField.get(dp);
            Field textField = picker.getClass().getDeclaredField("mText"); //NoSuchFieldException
            textField.setAccessible(true);
            EditText inputText = (EditText) textField.get(picker);
            // The value is parsed from the field's displayed text. Empty or non-numeric text
            // throws, which leads to the fallback lookup or to -1.
            value = Integer.valueOf(inputText.getText().toString());
        } catch (Exception e) {
            // fall back to the spinner based field names
            try {
                if (fieldName.equalsIgnoreCase("mDayPicker"))
                    pickerField = DatePicker.class.getDeclaredField("mDaySpinner"); //NoSuchFieldException
                else if (fieldName.equalsIgnoreCase("mMonthPicker"))
                    pickerField = DatePicker.class.getDeclaredField("mMonthSpinner"); //NoSuchFieldException
                else if (fieldName.equalsIgnoreCase("mYearPicker"))
                    pickerField = DatePicker.class.getDeclaredField("mYearSpinner"); //NoSuchFieldException
                else return value;
                pickerField.setAccessible(true);
                LinearLayout picker = (LinearLayout) pickerField.get(dp);
                Field textField = picker.getClass().getDeclaredField("mInputText"); //NoSuchFieldException
                textField.setAccessible(true);
                EditText inputText = (EditText) textField.get(picker);
                value = Integer.valueOf(inputText.getText().toString());

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return value;
    }

    //Enables or disables the text input of a private field of the DatePicker
    private void setPrivateFieldEnable(DatePicker dp, String fieldName, boolean isenable) {
        Field pickerField = null;
        try {
            // Uses the same two lookups as getPrivateValue, with mDayEdit, mMonthEdit and
            // mYearEdit as the fallback names. Every failure is only printed, and the field's
            // enabled state stays as it was.
            pickerField = DatePicker.class.getDeclaredField(fieldName); //NoSuchFieldException
            pickerField.setAccessible(true);
            LinearLayout picker = (LinearLayout) pickerField.get(dp);
            Field textField = picker.getClass().getDeclaredField("mText"); //NoSuchFieldException
            textField.setAccessible(true);
            EditText inputText = (EditText) textField.get(picker);
            inputText.setEnabled(isenable);
        } catch (Exception e) {
            // fall back to the alternative field names
            try {
                if (fieldName.equalsIgnoreCase("mDayPicker"))
                    pickerField = DatePicker.class.getDeclaredField("mDayEdit"); //NoSuchFieldException
                else if (fieldName.equalsIgnoreCase("mMonthPicker"))
                    pickerField = DatePicker.class.getDeclaredField("mMonthEdit"); //NoSuchFieldException
                else if (fieldName.equalsIgnoreCase("mYearPicker"))
                    pickerField = DatePicker.class.getDeclaredField("mYearEdit"); //NoSuchFieldException
                pickerField.setAccessible(true);
                LinearLayout picker = (LinearLayout) pickerField.get(dp);
                Field textField = picker.getClass().getDeclaredField("mInputText"); //NoSuchFieldException
                textField.setAccessible(true);
                EditText inputText = (EditText) textField.get(picker);
                inputText.setEnabled(isenable);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public boolean onTouch(View v, MotionEvent motionEvent) {
        // Every touch event is consumed by returning true. Only ACTION_DOWN builds a new picker
        // and dialog, so each press opens its own dialog.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            FrameLayout fl = new FrameLayout(getControl().getContext());
            final DatePicker dp = new DatePicker(getControl().getContext());
            try {
                // A failure here only loses the select-all behaviour; the dialog still opens.
                setAllEditTextsInDatePicker(dp);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String value = ((EditText) v).getText().toString();
            // Example with '/': '05/03/2024' gives 05, 03 and 2024 and presets the picker to year
            // 2024, month index 2, day 5.
            String[] dateParts = value.split(splitChar);
            // The month is lowered by one because DatePicker months start at 0. Parts that are not
            // numbers, such as a hint "dd/MM/yyyy", leave the picker on its default date.
            if (dateParts.length == 3) {
                try {
                    dp.updateDate(Integer.valueOf(dateParts[2].trim()), Integer.valueOf(dateParts[1].trim()) - 1, Integer.valueOf(dateParts[0].trim()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // The month field's text input is disabled; the month is later read only through
            // dp.getMonth().
            setPrivateFieldEnable(dp,"mMonthPicker",false);
            fl.addView(dp);

            final AlertDialog.Builder alert = new AlertDialog.Builder(getControl().getContext());
            alert.setTitle(_metadata.getDatePickerTitle());
            alert.setView(fl);
            alert.setCancelable(true);
            alert.setIcon(android.R.drawable.ic_menu_my_calendar);
            // The negative button is labelled with the app's ok string, and its listener does all
            // the saving. Cancelling the dialog only closes it.
            alert.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    EditText view = ((EditText) getControl());
                    boolean setDate = true;
                    if (Logger.isDebug)
                        System.out.println("mYearPicker->" + getPrivateValue(dp, "mYearPicker"));
                    if (Logger.isDebug)
                        System.out.println("mMonthPicker->" + getPrivateValue(dp, "mMonthPicker"));
                    if (Logger.isDebug)
                        System.out.println("mDayPicker->" + getPrivateValue(dp, "mDayPicker"));
                    String date;
                    // A result of -1 means the year text could not be read, so all three parts
                    // come from the picker's getters. Otherwise day and year come from the
                    // displayed texts and only the month comes from getMonth.
                    if (getPrivateValue(dp, "mYearPicker") == -1) {
                        date = getCurrentDate(new DateTime(dp.getDayOfMonth(), dp.getMonth(), dp.getYear()));
                    } else {
                        date = getCurrentDate(new DateTime(getPrivateValue(dp, "mDayPicker"), dp.getMonth(), getPrivateValue(dp, "mYearPicker")));
                    }

                    //Detect Min and Max

                    try{
                        // The bounds and separator are recomputed from the current metadata before
                        // the check, so any change since construction is taken into account.
                        findMinMaxAndSplitter();
                        String[] curr_data = date.split(splitChar);

                        StringBuilder sb = new StringBuilder();
                        // Example: '07-11-2023' gives 20231107, which is then compared with
                        // minToCheck and maxToCheck. A date equal to either bound is accepted
                        // because both comparisons are strict.
                        sb.append(curr_data[2]).append(curr_data[1]).append(curr_data[0]);
                        currToCheck = Long.parseLong(sb.toString());
                        if (Logger.isDebug)
                            Log.w("Tester: Curr To Check --> " , "" + currToCheck);
                        if(minToCheck > currToCheck) {

                            // The report goes to _handler as a message with arg1 1 (below the
                            // minimum) or 2 (above the maximum). Setting setDate to false keeps
                            // the old text in the field.
                            Message msg = Message.obtain();
                            msg.arg1 = 1;
                            _handler.sendMessage(msg);
                            setDate = false;

                        } else if (maxToCheck < currToCheck) {

                            Message msg = Message.obtain();
                            msg.arg1 = 2;
                            _handler.sendMessage(msg);
                            setDate = false;

                        }




                    }catch(Exception ex){
                        // If parsing throws, setDate stays true, so the date is saved without a
                        // range check.
                        ex.printStackTrace();
                        if (Logger.isDebug)
                            Log.w("Tester: To Check --> " , "Exception");
                    }

                    if(setDate) {

                        int fg = _metadata.getForegroundColor();
                        if (fg != -1)
                            view.setTextColor(fg);
                        view.setText(date);
                        // The alignment is chosen again to suit the new text.
                        view.setGravity(Gravity.CENTER_VERTICAL|HebrewSupporter.getComponentAlignment(_metadata.getTextAlignment(), date));
                        alert.setTitle(date);
                        // Nothing is written or sent while the metadata is suspended. The event is
                        // always created, but it is raised at once only when value changes are
                        // critical.
                        if (!_metadata.isSuspended()) {
                            _metadata.setSuspended(true);
                            _metadata.setAttribute("VLB", date);
                            _metadata.setSuspended(false);
                                // The event is created only after VLB holds the new date and
                                // suspension has been lifted, so TX carries the new value.
                                Event ev = BindingManager.createEvent(_metadata, "ValueChange", true);
                                ev.setProperty("TX", _metadata.getAttribute("VLB"));
                                if (_metadata.isCriticalEvent(ControlState.EVENT_VALUE_CHANGED)) {
                                    BindingManager.raiseEvents();
                                    if (Logger.isDebug)
                                        Log.w("Tester: Data To Send --> ", _metadata.getAttribute("VLB"));
                                }
                        }
                    }

                }
            });
            alert.show();
        }
        return true;
    }
    //Collects all EditText descendants of the given view group
    private void addEditTextToList(ViewGroup vg,Vector<EditText> list){
        // Depth-first walk over the children. An EditText is added but not searched further, other
        // ViewGroups are searched recursively, and any other view is skipped.
        for (int i = 0; i < vg.getChildCount(); i++) {
            if(vg.getChildAt(i) instanceof EditText){
                list.add((EditText)vg.getChildAt(i));
            }
            else if(vg.getChildAt(i) instanceof ViewGroup){
                this.addEditTextToList((ViewGroup)vg.getChildAt(i),list);
            }

        }
    }
    //Makes the inner edit texts of the DatePicker select all their text on focus
    private void setAllEditTextsInDatePicker(DatePicker dp) {
        Vector<EditText> editTexts = new Vector<>();

        addEditTextToList(dp,editTexts);

        // Each touch clears focus and requests it again, so select-all-on-focus fires on every
        // touch and not just the first. Returning false lets the EditText handle the touch as
        // usual.
        for (final EditText editText : editTexts) {
            editText.setSelectAllOnFocus(true);
            editText.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent e) {
                    view.clearFocus();
                    view.requestFocus();
                    return false;
                }


            });
        }
    }


    //Returns the current date and time as " dd/MM/yyyyHH:mm"
    public static String getCurrentDate() {
        // Example: 9:07 on 5 March 2024 gives ' 05/03/202409:07'. The result has a leading space,
        // always uses '/' whatever splitChar is, and has no separator between the year and the
        // hour.
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);//yyyy
        int mMonth = c.get(Calendar.MONTH) + 1;//MM
        int mDay = c.get(Calendar.DAY_OF_MONTH);//dd
        int mDayOfWeek = c.get(Calendar.DAY_OF_WEEK);//day string
        int mHour = c.get(Calendar.HOUR_OF_DAY);//h
        int mMin = c.get(Calendar.MINUTE);//min

        StringBuffer time = new StringBuffer();
        time.append(" ");
        if (mDay < 10)
            time.append("0");
        time.append(mDay).append("/");
        if (mMonth < 10)
            time.append("0");
        time.append(mMonth).append("/").append(mYear);
        if (mHour < 10)
            time.append("0");
        time.append(mHour).append(":");
        if (mMin < 10)
            time.append("0");
        time.append(mMin);
        return time.toString();
    }

    /**
     * Pads day and month to two digits and joins day, month and year with splitChar. dt's month is
     * 0-based, as DatePicker gives it, so day 5, month 0, year 2024 with '-' gives '05-01-2024'.
     * The year is written with all its digits whatever the format code.
     */
    public String getCurrentDate(DateTime dt) {
        int mYear = dt.getYear();//yyyy
        int mMonth = dt.getMonth() + 1;//MM
        int mDay = dt.getDayOfMonth();//dd
        int mDayOfWeek = dt.getDayOfWeek();//day string
        int mHour = dt.getHour();//h
        int mMin = dt.getMinute();//min

        StringBuffer time = new StringBuffer();
        if (mDay < 10)
            time.append("0");
        time.append(mDay).append(splitChar);
        if (mMonth < 10)
            time.append("0");
        time.append(mMonth).append(splitChar).append(mYear);


        return time.toString();
    }

    /**
     * Keeps the current time of day and sets the given year, 0-based month and day, then returns
     * the result as epoch milliseconds in the default time zone.
     */
    public static long getDataTimeInMilliseconds(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day);
        return c.getTimeInMillis();
    }
    @Override
    public void handlePropertyChanged(PropertyChangedEvent e) {
        // Events are ignored unless the parent is visible and the current activity is the
        // control's context. Among the rest, only Text, Value and Enabled changes are handled.
        if (isParentVisible(_metadata.getParent()) && ActivityBase._this == _control.getContext()) {
            if (("Text".equals(e.getProperty()) || "Value".equals(e.getProperty()) || "Enabled".equals(e.getProperty()))) {
                try {
                    final PropertyChangedEvent e1 = e;
                    // The work is posted to _handler, so the view changes run on that handler's
                    // thread. Because the Handler was created without a Looper argument, that is
                    // the looper of the thread that built the binder.
                    _handler.post(new Runnable() {
                        public void run() {
                            handlePropertyChangedInternal(e1);

                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void handlePropertyChangedInternal(PropertyChangedEvent e) {
        // Text and Value changes both restyle the whole field through initEditText, which rereads
        // value, hint, colours and alignment from the metadata.
        if (("Text".equals(e.getProperty()) || "Value".equals(e.getProperty()))) {
            String text = _metadata.getValue();
            initEditText();

        } else if ("Enabled".equals(e.getProperty())) {
            _control.setEnabled(_metadata.isEnabled());
        }
    }

    public void rerefresh() {
        // Shows the current value without restyling the field. An EditText gets the value
        // unchanged; any other TextView gets it decoded from Base64 as UTF-8. If decoding fails,
        // the raw value is shown and the gravity stays as it was.
        try {
            String text = _metadata.getValue();

            if (getControl() instanceof EditText) {
                EditText view = (EditText) getControl();
                view.setText(text);
                view.postInvalidate();
            } else {
                TextView view = (TextView) getControl();

                try {
                    text = new String(Base64.decode(text), "UTF-8");
                    view.setGravity(Gravity.CENTER_VERTICAL | HebrewSupporter.getComponentAlignment(_metadata.getTextAlignment(), text));
                } catch (Exception ex) {

                }

                view.setText(text);
                view.postInvalidate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Plain holder for date and time parts, with public fields and matching accessors;
     * getCurrentDate(DateTime) reads only day, month and year from it.
     */
    public static class DateTime {
        public int DayOfMonth;
        public int DayOfWeek;
        public int Month;
        public int Year;
        public int Hour;
        public int Minute;

        /**
         * Here the month is stored 1-based (January = 1) and Hour and Minute stay 0. The Calendar
         * constructor below keeps Calendar's 0-based month instead.
         */
        public DateTime(long time) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(time);
            this.Year = cal.get(Calendar.YEAR);
            this.Month = cal.get(Calendar.MONTH) + 1;
            this.DayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
            this.DayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        }

        public DateTime(Calendar cal) {
            this.Year = cal.get(Calendar.YEAR);
            this.Month = cal.get(Calendar.MONTH);
            this.DayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
            this.DayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            this.Hour = cal.get(Calendar.HOUR_OF_DAY);
            this.Minute = cal.get(Calendar.MINUTE);
        }

        public DateTime(int DayOfMonth, int DayOfWeek, int Month, int Year, int Hour, int Minute) {
            this.DayOfMonth = DayOfMonth;
            this.DayOfWeek = DayOfWeek;
            this.Month = Month;
            this.Year = Year;
            this.Hour = Hour;
            this.Minute = Minute;
        }

        /**
         * Weekday, hour and minute stay 0. onTouch passes the DatePicker's 0-based month here.
         */
        public DateTime(int DayOfMonth, int Month, int Year) {
            this.DayOfMonth = DayOfMonth;

            this.Month = Month;
            this.Year = Year;
        }

        public int getDayOfWeek() {
            return DayOfWeek;
        }

        public int getDayOfMonth() {
            return DayOfMonth;
        }

        public int getMonth() {
            return Month;
        }

        public int getYear() {
            return Year;
        }

        public int getHour() {
            return Hour;
        }

        public int getMinute() {
            return Minute;
        }

        public void setDayOfMonth(int dayOfMonth) {
            DayOfMonth = dayOfMonth;
        }

        public void setDayOfWeek(int dayOfWeek) {
            DayOfWeek = dayOfWeek;
        }

        public void setMonth(int month) {
            Month = month;
        }

        public void setYear(int year) {
            Year = year;
        }

        public void setHour(int hour) {
            Hour = hour;
        }

        public void setMinute(int minute) {
            Minute = minute;
        }


    }
}
