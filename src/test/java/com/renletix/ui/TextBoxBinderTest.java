/*
 * Tests text boxes on the "input", "binders" and "common" screens by typing through each box's
 * input connection, as a soft keyboard does, so the box's filters run on every character. Cases
 * cover the ValueChange post sent on leaving a box, the characters and lengths each box type
 * keeps, input type and password masking, disabled boxes, too-short messages with next-focus
 * moves, and calculated boxes that follow another box. The typed helper empties and focuses a box
 * before typing, so each case starts from an empty box.
 */
package com.renletix.ui;

import static com.renletix.hbusiness.AppHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import com.renletix.hbusiness.AppHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TextBoxBinderTest {

    /** Types as a user does on the soft keyboard: each character is committed through the box's input connection. */
    static void type(EditText box, String text) {
        // commitText with a cursor position of 1 leaves the cursor after the committed character,
        // so the characters append in the order typed.
        InputConnection keyboard = box.onCreateInputConnection(new EditorInfo());
        for (char c : text.toCharArray()) {
            keyboard.commitText(String.valueOf(c), 1);
        }
    }

    /** Empties the box, focuses it, types the text and returns what the box kept. */
    private static String typed(int id, String text) {
        // AppHost.view is assigned without a cast here, so its return type adapts to the variable
        // it is assigned to.
        EditText box = view(String.valueOf(id));
        // Emptying the box first keeps cases apart when one id is typed twice, as 521 and 522 are.
        box.setText("");
        box.requestFocus();
        type(box, text);
        return box.getText().toString();
    }

    @Test
    public void typingSendsValueChangeWithTheText() {
        try (AppHost host = AppHost.launch("input")) {
            EditText name = view("510");
            name.requestFocus();
            type(name, "Anna");
            int before = host.posts();
            // Clearing focus is what sends the value; the count was taken after typing, so the
            // post waited for comes from leaving the box.
            name.clearFocus();
            String post = host.waitForPost(before);
            assertTrue(post, post.contains("SR=\"510\"") && post.contains("TP=\"ValueChange\"") && post.contains("TX=\"Anna\""));
        }
    }

    @Test
    public void eachTextBoxTypeKeepsOnlyItsCharacters() {
        try (AppHost host = AppHost.launch("input")) {
            // From "1a2-3.45" box 520 drops the letter, minus and point and keeps the digits 1234,
            // the fifth digit not taken.
            assertEquals("1234", typed(520, "1a2-3.45"));
            // From ".-1-2.3.45" box 521 keeps "-12.34": a minus only at the start, one point only,
            // and a point typed first is dropped; "1234567" stops at "12345".
            assertEquals("-12.34", typed(521, ".-1-2.3.45"));
            assertEquals("12345", typed(521, "1234567"));
            // Box 522 drops the minus and the second point of "-1.2.34", keeping "1.23"; "1234567"
            // stops at "123456".
            assertEquals("1.23", typed(522, "-1.2.34"));
            assertEquals("123456", typed(522, "1234567"));
            // 523 drops the non-Latin letter and '*'; 524 keeps it with space and symbols but
            // drops the point; 525 drops space, point and that letter; 526 keeps capitals and
            // digits, dropping lower case rather than changing it.
            assertEquals("aZ9. b", typed(523, "aZ9. \u05e9b*"));
            assertEquals("a \u05e9*(1", typed(524, "a .\u05e9*(1"));
            assertEquals("a*1", typed(525, "a *\u05e9.1"));
            assertEquals("AB1", typed(526, "aAxB12"));
            assertEquals("hello", typed(527, "hello world"));
            // a lone 0 in an unsigned decimal box is emptied when the box is left
            typed(522, "0");
            view("510").requestFocus();
            assertEquals("", ((EditText) view("522")).getText().toString());

            EditText numeric = view("528");
            // Only the class bits are compared, masking off variation flags such as signed or
            // decimal.
            assertEquals(InputType.TYPE_CLASS_NUMBER, numeric.getInputType() & InputType.TYPE_MASK_CLASS);
            EditText password = view("529");
            assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
            for (int id : new int[] {530, 531}) {
                EditText box = view(String.valueOf(id));
                assertFalse(box.isEnabled());
                // A false from requestFocus shows the disabled box cannot take focus.
                assertFalse(box.requestFocus());
            }
            assertEquals("Fixed", ((EditText) view("530")).getText().toString());
        }
    }

    @Test
    public void restrictedBoxesWithoutAMaximumLengthTakeTyping() {
        try (AppHost host = AppHost.launch("binders")) {
            assertEquals("1234567", typed(2310, "1234567"));
            assertEquals("abc 12", typed(2311, "abc 12"));
            assertEquals("-1234567.5", typed(2312, "-1234567.5"));
            assertEquals("a \u05e9*1", typed(2313, "a \u05e9*1"));
            assertEquals("a*1", typed(2314, "a*1"));
            assertEquals("1234567.25", typed(2315, "1234567.25"));
            assertEquals("AB12", typed(2316, "AB12"));
        }
    }

    @Test
    public void leavingTooShortShowsTheMessageAndNextFocusMovesOn() {
        try (AppHost host = AppHost.launch("input")) {
            EditText name = view("510");
            name.requestFocus();
            type(name, "Ann");
            // Next moves focus on to 511 although 510 holds only three letters; the too-short
            // message is shown in a dialog rather than keeping focus.
            name.onEditorAction(EditorInfo.IME_ACTION_NEXT);
            assertTrue(((View) view("511")).isFocused());
            assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("Name needs 4 letters"));

            EditText code = view("513");
            code.requestFocus();
            type(code, "ab");
            name.requestFocus();
            // Box 513 has no message of its own here, so the shown text is the general one with
            // its minimum of 3.
            assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("Please enter at least 3 characters."));

            // the next control of the city box is the Send button: it is clicked
            int before = host.posts();
            ((EditText) view("511")).onEditorAction(EditorInfo.IME_ACTION_NEXT);
            String post = host.waitForPost(before);
            assertTrue(post, post.contains("SR=\"512\"") && post.contains("TP=\"Click\""));
        }
    }

    @Test
    public void calcCommandComputesItsTargetAndClearCommandEmptiesIt() {
        try (AppHost host = AppHost.launch("input")) {
            EditText x = view("540");
            EditText result = view("541");
            x.requestFocus();
            type(x, "4");
            // The result updates with each committed character, without x losing focus.
            assertEquals("17", result.getText().toString());
            type(x, ".5");
            assertEquals("18.50", result.getText().toString());
            ((View) view("542")).requestFocus();
            // Focusing 542 empties the result box.
            assertEquals("", result.getText().toString());
        }
    }

    @Test
    public void calcFormulasMayUseRoundingFunctions() {
        try (AppHost host = AppHost.launch("common")) {
            // round gives a long and getExponent an int
            typed(2020, "2.6");
            // Math.round(2.6) gives 3.
            assertEquals("3", ((EditText) view("2021")).getText().toString());
            typed(2022, "8");
            // Math.getExponent(8.0) gives 3, as 8 is 2 to the power 3.
            assertEquals("3", ((EditText) view("2023")).getText().toString());
        }
    }

    /** The texts of the text views under the root, in view order. */
    private static List<String> texts(View root) {
        // Depth first, a view's own text before its children's, so the list follows the order of
        // the view tree.
        List<String> texts = new ArrayList<>();
        if (root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return texts;
    }
}
