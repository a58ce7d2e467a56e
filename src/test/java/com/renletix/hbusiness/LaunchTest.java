/*
 * Robolectric tests of the launch path. Starting the host first shows a splash whose second child
 * is a LoadingBar, with no form yet. Once the form arrives, the tests check the service singleton,
 * the handshake values the server recorded, and the first form's id and text. The second test
 * gives the server a remote CA configuration before start and checks the ISCA value the handshake
 * carries.
 */
package com.renletix.hbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.renletix.loadingbar.LoadingBar;
import com.renletix.state.Session;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchShowsTheSplashThenTheServersFirstForm() {
        try (AppHost host = AppHost.start("main", null)) {
            ViewGroup content = host.activity().findViewById(android.R.id.content);
            // The splash is the content frame's first child. These checks run before any waiting,
            // while the form must still be absent.
            ViewGroup splash = (ViewGroup) content.getChildAt(0);
            assertTrue(splash.getChildAt(1) instanceof LoadingBar);
            assertFalse(host.formShown());

            host.waitFor(host::formShown);

            assertNotNull(RenleTixService.getInstance());
            assertSame(RenleTixService.getInstance(), host.activity().getService());
            // Index 1 is the second request the server recorded, and it has to be a GET under
            // /app/.
            assertTrue(host.server.requests().get(1).startsWith("GET /app/"));
            Map<String, String> init = host.server.initParams();
            assertEquals("480", init.get("SW"));
            assertEquals("799", init.get("SH"));
            assertEquals("0", init.get("ORIENTATION"));
            assertEquals("1", init.get("CUR_VER"));
            assertTrue(init.get("PLATFORM").startsWith("android/35/"));
            assertEquals("1", Session.getInstance().getFormState().getId());
            assertTrue(host.texts().contains("Stand-in main screen"));
        }
    }

    @Test
    public void theHandshakeSendsTheCaDecisionOfTheRemoteConfig() {
        // The host is built with the constructor rather than start(), so the CA JSON is on the
        // server before the handshake runs.
        try (AppHost host = new AppHost("main")) {
            host.server.setCaJson("{\"CAConfig\": {\"oss\": [ {\"osName\": \"Android\", \"apps\": [ "
                    + "{\"appName\": \"businessApp\", \"isCA\": false, \"isCADefault\": false} ] } ] } }");
            host.start(null).waitFor(host::formShown);
            // The config's only Android app entry has isCA false, so the handshake must send ISCA
            // as the string "false".
            assertEquals("false", host.server.initParams().get("ISCA"));
        }
    }
}
