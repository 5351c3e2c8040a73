/*
 * Runs the app's networked screens under Robolectric against a local HTTP backend: the splash
 * screen's registration and cached-settings fallback, its permission re-asking, the upgrade
 * dialog, the store's sticker and background tabs, and the editor's online strips. setUp resets
 * PromoManager's and AdConfig's shared statics, points the sticker and background list URLs at
 * TestSupport's backend, mounts external storage and empties its Sticker, Demo and Background
 * folders, so every test starts from the same files. Going offline swaps the shadow
 * ConnectivityManager's active network for null, and restoreNetwork puts it back after each test.
 * Several tests replace AsyncTask's executor to decide when background work runs, then restore it.
 */
package com.valvolix.fire.photo.text.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.valvolix.fire.photo.text.sticker.Class.ApiUrls;
import com.valvolix.fire.photo.text.sticker.Class.OnlineSticker;
import com.valvolix.fire.photo.text.sticker.Class.StickerView;
import com.valvolix.fire.photo.text.sticker.adapter.LocalStickerAdapter;
import com.valvolix.fire.photo.text.sticker.adapter.StickerRecyclerAdapter;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import dorvonia.AdConfig;
import dorvonia.FirePhotoTextSticker_Palladium_SplashActivity;
import dorvonia.PromoManager;

/** The jobs that talk to the backend stand-in: splash, store, editor strips, no-ad branches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackendJobsTest {
    /**
     * Holds copies of the backend data for tests that start their own server; JUnit removes the
     * folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    /**
     * The network that was active before any test went offline, kept so setOnline(true) restores
     * that same object.
     */
    private NetworkInfo network;
    /**
     * Base URL of the shared backend; the expected URLs in the assertions are built from it.
     */
    private String base;
    /**
     * External storage root; Sticker, Demo and Background live under it.
     */
    private File ext;

    @Before
    public void setUp() throws Exception {
        base = TestSupport.backend().baseUrl();
        TestSupport.grantPermissions();
        app = RuntimeEnvironment.getApplication();
        network = connectivity().getActiveNetworkInfo();
        // PromoManager keeps its lists, flags and URLs in statics that outlive a test in the same
        // process, so each is reset before every test.
        PromoManager.specialApps.clear();
        PromoManager.apps.clear();
        PromoManager.adsEnabled = true;
        PromoManager.appEnabled = true;
        PromoManager.stickerUrl = base + "/stickers.json";
        PromoManager.backgroundUrl = base + "/backgrounds.json";
        // Cleared every time, so no test begins with an interstitial id left by another.
        AdConfig.adMobInterstitial = null;
        // Marked mounted before the directory is read, so the download code sees usable external
        // storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ext = Environment.getExternalStorageDirectory();
        // Files kept from an earlier test would make packs or backgrounds look already saved and
        // change which dialog or mark appears.
        for (String dir : new String[] {"Sticker", "Demo", "Background"}) {
            deleteTree(new File(ext, dir));
        }
        // Ends with a slash, so tests append a pack name directly: stickerPath + "bubbles" is
        // <ext>/Sticker/bubbles.
        ApiUrls.stickerPath = ext.getAbsolutePath() + "/Sticker/";
        // Set here because the tests build the editor directly instead of arriving from the crop
        // screen.
        FirePhotoTextSticker_Palladium_CropActivity.croppedBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
    }

    @After
    public void restoreNetwork() {
        // JUnit runs this even when a test fails midway, so an offline state never carries into
        // the next test.
        setOnline(true);
    }

    @Test
    public void splashOnlineRegistersAndStartScreenShowsPromotedApps() throws Exception {
        // Two launches in one process (Exit -> Yes leaves it alive): each registers again.
        Activity first = Robolectric.buildActivity(FirePhotoTextSticker_Palladium_SplashActivity.class).setup().get();
        // The second launch starts only after the first has moved on, so the two never overlap.
        TestSupport.waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
        Activity splash = Robolectric.buildActivity(FirePhotoTextSticker_Palladium_SplashActivity.class).setup().get();
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // These three keys are what the splash wrote from the backend's answer; the offline test
        // below reads the same keys.
        SharedPreferences sp = app.getSharedPreferences("MyPREFERENCES", 0);
        assertEquals(base + "/backgrounds.json", sp.getString("background", null));
        assertEquals(base + "/stickers.json", sp.getString("sticker", null));
        assertTrue(sp.getBoolean("appStatus", false));
        Activity start = open(shadowOf(splash).getNextStartedActivity());
        assertTrue(start instanceof FirePhotoTextSticker_Palladium_StartActivity);
        GridView grid = start.findViewById(R.id.grid_view);
        // getCount is the adapter's size; the child views and the second one's image come later,
        // so the wait follows before any title is read.
        assertEquals(2, grid.getCount());
        TestSupport.waitFor(() -> grid.getChildCount() == 2
                && ((ImageView) grid.getChildAt(1).findViewById(R.id.iv)).getDrawable() != null);
        assertEquals("Photo Frames", ((TextView) grid.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Photo Collage", ((TextView) grid.getChildAt(1).findViewById(R.id.txt_title)).getText().toString());
        // Tapping a promoted app opens its store page by its package id, as the market URI shows.
        grid.getChildAt(1).performClick();
        Intent market = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.promo.collage", market.getDataString());
        // No interstitial ever loads, so Start goes straight on to the main screen.
        start.findViewById(R.id.bnt_start).performClick();
        assertEquals(FirePhotoTextSticker_Palladium_MainActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashOfflineOrBackendDownReadsCachedSettings() throws Exception {
        // commit writes synchronously, so the values are stored before the splash reads them.
        app.getSharedPreferences("MyPREFERENCES", 0).edit().putString("background", "cached-bg")
                .putString("sticker", "cached-st").putBoolean("appStatus", true).commit();
        setOnline(false);
        Activity splash = Robolectric.buildActivity(FirePhotoTextSticker_Palladium_SplashActivity.class).setup().get();
        // Offline the splash moves on by the main looper's clock: nothing is started at 1900 ms,
        // the start screen is started by 2000 ms, which pins the delay between those two bounds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertStartScreen(shadowOf(splash).getNextStartedActivity());
        assertEquals("cached-bg", PromoManager.backgroundUrl);

        setOnline(true);
        // Blanked so the assertions below pass only if the splash reloads both URLs from the
        // cached preferences.
        PromoManager.backgroundUrl = "";
        PromoManager.stickerUrl = "";
        int closedPort;
        // Binding to port 0 and closing the socket at once leaves a local port with nothing
        // listening, so registration fails to connect while the device is online.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        PromoManager.registerUrl = "http://127.0.0.1:" + closedPort + BackendServer.REGISTER_PATH;
        Activity splash2 = Robolectric.buildActivity(FirePhotoTextSticker_Palladium_SplashActivity.class).setup().get();
        TestSupport.waitFor(() -> shadowOf(splash2).peekNextStartedActivity() != null);
        assertStartScreen(shadowOf(splash2).getNextStartedActivity());
        assertEquals("cached-bg", PromoManager.backgroundUrl);
        assertEquals("cached-st", PromoManager.stickerUrl);

        // The push registration id given to registerUser is what the backend receives.
        String[] body = new String[1];
        // A one-off server on loopback records the posted body and answers 500, so what
        // registerUser sends can be read without it counting as success.
        HttpServer capture = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        capture.createContext("/", ex -> {
            body[0] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        capture.start();
        PromoManager.registerUrl = "http://127.0.0.1:" + capture.getAddress().getPort() + BackendServer.REGISTER_PATH;
        PromoManager.registerUser(splash2, "push-id");
        // body[0] is set on the server's thread; the wait ends once the handler has run.
        TestSupport.waitFor(() -> body[0] != null);
        capture.stop(0);
        // The body is the failure message, so a failing run shows what was actually posted.
        assertTrue(body[0], body[0].contains("fcmRegId=push-id"));
    }

    @Test
    public void splashAsksAgainAfterARefusalButClosesOnNeverAskAgain() {
        String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};
        // All three are denied; rationale true means the user refused without ticking never ask
        // again.
        shadowOf(app).denyPermissions(permissions);
        for (String permission : permissions) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        FirePhotoTextSticker_Palladium_SplashActivity splash =
                Robolectric.buildActivity(FirePhotoTextSticker_Palladium_SplashActivity.class).setup().get();
        // Kept to compare by identity: a new request after the refusal is a different object.
        Object firstAsk = shadowOf(splash).getLastRequestedPermission();
        // -1 is PERMISSION_DENIED for each of the three permissions.
        splash.onRequestPermissionsResult(1, permissions, new int[] {-1, -1, -1});
        // Two seconds on the main looper clock let any delayed re-ask run before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(!splash.isFinishing() && shadowOf(splash).getLastRequestedPermission() != firstAsk);
        // With "never ask again" the system refuses at once, so asking again would loop for ever.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.CAMERA", false);
        // Only CAMERA now has no rationale, and that alone is enough for the splash to finish.
        splash.onRequestPermissionsResult(1, permissions, new int[] {-1, -1, -1});
        assertTrue(splash.isFinishing());
    }

    @Test
    public void disabledAppShowsUpgradeDialogFromAnswerAndFromCache() throws Exception {
        File data = tmp.newFolder("data");
        // The shipped data is copied so only this copy's settings change.
        copyTree(new File("stubs/backend/data"), data);
        File settings = new File(data, "settings.json");
        String json = new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8);
        // A plain text replace: it needs the exact text "status": true with one space, otherwise
        // the server still reports enabled and no dialog appears.
        Files.write(settings.toPath(), json.replace("\"status\": true", "\"status\": false").getBytes(StandardCharsets.UTF_8));
        // A second server, separate from the shared one, serves the edited settings.
        BackendServer disabled = BackendServer.start(data);
        try {
            PromoManager.registerUrl = disabled.baseUrl() + BackendServer.REGISTER_PATH;
            Activity splash = Robolectric.buildActivity(FirePhotoTextSticker_Palladium_SplashActivity.class).setup().get();
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            assertUpgradeDialog(splash);
        } finally {
            // Stopped in finally so its port is freed even when an assertion fails.
            disabled.stop();
        }
        // The disabled status was cached; the offline launch below depends on this.
        assertTrue(!app.getSharedPreferences("MyPREFERENCES", 0).getBoolean("appStatus", true));
        setOnline(false);
        // Cleared so getLatestDialog can only return a dialog from the second launch.
        ShadowDialog.reset();
        Activity splash = Robolectric.buildActivity(FirePhotoTextSticker_Palladium_SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertUpgradeDialog(splash);
    }

    @Test
    public void storeStickerTabDownloadsPackAndOpensEditorWithSticker() throws Exception {
        // The workers wait behind a gate until the screen is up. Once all have run, both tabs' lists
        // are still as shown: they change on the UI thread only.
        CountDownLatch gate = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time, so this blocking task holds back every
        // AsyncTask the store queues during setup.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        Activity store = Robolectric.buildActivity(FirePhotoTextSticker_Palladium_StoreActivity.class).setup().get();
        // Released only after setup has returned, so the store's tasks run with the screen already
        // up.
        gate.countDown();
        CountDownLatch ran = new CountDownLatch(1);
        // Queued last on the same serial executor, this runs only after every earlier task, so the
        // await shows the workers are done; 15 seconds bounds a hang.
        AsyncTask.SERIAL_EXECUTOR.execute(ran::countDown);
        assertTrue(ran.await(15, TimeUnit.SECONDS));
        GridView grid = store.findViewById(R.id.online_sticker_recycler);
        // The main looper has not run since the workers ended, so their posted results have not
        // reached either adapter.
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(0, ((RecyclerView) store.findViewById(R.id.background_recyclerMain)).getAdapter().getItemCount());
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 2 && grid.getChildCount() == 2);
        View pack = rowWith(grid, "bubbles");
        // A pack not yet downloaded opens a dialog titled with the pack's name.
        pack.findViewById(R.id.homeimage).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        assertEquals("bubbles", ((TextView) download.findViewById(R.id.txt)).getText().toString());
        // another pack tapped before the download runs: the download keeps its own pack folder
        download(download.findViewById(R.id.btn_download), rowWith(grid, "embers").findViewById(R.id.homeimage));
        assertFalse(new File(ApiUrls.stickerPath + "embers").exists());
        File folder = new File(ApiUrls.stickerPath + "bubbles");
        // The pack's three PNGs must land in Sticker/bubbles and its thumbnail at
        // Demo/bubbles.png; folder.list() is null until the folder exists, hence the empty array.
        TestSupport.waitFor(() -> new HashSet<>(Arrays.asList("bubble_cyan.png", "bubble_green.png", "bubble_pink.png"))
                .equals(new HashSet<>(Arrays.asList(folder.list() == null ? new String[0] : folder.list())))
                && new File(ext, "Demo/bubbles.png").isFile());
        // Tapping the same pack again now opens its sticker list instead of the download dialog.
        pack.findViewById(R.id.homeimage).performClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recycler);
        TestSupport.waitFor(() -> list.getChildCount() == 3);
        tapItem(list, 0);
        Intent edit = shadowOf(store).getNextStartedActivity();
        File sticker = new File(edit.getStringExtra("sticker"));
        // Canonical files are compared because the intent's path and stickerPath may spell the
        // same folder differently.
        assertEquals(folder.getCanonicalFile(), sticker.getParentFile().getCanonicalFile());
        // Opening the editor with that intent places exactly one StickerView in the frame.
        assertEquals(1, stickers(open(edit)));

        setOnline(false);
        Activity offline = Robolectric.buildActivity(FirePhotoTextSticker_Palladium_StoreActivity.class).setup().get();
        // Offline, the store shows a retry text somewhere in its window.
        TestSupport.waitFor(() -> withText(offline.getWindow().getDecorView(), "Try again!") != null);
    }

    @Test
    public void storeLeftBeforeItsFetchesFailStillTellsTheUser() throws Exception {
        // The sticker tab's request is held until the screen is gone, then dropped; the background
        // tab's request, queued behind it, finds the port closed.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // Bounds the accept below, so the test cannot hang if no request ever comes.
            silent.setSoTimeout(15000);
            // Both tabs point at a port that accepts connections but never answers.
            PromoManager.stickerUrl = PromoManager.backgroundUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/list.json";
            ActivityController<FirePhotoTextSticker_Palladium_StoreActivity> store =
                    Robolectric.buildActivity(FirePhotoTextSticker_Palladium_StoreActivity.class).setup();
            // Takes the first request and holds it open without replying.
            Socket held = silent.accept();
            shadowOf(Looper.getMainLooper()).idle();
            // The activity is torn down while that request is still waiting.
            store.pause().stop().destroy();
            // Closing the held socket fails the first request; leaving the try then closes the
            // listener, so the queued request is refused.
            held.close();
        }
        TestSupport.waitFor(() -> ShadowToast.showedToast("server not connected ,check after sometime.")
                && ShadowToast.showedToast("Please Check Your Network!!!"));
    }

    @Test
    public void storeBackgroundTabShowMoreDownloadAndUseNow() throws Exception {
        Activity store = Robolectric.buildActivity(FirePhotoTextSticker_Palladium_StoreActivity.class).setup().get();
        // The right tab shows the background categories.
        store.findViewById(R.id.Right_Tab).performClick();
        RecyclerView categories = store.findViewById(R.id.background_recyclerMain);
        TestSupport.waitFor(() -> categories.getChildCount() == 2
                && ((RecyclerView) categories.getChildAt(0).findViewById(R.id.sub_category_recycler)).getChildCount() == 2);
        View fire = categories.getChildAt(0);
        assertEquals("Fire", ((TextView) fire.findViewById(R.id.category_name)).getText().toString());
        ((RecyclerView) fire.findViewById(R.id.sub_category_recycler)).getChildAt(1).findViewById(R.id.sub_category_img).performClick();
        Intent strip = shadowOf(store).getNextStartedActivity();
        assertEquals(base + "/backgrounds/Fire/fire_red.png", strip.getStringExtra("image"));
        fire.findViewById(R.id.show_more).performClick();
        Activity more = open(shadowOf(store).getNextStartedActivity());
        GridView grid = more.findViewById(R.id.more_grid);
        TestSupport.waitFor(() -> grid.getChildCount() == 2);
        // performItemClick on position 0 runs the grid's item listener as a tap would.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent next = shadowOf(more).getNextStartedActivity();
        assertEquals("Fire", next.getStringExtra("name"));
        assertEquals(base + "/backgrounds/Fire/fire_orange.png", next.getStringExtra("image"));

        Activity download = open(next);
        View useNow = download.findViewById(R.id.btn_usenow);
        // A file where the category folder goes: the write fails, and the toast says so.
        File blocked = new File(ext, "Background/Fire");
        blocked.getParentFile().mkdirs();
        // createNewFile returning true shows the path was free, so the blocking file is this
        // test's own.
        assertTrue(blocked.createNewFile());
        // Counted before the tap, so the wait sees a new toast and not an earlier one.
        int toasts = ShadowToast.shownToastCount();
        download.findViewById(R.id.btn_download).performClick();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Image Download Failed", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, useNow.getVisibility());
        // With the blocking file gone, the same button now succeeds.
        assertTrue(blocked.delete());
        download.findViewById(R.id.btn_download).performClick();
        TestSupport.waitFor(() -> useNow.getVisibility() == View.VISIBLE);
        assertEquals("Image Download Succesfully", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, download.findViewById(R.id.btn_download).getVisibility());
        assertTrue(new File(ext, "Background/Fire/fire_orange.png").length() > 0);
        useNow.performClick();
        Intent edit = shadowOf(download).getNextStartedActivity();
        // bg_pass carries the remote URL, not the path of the saved file.
        assertEquals(base + "/backgrounds/Fire/fire_orange.png", edit.getStringExtra("bg_pass"));
        Activity editor = open(edit);
        ImageView frame = editor.findViewById(R.id.selected_frame);
        TestSupport.waitFor(() -> frame.getDrawable() != null);
    }

    @Test
    public void editorStickerStripFollowsConnectivityBroadcasts() throws Exception {
        FirePhotoTextSticker_Palladium_EditActivity edit = Robolectric.buildActivity(FirePhotoTextSticker_Palladium_EditActivity.class).setup().get();
        RecyclerView strip = edit.findViewById(R.id.online_sticker_recycler);
        // Loading that ends before the tab's own setup (a direct executor): the packs still reach the list, on the UI thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        edit.findViewById(R.id.online_sticker_layout).performClick();
        // Restores the normal executor before anything else is queued.
        ShadowPausedAsyncTask.reset();
        shadowOf(Looper.getMainLooper()).idle();
        // Two packs once the main looper has delivered the posted results.
        assertEquals(2, strip.getAdapter().getItemCount());
        TestSupport.waitFor(() -> strip.getAdapter() instanceof StickerRecyclerAdapter && withText(strip, "embers") != null);
        View pack = rowWith(strip, "embers");
        pack.findViewById(R.id.homeimage).performClick();
        // bubbles is tapped while the embers download is still queued, the same race as in the
        // store test.
        download(ShadowDialog.getLatestDialog().findViewById(R.id.btn_download), rowWith(strip, "bubbles").findViewById(R.id.homeimage));
        assertFalse(new File(ApiUrls.stickerPath + "bubbles").exists());
        File folder = new File(ApiUrls.stickerPath + "embers");
        // Three files in Sticker/embers and no nested embers entry inside it, plus the thumbnail
        // under Demo.
        TestSupport.waitFor(() -> folder.list() != null && folder.list().length == 3
                && !new File(folder, "embers").exists() && new File(ext, "Demo/embers.png").isFile());
        // The download leaves the strip's item count unchanged.
        assertEquals(2, strip.getAdapter().getItemCount());
        pack.findViewById(R.id.homeimage).performClick();
        RecyclerView packList = ShadowDialog.getLatestDialog().findViewById(R.id.recycler);
        TestSupport.waitFor(() -> packList.getChildCount() == 3);
        tapItem(packList, 0);
        assertEquals(1, stickers(edit));

        // Offline: the receiver turns the connectivity change into "networkStatus", and the strip lists Demo/.
        setOnline(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Offline, the strip lists Demo/, which holds only embers.png from the download above,
        // hence one row.
        TestSupport.waitFor(() -> strip.getAdapter() instanceof LocalStickerAdapter && strip.getChildCount() == 1);
        assertEquals("embers", ((TextView) strip.getChildAt(0).findViewById(R.id.video_nm)).getText().toString());
        strip.getChildAt(0).findViewById(R.id.homeimage).performClick();
        RecyclerView localList = ShadowDialog.getLatestDialog().findViewById(R.id.recycler);
        TestSupport.waitFor(() -> localList.getChildCount() == 3);
        // The third sticker of the local pack adds a second StickerView to the frame.
        tapItem(localList, 2);
        assertEquals(2, stickers(edit));

        setOnline(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.waitFor(() -> strip.getAdapter() instanceof StickerRecyclerAdapter && withText(strip, "bubbles") != null);
    }

    @Test
    public void editorBackgroundStripSavesImageAndRetriesWhenOnline() throws Exception {
        FirePhotoTextSticker_Palladium_EditActivity edit = Robolectric.buildActivity(FirePhotoTextSticker_Palladium_EditActivity.class).setup().get();
        RecyclerView categories = edit.findViewById(R.id.background_recyclerMain);
        ImageView frame = edit.findViewById(R.id.selected_frame);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // as for the sticker strip
        edit.findViewById(R.id.online_bg_layout).performClick();
        ShadowPausedAsyncTask.reset();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, categories.getAdapter().getItemCount());
        TestSupport.waitFor(() -> withText(categories, "Night") != null);
        RecyclerView night = rowWith(categories, "Night").findViewById(R.id.sub_category_recycler);
        TestSupport.waitFor(() -> night.getChildCount() == 2);
        night.getChildAt(0).findViewById(R.id.sub_category_img).performClick();
        // One tap saves night_blue.png under its own category folder and shows it in the frame;
        // the category list is then hidden.
        TestSupport.waitFor(() -> new File(ext, "Background/Night/night_blue.png").length() > 0 && frame.getDrawable() != null);
        assertEquals(View.GONE, categories.getVisibility());
        assertEquals(2, categories.getAdapter().getItemCount());

        setOnline(false);
        View retry = edit.findViewById(R.id.btn_back_to_offline);
        // Offline, opening the tab shows the retry button and keeps the categories hidden.
        edit.findViewById(R.id.online_bg_layout).performClick();
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, categories.getVisibility());
        // Retrying while still offline leaves the retry button shown.
        retry.performClick();
        assertEquals(View.VISIBLE, retry.getVisibility());
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the tab's refresh task has seen the network off
        setOnline(true);
        // Online, retry hides itself, shows the categories and reloads both of them.
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.VISIBLE, categories.getVisibility());
        TestSupport.waitFor(() -> categories.getAdapter().getItemCount() == 2 && withText(categories, "Fire") != null);
    }

    @Test
    public void failedStickerDownloadLeavesThePackNotDownloaded() throws Exception {
        FirePhotoTextSticker_Palladium_EditActivity edit = Robolectric.buildActivity(FirePhotoTextSticker_Palladium_EditActivity.class).setup().get();
        RecyclerView strip = edit.findViewById(R.id.online_sticker_recycler);
        edit.findViewById(R.id.online_sticker_layout).performClick();
        TestSupport.waitFor(() -> strip.getAdapter() instanceof StickerRecyclerAdapter && withText(strip, "bubbles") != null);
        // The first pack's thumbnail, name and image are kept and only its zip URL is swapped, so
        // the bubbles row triggers each failing download.
        OnlineSticker pack = edit.onlineStickers.get(0);
        // The server answers 404 for a pack it lacks; another one breaks off a zip midway.
        try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The raw server reads the request, sends headers and a chunk declared as hex 400,
            // 1024 bytes, sends only two of them, then closes.
            new Thread(() -> {
                try (Socket s = cut.accept()) {
                    s.getInputStream().read(new byte[4096]);
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\nPK".getBytes(StandardCharsets.US_ASCII));
                } catch (IOException ignored) {
                    // the test fails on the folder check
                }
            }).start();
            for (String zip : new String[] {base + "/stickers/gone.zip", "http://127.0.0.1:" + cut.getLocalPort() + "/cut.zip"}) {
                edit.onlineStickers.set(0, new OnlineSticker(zip, pack.getThumbUrl(), "bubbles", pack.getImageUrl()));
                rowWith(strip, "bubbles").findViewById(R.id.homeimage).performClick();
                // No second tap here; only the download itself runs.
                download(ShadowDialog.getLatestDialog().findViewById(R.id.btn_download), null);
                // After either failure no pack folder may exist, or the pack would look
                // downloaded.
                assertFalse(zip, new File(ApiUrls.stickerPath + "bubbles").exists());
            }
        }
    }

    @Test
    public void localStickerRowsReusedOnScrollShowTheirOwnPack() throws Exception {
        File demo = new File(ext, "Demo");
        demo.mkdirs();
        // Twelve copies named pack0.png to pack11.png give the offline strip more rows than fit on
        // screen.
        for (int i = 0; i < 12; i++) {
            Files.copy(new File("stubs/backend/data/stickers/embers/ember_red.png").toPath(), new File(demo, "pack" + i + ".png").toPath());
        }
        // Offline, so the editor's strip lists Demo/ through LocalStickerAdapter.
        setOnline(false);
        FirePhotoTextSticker_Palladium_EditActivity edit = Robolectric.buildActivity(FirePhotoTextSticker_Palladium_EditActivity.class).setup().get();
        RecyclerView strip = edit.findViewById(R.id.online_sticker_recycler);
        edit.findViewById(R.id.online_sticker_layout).performClick();
        TestSupport.waitFor(() -> strip.getAdapter() instanceof LocalStickerAdapter && strip.getChildCount() > 0);
        LocalStickerAdapter adapter = (LocalStickerAdapter) strip.getAdapter();
        // Scrolls 40 px at a time until position 11, the last, is bound, so rows from the start
        // have been reused.
        TestSupport.waitFor(() -> {
            strip.scrollBy(40, 0);
            return strip.findViewHolderForAdapterPosition(11) != null;
        });
        // Each visible row must show the file name at its own adapter position, without .png:
        // position 7 shows pack7.
        for (int i = 0; i < strip.getChildCount(); i++) {
            View row = strip.getChildAt(i);
            assertEquals(adapter.fileNames.get(strip.getChildAdapterPosition(row)).replace(".png", ""),
                    ((TextView) row.findViewById(R.id.video_nm)).getText().toString());
        }
        // No pack folder under Sticker/ for this thumbnail: its dialog lists no stickers.
        strip.getChildAt(0).findViewById(R.id.homeimage).performClick();
        assertEquals(0, ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    @Test
    public void backgroundRowsReusedOnScrollShowTheirOwnCategory() throws Exception {
        File data = tmp.newFolder("many");
        // Nine categories, Cat0 to Cat8, each with one image cN.png.
        for (int i = 0; i < 9; i++) {
            File category = new File(data, "backgrounds/Cat" + i);
            category.mkdirs();
            Files.copy(new File("stubs/backend/data/backgrounds/Fire/fire_red.png").toPath(), new File(category, "c" + i + ".png").toPath());
        }
        new File(ext, "Background/Cat0").mkdirs();
        // Cat0 ends with 13 images, c0 plus a10 to a21, so its scroll below waits for position 12,
        // the last.
        for (int j = 10; j < 22; j++) { // Cat0 gets 12 more images, the first 5 saved already
            Files.copy(new File("stubs/backend/data/backgrounds/Fire/fire_red.png").toPath(), new File(data, "backgrounds/Cat0/a" + j + ".png").toPath());
            if (j < 15) {
                // A one-byte file at the saved path is what marks a10 to a14 as already saved.
                Files.write(new File(ext, "Background/Cat0/a" + j + ".png").toPath(), new byte[1]);
            }
        }
        BackendServer many = BackendServer.start(data);
        try {
            PromoManager.backgroundUrl = many.baseUrl() + "/backgrounds.json";
            // The editor's strip (BackgroundAdapter): a tap saves under the row's own category.
            FirePhotoTextSticker_Palladium_EditActivity edit = Robolectric.buildActivity(FirePhotoTextSticker_Palladium_EditActivity.class).setup().get();
            RecyclerView categories = edit.findViewById(R.id.background_recyclerMain);
            edit.findViewById(R.id.online_bg_layout).performClick();
            // All nine categories must be in the adapter before scrolling.
            TestSupport.waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 9);
            // Cat8 is the last category, so reaching it reuses the rows of earlier ones.
            RecyclerView strip = scrollToRow(categories, "Cat8").findViewById(R.id.sub_category_recycler);
            TestSupport.waitFor(() -> strip.getChildCount() == 1);
            strip.getChildAt(0).findViewById(R.id.sub_category_img).performClick();
            // The image is saved under Cat8, the row's own category, not one from a reused row.
            TestSupport.waitFor(() -> new File(ext, "Background/Cat8/c8.png").length() > 0);

            // The store's tab (StoreBackgroundAdapter): a tap opens the row's own image.
            Activity store = Robolectric.buildActivity(FirePhotoTextSticker_Palladium_StoreActivity.class).setup().get();
            store.findViewById(R.id.Right_Tab).performClick();
            RecyclerView storeList = store.findViewById(R.id.background_recyclerMain);
            TestSupport.waitFor(() -> storeList.getAdapter() != null && storeList.getAdapter().getItemCount() == 9);
            // Cells reused on scrolling Cat0's strip show their own image's mark.
            RecyclerView cat0 = rowWith(storeList, "Cat0").findViewById(R.id.sub_category_recycler);
            TestSupport.waitFor(() -> {
                cat0.scrollBy(40, 0);
                return cat0.findViewHolderForAdapterPosition(12) != null;
            });
            for (int i = 0; i < cat0.getChildCount(); i++) {
                View cell = cat0.getChildAt(i);
                // Drawables from the same resource share a ConstantState, so comparing those
                // checks which mark is shown.
                int mark = cat0.getChildAdapterPosition(cell) < 5 ? R.drawable.ic_downloaded : R.drawable.ic_not_download;
                assertSame(store.getDrawable(mark).getConstantState(), ((ImageView) cell.findViewById(R.id.btn_download)).getDrawable().getConstantState());
            }
            RecyclerView storeStrip = scrollToRow(storeList, "Cat8").findViewById(R.id.sub_category_recycler);
            TestSupport.waitFor(() -> storeStrip.getChildCount() == 1);
            storeStrip.getChildAt(0).findViewById(R.id.sub_category_img).performClick();
            // The store opens Cat8's own image URL after the scroll.
            assertEquals(many.baseUrl() + "/backgrounds/Cat8/c8.png", shadowOf(store).getNextStartedActivity().getStringExtra("image"));
        } finally {
            many.stop();
        }
    }

    /** TestSupport.waitFor with the clock moving on: Picasso hands results over on a 200 ms delay of that clock. */
    private ConnectivityManager connectivity() {
        // The shadow of this service is what setOnline changes.
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Application.CONNECTIVITY_SERVICE);
    }

    private void setOnline(boolean online) {
        // A null active network is what the app sees as offline.
        shadowOf(connectivity()).setActiveNetworkInfo(online ? network : null);
    }

    private static void assertStartScreen(Intent next) {
        // Compares by class name, so the started screen need not be built.
        assertEquals(FirePhotoTextSticker_Palladium_StartActivity.class.getName(), next.getComponent().getClassName());
    }

    private static void assertUpgradeDialog(Activity splash) {
        // Checks the dialog is showing, that no screen was started behind it, then that Upgrade
        // opens the app's own store page.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("A new version of Fire Photo Text Sticker is out. Please update.",
                ((TextView) dialog.findViewById(R.id.txt_info)).getText().toString());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        dialog.findViewById(R.id.btn_upgrade).performClick();
        Intent market = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.valvolix.fire.photo.text.sticker", market.getDataString());
    }

    private static Activity open(Intent intent) throws Exception {
        assertNotNull(intent);
        // Builds and sets up whatever activity the intent names, passing the intent so its extras
        // reach it.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    private static int stickers(Activity edit) {
        // Counts only the StickerView children of the editor's frame, ignoring other views there.
        ViewGroup frame = edit.findViewById(R.id.frame_img);
        int count = 0;
        for (int i = 0; i < frame.getChildCount(); i++) {
            count += frame.getChildAt(i) instanceof StickerView ? 1 : 0;
        }
        return count;
    }

    /** The first TextView under root showing text, or null. */
    private static View withText(View root, String text) {
        // Depth-first: a TextView matches on its whole text, then each child is searched in order.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The child of list that shows text. */
    private static View rowWith(ViewGroup list, String text) {
        // Only attached children are searched, so a row scrolled off screen is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Scrolls list down a little at a time, so rows that leave are reused, until a row shows text. */
    private static View scrollToRow(RecyclerView list, String text) {
        // Scrolls 40 px down per round, so rows leaving the screen are reused before the wanted
        // one appears.
        TestSupport.waitFor(() -> {
            list.scrollBy(0, 40);
            return withText(list, text) != null;
        });
        return rowWith(list, text);
    }

    /**
     * Taps a pack's download button, then thenTap (if any) before the download task runs, then runs
     * it to its end and waits for its spinner to close.
     */
    private static void download(View button, View thenTap) {
        // Tasks submitted while paused run only on runAll, so thenTap lands before the download
        // starts.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        button.performClick();
        Dialog spinner = ShadowDialog.getLatestDialog();
        if (thenTap != null) {
            thenTap.performClick();
        }
        tasks.runAll();
        // Null restores the default executor for later tasks.
        ShadowPausedAsyncTask.overrideExecutor(null);
        TestSupport.waitFor(() -> !spinner.isShowing());
    }

    /** A finger tap (down, up) on the list's row at position, as RecyclerItemClickListener sees it. */
    private static void tapItem(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        // Taps the row's centre in the list's coordinates.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down at t and up 50 ms later, a short press that reads as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the click handling posted on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void copyTree(File from, File to) throws Exception {
        // from must be an existing directory; subfolders are created before their contents are
        // copied.
        for (File f : from.listFiles()) {
            File target = new File(to, f.getName());
            if (f.isDirectory()) {
                target.mkdirs();
                copyTree(f, target);
            } else {
                Files.copy(f.toPath(), target.toPath());
            }
        }
    }

    private static void deleteTree(File f) {
        // listFiles gives null for a plain file or a missing path, so only the delete below runs.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        // The result is ignored, so a missing path is simply skipped.
        f.delete();
    }
}
