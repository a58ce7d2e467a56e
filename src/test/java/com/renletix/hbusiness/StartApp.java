package com.renletix.hbusiness;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the launcher against the stand-in server until the first
 * form is on screen, then leaves a screenshot and prints the texts on screen. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        try (AppHost host = AppHost.launch(System.getProperty("screen", "main"))) {
            File png = new File("target/screen.png").getAbsoluteFile();
            host.screenshot(png);
            System.out.println("SCREENSHOT " + png);
            System.out.println("ON SCREEN " + host.texts());
        }
    }

}
