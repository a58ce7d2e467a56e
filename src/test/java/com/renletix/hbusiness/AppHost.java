package com.renletix.hbusiness;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renletix.state.Session;
import com.renletix.ui.BindingManager;
import com.renletix.ui.FormBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * The host's part of a run: starts the stand-in server and the launcher activity as the system
 * would (the service is created and bound by Robolectric's real bound services), grants what a
 * user grants at install, and turns the main looper while the app's threads talk to the server.
 */
public class AppHost implements AutoCloseable {

    public final StandInServer server;
    public final ActivityController<ActivityLauncher> controller;
    /** A throwable that reached the default handler; the app's own handler would end the JVM. */
    public final AtomicReference<Throwable> crash = new AtomicReference<>();

    private AppHost(String screen, Intent intent) {
        reset();
        server = StandInServer.start(screen);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A phone: the app tells tablets by the missing telephony feature.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        controller = Robolectric.buildActivity(ActivityLauncher.class, intent);
        controller.create();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            e.printStackTrace();
            crash.compareAndSet(null, e);
        });
        controller.start().postCreate(null).resume().visible();
    }

    /** Launches the app against the given screen and waits for the first form. */
    public static AppHost launch(String screen) {
        AppHost host = start(screen, null);
        host.waitFor(host::formShown);
        return host;
    }

    /** Launches without waiting; the intent may carry extras. */
    public static AppHost start(String screen, Intent intent) {
        if (intent == null) {
            intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLauncher.class);
        }
        return new AppHost(screen, intent);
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
        return form.getParent() != null && form.getRootView() == activity().getWindow().getDecorView();
    }

    /** Turns the main looper until the condition holds; fails after 20 seconds or on a crash. */
    public void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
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
    }

    @Override
    public void close() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Session.destroyInstance();
        server.stop();
        SystemClock.sleep(0);
    }
}
