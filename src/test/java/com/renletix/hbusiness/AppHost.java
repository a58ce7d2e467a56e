package com.renletix.hbusiness;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renletix.state.Session;
import com.renletix.ui.BindingManager;
import com.renletix.ui.ControlBinder;
import com.renletix.ui.FormBinder;
import com.renletix.ui.HorizontalPagerBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * The host's part of a run: starts the stand-in server and the launcher activity as the system
 * would (the service is created and bound by Robolectric's real bound services), grants what a
 * user grants at install, and turns the main looper while the app's threads talk to the server.
 */
public class AppHost implements AutoCloseable {

    public final StandInServer server;
    public ActivityController<ActivityLauncher> controller;
    /** A throwable that reached the default handler; the app's own handler would end the JVM. */
    public final AtomicReference<Throwable> crash = new AtomicReference<>();
    private final CountDownLatch connected = new CountDownLatch(1);

    /** Starts the stand-in with the given screen; the app is started by {@link #start(Intent)}. */
    public AppHost(String screen) {
        reset();
        server = StandInServer.start(screen);
    }

    /** Launches the app against the given screen and waits for the first form. */
    public static AppHost launch(String screen) {
        AppHost host = new AppHost(screen);
        try {
            host.start(null).waitFor(host::formShown);
        } catch (RuntimeException | Error e) {
            host.close();
            throw e;
        }
        return host;
    }

    /** Launches without waiting; the intent may carry extras. */
    public static AppHost start(String screen, Intent intent) {
        AppHost host = new AppHost(screen);
        try {
            return host.start(intent);
        } catch (RuntimeException | Error e) {
            host.close();
            throw e;
        }
    }

    /** Starts the launcher activity as the launcher icon (or the given intent) would. */
    public AppHost start(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        if (intent == null) {
            intent = new Intent(app, ActivityLauncher.class);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A phone: the app tells tablets by the missing telephony feature.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // On a phone the binder connects the service long before the network answers.
        server.holdInit(connected);
        controller = Robolectric.buildActivity(ActivityLauncher.class, intent);
        controller.create();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            e.printStackTrace();
            crash.compareAndSet(null, e);
        });
        controller.start().postCreate(null).resume().visible();
        idle();
        return this;
    }

    public ActivityLauncher activity() {
        return controller.get();
    }

    public boolean formShown() {
        Session session = Session.getInstance();
        if (session.getFormState() == null || !(session.getFormState().getTag() instanceof FormBinder)) {
            return false;
        }
        View form = ((FormBinder) session.getFormState().getTag()).getControl();
        return form.getParent() != null && form.getRootView() == activity().getWindow().getDecorView()
                && session.getState() == 1;
    }

    /** Turns the main looper until the condition holds; fails after a minute or on a crash. */
    public void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            idle();
            if (crash.get() != null) {
                throw new AssertionError("uncaught exception in the app", crash.get());
            }
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; requests: " + server.requests());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        if (controller != null && activity().getService() != null) {
            connected.countDown();
        }
    }

    /** Moves the clock on, running what was posted for that time. */
    public void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Number of Content posts so far. */
    public int posts() {
        int n = 0;
        for (String r : server.requests()) {
            if (r.startsWith("POST") && r.contains("Content.main.wgx")) {
                n++;
            }
        }
        return n;
    }

    /** Waits for one more Content post than before and for its reply to be applied. */
    public String waitForPost(int before) {
        waitFor(() -> posts() > before && Session.getInstance().getState() == 1);
        idle();
        List<String> r = server.requests();
        for (int i = r.size() - 1; i >= 0; i--) {
            if (r.get(i).contains("Content.main.wgx")) {
                return r.get(i);
            }
        }
        return null;
    }

    /** The view the app built for the control with this id. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(String id) {
        return (T) ((ControlBinder) Session.getInstance().getStateById(id).getTag()).getControl();
    }

    /**
     * Runs an action (and what it posts) with System.exit refused: where the process would end,
     * a SecurityException is thrown instead, so the path up to the exit runs whole.
     */
    @SuppressWarnings("removal")
    public static void refusingExit(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            action.run();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setSecurityManager(previous);
        }
    }

    /** Runs an action that must end in System.exit, up to the exit. */
    public static void runUpToExit(Runnable action) {
        try {
            refusingExit(action);
        } catch (SecurityException expected) {
            return;
        }
        throw new AssertionError("the action did not reach System.exit");
    }

    /** Lets Robolectric's media player play one of the app's raw sounds (a second long). */
    public static void registerSound(int rawId) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + rawId),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Waits for a dialog (not the progress dialog) and returns it. */
    public android.app.Dialog waitForDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    /** Texts of the visible text views of a dialog, or of the screen. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /** Texts of the visible text views on screen, in view order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(activity().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    /** Draws the window into a PNG file. */
    public void screenshot(File file) throws Exception {
        View root = activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The app keeps its state in statics that outlive a test; they are reset as a new process would. */
    private static void reset() {
        Session.destroyInstance();
        ActivityBase._this = null;
        ActivityBase.pausedTime = 0;
        BindingManager.modalForm = null;
        ReflectionHelpers.setStaticField(ActivityBase.class, "mainForm", null);
        ReflectionHelpers.setStaticField(RenleTixService.class, "_this", null);
        ReflectionHelpers.setStaticField(RenleTixService.class, "_location", null);
        RenleTixService.isGPS_ON = false;
        ReflectionHelpers.setStaticField(ActivityBase.class, "initialOrientation", 0);
        ReflectionHelpers.setStaticField(ActivityBase.class, "counter", 0);
        HorizontalPagerBinder.isLandscapeSupported = true;
    }

    /** Ends the app as the end of its process would: the activity goes, and with it the service it bound. */
    @Override
    public void close() {
        try {
            if (controller != null && !activity().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
            Session.destroyInstance();
            server.stop();
        }
    }
}
