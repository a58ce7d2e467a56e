/*
 * Opens a date field's picker by touching the field, sets a date on the dialog's DatePicker and
 * accepts it, then checks the field shows the date as day/month/year and that a post carries that
 * text. Dates outside the field's range raise a toast and leave the field's text as it was. The
 * second test does the same for an empty field whose text is a pattern hint.
 */
package com.renletix.ui.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import com.renletix.hbusiness.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DatePickerBinderTest {

    @Test
    public void pickedDateIsWrittenAndSentUnlessOutOfRange() {
        try (AppHost host = AppHost.launch("input")) {
            EditText field = AppHost.view("555");
            DatePicker picker = open(field);
            assertEquals("Pick a date", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            // DatePicker months count from zero, so "2024-5-15" is 15 June 2024.
            assertEquals("2024-5-15", picker.getYear() + "-" + picker.getMonth() + "-" + picker.getDayOfMonth());
            // Month 0 is January: 2 January 2025, which the field writes day first as 02/01/2025.
            picker.updateDate(2025, 0, 2);
            int before = host.posts();
            pressOk();
            String post = host.waitForPost(before);
            assertEquals("02/01/2025", field.getText().toString());
            assertTrue(post, post.contains("SR=\"555\"") && post.contains("TX=\"02/01/2025\""));

            // 31 December 2019 comes before the allowed range and 1 January 2031 after it; both
            // leave the field at 02/01/2025.
            open(field).updateDate(2019, 11, 31);
            pressOk();
            // idle runs queued work so the toast is shown before its text is read.
            host.idle();
            assertEquals("Too early", ShadowToast.getTextOfLatestToast());
            open(field).updateDate(2031, 0, 1);
            pressOk();
            host.idle();
            assertEquals("Too late", ShadowToast.getTextOfLatestToast());
            assertEquals("02/01/2025", field.getText().toString());
        }
    }

    @Test
    public void anEmptyFieldWithAPatternHintOpensThePickerAndTakesTheDate() {
        try (AppHost host = AppHost.launch("date_hint")) {
            EditText field = AppHost.view("2403");
            // The hint is the field's text itself, yet touching it opens the picker and the
            // pattern is replaced by the picked date.
            assertEquals("dd/MM/yyyy", field.getText().toString());
            open(field).updateDate(2025, 0, 2);
            int before = host.posts();
            pressOk();
            String post = host.waitForPost(before);
            assertEquals("02/01/2025", field.getText().toString());
            assertTrue(post, post.contains("SR=\"2403\"") && post.contains("TX=\"02/01/2025\""));
        }
    }

    /** Touches the field and returns the date picker of the dialog it opens. */
    private static DatePicker open(EditText field) {
        // Only a down event is sent, at 5, 5 within the field; that alone opens the dialog the
        // helper then searches.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        return find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
    }

    private static void pressOk() {
        // The date is accepted through the dialog's negative button; after this click the tests
        // find the date written to the field.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /**
     * Depth-first search of the dialog's view tree for the first DatePicker; null when there is
     * none.
     */
    private static DatePicker find(View root) {
        if (root instanceof DatePicker) {
            return (DatePicker) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            DatePicker picker = find(((ViewGroup) root).getChildAt(i));
            if (picker != null) {
                return picker;
            }
        }
        return null;
    }
}
