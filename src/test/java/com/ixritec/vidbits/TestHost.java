/*
 * Holds the helpers the Robolectric tests here call: one lazily started server that every test
 * class in the JVM shares, a graphics warm-up, a fresh database handle, a browser registration
 * check and a polling wait.
 */
package com.ixritec.vidbits;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;

import com.ixritec.vidbits.room.AppDatabase;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/**
 * What the tests share: the API stand-in on a free port, with the native library's setting pointed
 * at it, and a wait that runs the main looper while the app's background work completes.
 */
public final class TestHost {
    /**
     * Created on the first successful server() call and never stopped or replaced, so every later
     * call returns the same instance.
     */
    private static ApiServer server;

    private TestHost() {
    }

    /**
     * Starts the native graphics runtime on the test's thread: started first from a library's
     * worker thread (Glide's), it aborts the JVM.
     */
    public static void startGraphics() {
        // A 1x1 bitmap is enough to make the runtime load.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    public static synchronized ApiServer server() {
        if (server == null) {
            try {
                // Port 0 lets the OS choose a free port, and getBaseUrl then reflects the one
                // chosen.
                server = new ApiServer(new File("stubs/server/data")).start(0);
            } catch (IOException e) {
                // Wrapped unchecked so @BeforeClass callers need no throws clause; the field stays
                // null, so the next call tries again.
                throw new IllegalStateException(e);
            }
            // The property is set only after a successful start, so it always names a running
            // server.
            System.setProperty("vidbits.api.url", server.getBaseUrl());
        }
        return server;
    }

    /** The app's database of this test's application (the singleton may hold an earlier test's). */
    public static AppDatabase database(Context context) {
        // Clearing the static instance forces getInstance to build a new one for this context.
        AppDatabase.instance = null;
        return AppDatabase.getInstance(context);
    }

    /** Whether the device's browser, installed for http and https links, opens the intent. */
    public static boolean browserOpens(Intent intent) {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addDataScheme("http");
        links.addDataScheme("https");
        // addActivityIfNotPresent keeps repeat calls from registering the browser twice; the
        // filter accepts view intents with http or https data.
        shadowOf(packageManager).addActivityIfNotPresent(browser);
        shadowOf(packageManager).addIntentFilterForActivity(browser, links);
        return packageManager.resolveActivity(intent, 0) != null;
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 30 seconds of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // the app's clock runs along with the wait
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                // A real sleep gives background threads time to finish, since idling the looper
                // only runs main-thread work.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop keeps polling until the condition holds or
                // the deadline passes.
                Thread.currentThread().interrupt();
            }
        }
        // Runs anything the finished work posted to the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
