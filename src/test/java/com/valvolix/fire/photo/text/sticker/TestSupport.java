package com.valvolix.fire.photo.text.sticker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import dorvonia.PromoManager;

/** Shared test plumbing: the backend stand-in, waiting on the main looper, screenshots. */
final class TestSupport {
    private static BackendServer backend;

    /** Starts the backend stand-in once per JVM and points the app's settings at it. */
    static BackendServer backend() throws IOException {
        // Only the first call starts a server. Later calls reuse it, so all tests in the JVM share
        // one port and one data folder.
        if (backend == null) {
            backend = BackendServer.start(new File("stubs/backend/data"));
        }
        // These statics are set again on every call, so a test that changed them gets the server's
        // URLs back.
        PromoManager.registerUrl = backend.baseUrl() + BackendServer.REGISTER_PATH;
        FirePhotoTextSticker_Palladium_Setting_Activity.storePageUrl = backend.baseUrl() + "/store/apps/details?id=";
        return backend;
    }

    static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
    }

    /**
     * Runs the main looper, 50 ms of its clock at a time (Picasso delivers after a delay), until
     * done holds; fails after 15 s.
     */
    static void waitFor(BooleanSupplier done) {
        // The timeout runs on wall-clock time, while idleFor only moves the looper's own clock
        // forward.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // A real sleep gives work on other threads time to post to the main looper before
                // the next pass.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Draws the activity's window into a bitmap and writes it as a PNG (NATIVE graphics). */
    static Bitmap screenshot(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Kept at least 1x1 because createBitmap throws on a zero size, which a view not yet laid
        // out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        if (png != null) {
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return bitmap;
    }
}
