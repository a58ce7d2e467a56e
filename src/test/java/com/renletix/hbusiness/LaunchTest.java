package com.renletix.hbusiness;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchShowsTheFirstForm() {
        try (AppHost host = AppHost.launch("main")) {
            System.out.println(host.texts());
            System.out.println(host.server.requests());
            assertTrue(host.formShown());
        }
    }
}
