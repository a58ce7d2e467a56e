/*
 * Launches the "modal" screen and reads the alert dialog the app raised for its modal form,
 * checking its title, message, icon and the labels of all three buttons. It then clicks the
 * negative button and expects a Click post for control 681, the dialog closed and no modal form
 * left on the binding manager.
 */
package com.renletix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ImageView;

import com.renletix.hbusiness.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ModalFormBinderTest {

    @Test
    public void modalFormShowsAsADialogAndItsButtonSendsClick() {
        try (AppHost host = AppHost.launch("modal")) {
            // Lets 200 ms of the host's time pass before the latest dialog is read, so the dialog
            // the form raises is already shown.
            host.advance(200);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Confirm the transfer", shadowOf(dialog).getTitle().toString());
            assertEquals("Are you sure?", shadowOf(dialog).getMessage().toString());
            assertNotNull(((ImageView) dialog.findViewById(android.R.id.icon)).getDrawable());
            assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
            assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());

            // The post count taken before the click lets waitForPost return the post that the
            // click sends.
            int before = host.posts();
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            assertTrue(host.waitForPost(before).contains("<E SR=\"681\" TP=\"Click\""));
            assertFalse(dialog.isShowing());
            // A null modalForm shows the binder let go of the form once its dialog closed.
            assertNull(BindingManager.modalForm);
        }
    }
}
