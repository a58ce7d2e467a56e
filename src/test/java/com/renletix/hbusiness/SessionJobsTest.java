/*
 * Robolectric tests that start the host on a named server screen and drive one session job each.
 * They check the posts the server receives, the dialogs shown and the static state left in App and
 * Session. Where a test starts two hosts in turn, it resets statics or recorded dialogs in
 * between, so the second host can't read what the first left behind.
 */
package com.renletix.hbusiness;

import static com.renletix.hbusiness.AppHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.renletix.app.App;
import com.renletix.common.Environment;
import com.renletix.state.Session;
import com.renletix.ui.BindingManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The session jobs: relaunch, version check, init failure, round trip, idle time-out, exit, settings. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    /**
     * Waits for a dialog, then gathers every text under its decor view, so a message can be
     * matched wherever it sits.
     */
    private static List<String> dialogTexts(AppHost host) {
        return AppHost.texts(host.waitForDialog().getWindow().getDecorView());
    }

    /**
     * Reads an application string resource, so the expected messages follow the resources rather
     * than literals.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void relaunchWithExtrasRestartsTheSessionWithThem() {
        try (AppHost host = AppHost.launch("main")) {
            Session first = Session.getInstance();
            // A second launcher is built with sessionId and balancerId extras while the first
            // session is still running.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLauncher.class)
                    .putExtra("sessionId", "S-42").putExtra("balancerId", "lb=7; ASP.NET_SessionId=old");
            Robolectric.buildActivity(ActivityLauncher.class, intent).create();

            // The new handshake must carry the sessionId extra as USERLOGINDATA. Waiting for that
            // means the checks below see the restarted session.
            host.waitFor(() -> "S-42".equals(host.server.initParams().get("USERLOGINDATA")));
            // A relaunch replaces the Session singleton instead of reusing it.
            assertTrue(Session.getInstance() != first);
            assertEquals("S-42", Session.LAUNCH_PARAMETER);
        }
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogInsteadOfTheForm() {
        try (AppHost host = AppHost.start("update", null)) {
            AlertDialog dialog = (AlertDialog) host.waitForDialog();
            assertTrue(dialogTexts(host).get(0).startsWith("A newer version"));
            // The update dialog can't be cancelled, and no form is shown behind it.
            assertFalse(shadowOf(dialog).isCancelable());
            assertFalse(host.formShown());

            // The negative button leads to exit, so the click runs inside runUpToExit. Afterwards
            // the activity must have started a VIEW intent for the update address.
            AppHost.runUpToExit(() -> dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick());
            Intent update = shadowOf(host.activity()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, update.getAction());
            assertEquals("http://127.0.0.1:18093/app/update", update.getDataString());
        }
    }

    @Test
    public void anInitErrorShowsTheServersBusyMessageOrTheFallback() {
        try (AppHost host = new AppHost("main")) {
            // failNext makes the next request fail, and with a busy message set, the error dialog
            // shows that message.
            host.server.failNext("maintenance");
            host.server.setDdosMessage("Back at noon");
            host.start(null);
            assertTrue(dialogTexts(host).contains("Back at noon"));
            assertFalse(host.formShown());
        }
        // Clears the recorded dialogs, so the second host's waitForDialog can't pick up the first
        // host's dialog.
        ShadowDialog.reset();
        try (AppHost host = new AppHost("main")) {
            host.server.failNext("maintenance");
            // Without a busy message, the dialog falls back to the comm_init_error string.
            host.server.setDdosMessage(null);
            host.start(null);
            assertTrue(dialogTexts(host).contains(string(R.string.comm_init_error)));
        }
    }

    @Test
    public void actionsGoToTheServerAndItsReplyChangesTheScreen() {
        try (AppHost host = AppHost.launch("main")) {
            ((EditText) view("6")).setText("Dana");
            int before = host.posts();
            view("7").performClick();
            String post = host.waitForPost(before);

            assertTrue(post, post.contains("<E SR=\"6\" TP=\"ValueChange\" TX=\"Dana\"/>"));
            assertTrue(post, post.contains("<E SR=\"7\" TP=\"Click\"/>"));
            host.waitFor(() -> host.texts().contains("Second page"));
            assertFalse(host.texts().contains("Stand-in main screen"));

            // With the server stopped, the next click gets no answer and the comm_error dialog has
            // to appear.
            host.server.stop();
            view("22").performClick();
            assertTrue(dialogTexts(host).contains(string(R.string.comm_error)));
        }
    }

    @Test
    public void idleTimeOutShowsTheNoActivityDialog() throws InterruptedException {
        try (AppHost host = AppHost.launch("main")) {
            // The idle limit is set to 300 after launch, and the 400 ms sleep outlasts it, so the
            // next click finds the session idle.
            Environment.setValue("idle_loggedin_duration", 300);
            Thread.sleep(400);
            int before = host.posts();
            view("7").performClick();
            assertTrue(dialogTexts(host).contains(string(R.string.has_no_activity_msg)));
            // The idle dialog blocks the click: the post count stays the same.
            assertEquals(before, host.posts());
        }
    }

    @Test
    public void exitSendsTheLogoutEventThenStopsTheServices() {
        try (AppHost host = AppHost.launch("main")) {
            // exit() runs inside runUpToExit. Afterwards the last request recorded must be the one
            // carrying the OnExit event.
            AppHost.runUpToExit(() -> host.activity().exit());

            assertTrue(host.server.requests().toString(),
                    host.server.requests().get(host.server.requests().size() - 1).contains("X=\"OnExit\""));
            // Services stop in a fixed order: RenleTixService first, then ActivityView.
            Intent stopped = shadowOf(host.activity()).getNextStoppedService();
            assertEquals(RenleTixService.class.getName(), stopped.getComponent().getClassName());
            assertEquals(ActivityView.class.getName(),
                    shadowOf(host.activity()).getNextStoppedService().getComponent().getClassName());
            assertTrue(host.activity().isFinishing());
        }
    }

    @Test
    public void whileOnlyTheServiceFollowsTheSessionItsNotificationShows() {
        try (AppHost host = AppHost.launch("main")) {
            NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // With the activity removed as an observer, the service alone follows the session and
            // one notification shows. Adding the activity back removes the notification.
            Session.getInstance().removeObserver(host.activity());
            assertEquals(1, shadowOf(notifications).size());
            Session.getInstance().addObserver(host.activity());
            assertEquals(0, shadowOf(notifications).size());
        }
    }

    @Test
    public void aListSentAgainWhoseColumnsCarryOnlyIdsIsShownAgain() {
        try (AppHost host = AppHost.launch("list_ids")) {
            int before = host.posts();
            // The click makes the server send the list again with columns that carry only ids. No
            // comm_error dialog may be showing, and the rows must be back on screen.
            view("2120").performClick();
            host.waitForPost(before);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                assertFalse(dialog.isShowing() && AppHost.texts(dialog.getWindow().getDecorView())
                        .contains(string(R.string.comm_error)));
            }
            assertTrue(host.texts().containsAll(List.of("Rent", "1200", "Food", "300")));
        }
    }

    @Test
    public void userSettingsAndTimeOutFromAFormComeBackOnTheNextStart() {
        try (AppHost host = AppHost.launch("session")) {
            // The session screen sets a time-out of 45, stored both in App.connectionTimeOut and
            // in the activity's private preferences.
            assertEquals(45, App.connectionTimeOut);
            assertEquals(45, host.activity().getPreferences(Context.MODE_PRIVATE).getInt(App.ConnectionTimeOutString, 0));
        }
        // The statics are reset, so the next start has to read the saved values back rather than
        // reuse them.
        App.connectionTimeOut = 30;
        App.USER_SETTINGS = "";
        try (AppHost host = AppHost.launch("main")) {
            // The saved settings come back as USERPREF in the next handshake. Session keeps the
            // time-out in milliseconds, so 45 becomes 45000.
            assertEquals("lang=he;font=large", host.server.initParams().get("USERPREF"));
            assertEquals(45000, (int) ReflectionHelpers.getField(Session.getInstance(), "_connTimeout"));
        }
    }

    @Test
    public void userSettingsInHebrewOrWithAPlusComeBackAsSent() {
        // the form's settings are saved as it is shown
        AppHost.launch("common").close();
        // With the static cleared, the value must come from what was saved, and the handshake must
        // carry it unchanged, non-ASCII text and plus sign included.
        App.USER_SETTINGS = "";
        try (AppHost host = AppHost.launch("main")) {
            assertEquals("city=\u05ea\u05dc \u05d0\u05d1\u05d9\u05d1;zoom=+2", host.server.initParams().get("USERPREF"));
        }
    }

    @Test
    public void timerKeepConnectedAndServerMessagesGoWithTheNextPost() {
        try (AppHost host = AppHost.launch("main")) {
            Session session = Session.getInstance();
            // Queues a timer event, a keep-connected event, a click and a location message. A
            // single raiseEvents then sends all of them in one post.
            session.createTimerEvent();
            session.createKeepConnectedEvent();
            session.createClickEvent(session.getStateById("8"));
            Session.TypeMessage = Session.TP_MESSAGE_LOCATION;
            Session.MessageToServer = "32.1_34.8";
            Session.isSendMessageToServer = true;
            int before = host.posts();
            BindingManager.raiseEvents();
            String post = host.waitForPost(before);

            assertTrue(post, post.contains("<E SR=\"1\" TP=\"Timer\"/>"));
            assertTrue(post, post.contains("<E SR=\"1\" TP=\"KeepConnected\"/>"));
            assertTrue(post, post.contains("<E SR=\"8\" TP=\"Click\"/>"));
            assertTrue(post, post.contains("PAYLOAD=\"32.1_34.8\""));
            // The flag is cleared once the message is sent, so it doesn't go out again with the
            // next post.
            assertFalse(Session.isSendMessageToServer);
        }
    }
}
