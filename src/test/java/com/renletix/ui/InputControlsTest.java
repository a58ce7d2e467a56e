/*
 * Robolectric tests of input controls on the "input" form: a read-only text area, check boxes that
 * swap their drawable and send C, a radio button that sends its event, and a combo box that picks
 * from a dialog. count and find walk the view tree depth-first, from the window's decor view or a
 * dialog's, to count controls of a type or to locate a button by its text.
 */
package com.renletix.ui;

import static com.renletix.hbusiness.AppHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renletix.hbusiness.AppHost;
import com.renletix.hbusiness.R;
import com.renletix.state.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InputControlsTest {

    /** A tap: fails unless the view is shown and enabled, then clicks it. */
    private static void tap(View view) {
        shadowOf(view).checkedPerformClick();
    }

    @Test
    public void textAreaShowsTheDecodedValueReadOnly() {
        try (AppHost host = AppHost.launch("input")) {
            // The text for 550 is the first child of its ScrollView; trim drops the whitespace
            // around it.
            TextView area = (TextView) ((ScrollView) view("550")).getChildAt(0);
            assertEquals("Line one\nLine two", area.getText().toString().trim());
            // The area must be neither enabled nor focusable.
            assertFalse(area.isEnabled() || area.isFocusable());
        }
    }

    @Test
    public void checkBoxTapTogglesItsImageAndSendsC() {
        try (AppHost host = AppHost.launch("input")) {
            CheckBox agree = view("560");
            // its text colour is the theme's: dark on the light pages
            assertTrue(Color.red(agree.getCurrentTextColor()) < 128);
            int before = host.posts();
            tap(agree);
            assertTrue(agree.isChecked());
            assertEquals(R.drawable.checkbox_checked, shadowOf(agree).getButtonDrawableId());
            String post = host.waitForPost(before);
            // A checked box posts C="1" with its own SR.
            assertTrue(post, post.contains("SR=\"560\"") && post.contains("C=\"1\""));
            tap(agree);
            assertEquals(R.drawable.checkbox_unchecked, shadowOf(agree).getButtonDrawableId());
            // a box sent checked is checked: one tap unchecks it
            CheckBox news = view("563");
            assertTrue(news.isChecked());
            tap(news);
            assertEquals(R.drawable.checkbox_unchecked, shadowOf(news).getButtonDrawableId());

            // After a tap on 562, both 560 and 563 are checked again and 561 is disabled.
            tap(view("562"));
            assertTrue(agree.isChecked() && ((CheckBox) view("563")).isChecked());
            assertFalse(((View) view("561")).isEnabled());
        }
    }

    @Test
    public void checkBoxTheModelChecksShowsCheckedAndATapSendsUnchecked() {
        try (AppHost host = AppHost.launch("input")) {
            CheckBox agree = view("560");
            // the model checks the box, as a reply's C does
            Session.getInstance().getStateById("560").setAttribute("C", "1");
            host.idle();
            assertTrue(agree.isChecked());
            int before = host.posts();
            tap(agree);
            String post = host.waitForPost(before);
            // The tap starts from the model's checked state, so it sends C="0".
            assertTrue(post, post.contains("SR=\"560\"") && post.contains("C=\"0\""));
            assertEquals(R.drawable.checkbox_unchecked, shadowOf(agree).getButtonDrawableId());
        }
    }

    @Test
    public void radioButtonTapChecksItAndSendsItsEvent() {
        try (AppHost host = AppHost.launch("input")) {
            RadioButtonBinder.CheckBoxControl radio = view("570");
            int before = host.posts();
            tap(radio);
            assertTrue(radio.isChecked());
            String post = host.waitForPost(before);
            assertTrue(post, post.contains("SR=\"570\"") && post.contains("C=\"1\""));
            // the rows of a list, also named R, stay rows: one radio button on screen, two rows in the list
            assertEquals(1, count(host.activity().getWindow().getDecorView(), RadioButtonBinder.CheckBoxControl.class));
            assertEquals(2, ((ListView) view("590")).getAdapter().getCount());
        }
    }

    @Test
    public void comboBoxChoiceShowsItsTextAndSendsItsIndex() {
        try (AppHost host = AppHost.launch("input")) {
            ComboBoxBinder.ComboBox combo = view("580");
            assertEquals("Pick a size", combo.getLabel().getText().toString());
            tap(combo);
            Dialog list = ShadowDialog.getLatestDialog();
            // The chooser dialog takes the combo's label as its title.
            assertEquals("Pick a size", shadowOf(list).getTitle());
            int before = host.posts();
            tap(find(list.getWindow().getDecorView(), "Medium"));
            String post = host.waitForPost(before);
            // VLB carries the index of the chosen row, 1, while the label shows the row's text.
            assertTrue(post, post.contains("SR=\"580\"") && post.contains("VLB=\"1\""));
            assertFalse(list.isShowing());
            assertEquals("Medium", combo.getLabel().getText().toString());
        }
    }

    private static int count(View root, Class<?> type) {
        // The root counts 1 if it matches; the loop adds its children's counts and ends at once
        // for a view that is not a ViewGroup.
        int n = type.isInstance(root) ? 1 : 0;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            n += count(((ViewGroup) root).getChildAt(i), type);
        }
        return n;
    }

    private static Button find(View root, String text) {
        // Trimming lets padded button labels match; the first match in depth-first order wins, and
        // null comes back when nothing matches.
        if (root instanceof Button && ((Button) root).getText().toString().trim().equals(text)) {
            return (Button) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            Button b = find(((ViewGroup) root).getChildAt(i), text);
            if (b != null) {
                return b;
            }
        }
        return null;
    }
}
