/*
 * Opens each activity of the app under Robolectric with native graphics, using the intents and
 * static fields its callers set, then clicks its buttons and checks which activity or chooser each
 * click starts. Before each test, setUp points the app at the local backend through TestSupport,
 * grants storage and camera permissions, turns ads on with no AdMob interstitial, and fixes the
 * creations folder. Helpers open an activity fully, drain the main looper, and take the next
 * started intent, asserting its target class or that it is a chooser. The first test records every
 * activity it opens and compares that set with the manifest, so a screen added to the manifest
 * fails the test until it is opened there too.
 */
package com.valvolix.fire.photo.text.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvolix.fire.photo.text.sticker.Class.BackgroundImage;
import com.valvolix.fire.photo.text.sticker.adapter.CreationAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dorvonia.AdConfig;
import dorvonia.FirePhotoTextSticker_Palladium_ExitActivity;
import dorvonia.FirePhotoTextSticker_Palladium_SplashActivity;
import dorvonia.PromoManager;

/** Every screen opens as its caller opens it; creations, settings, update check, start buttons, exit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
    /**
     * The Robolectric application, used for resources, intents and the package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Fully qualified names of the activities screen() has opened. Sorted, so a failed comparison
     * with the manifest set lists both sides in the same order.
     */
    private final Set<String> opened = new TreeSet<>();
    private String base;
    /**
     * Folder where saveImage writes; the creations tests expect the list's file names to be
     * relative to it.
     */
    private File folder;

    @Before
    public void setUp() throws Exception {
        // backend() starts the server only on its first call but rewrites the registration and
        // store URLs on every call. This resets the storePageUrl that the update-check test points
        // at a closed port.
        base = TestSupport.backend().baseUrl();
        TestSupport.grantPermissions();
        // These static fields outlive a test within the JVM, so each test sets them again.
        PromoManager.adsEnabled = true;
        AdConfig.adMobInterstitial = null;
        // The app_name string names the folder under Robolectric's external storage directory.
        folder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist before
     * callers look them up.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Runs only main-looper tasks already due; work posted with a delay needs TestSupport.waitFor,
     * which advances the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call takes one intent off the activity's queue of started intents, so calls must follow
     * the order of the clicks that caused them.
     */
    private static Intent started(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The intent a chooser started by activity offers. */
    private static Intent chosen(Activity activity) {
        // A chooser wraps the intent it offers in EXTRA_INTENT; this unwraps it after checking the
        // action.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Writes a 40×30 solid red JPEG at quality 90, creating the folder first if needed, and
     * returns the file.
     */
    private File saveImage(String name) throws Exception {
        folder.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Opens the screen intent names and checks it finds the given views. */
    private void screen(Intent intent, int... ids) throws Exception {
        // Resolves the activity class from the intent's component, so the screen opens with that
        // exact intent and its extras.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = open(type, intent);
        for (int id : ids) {
            // The failure message names the screen and the missing view's resource entry name, for
            // example "FirePhotoTextSticker_Palladium_ShareActivity: share_image".
            assertNotNull(type.getSimpleName() + ": " + app.getResources().getResourceEntryName(id), activity.findViewById(id));
        }
        TextView title = activity.findViewById(R.id.toolbar_txt);
        if (title != null) { // the toolbar title is txt_size, at any density
            // getDimension gives pixels at the current density, so both sides scale together under
            // the xhdpi qualifier. The 0.01 delta absorbs float rounding.
            assertEquals(type.getSimpleName(), app.getResources().getDimension(R.dimen.txt_size), title.getTextSize(), 0.01f);
        }
        // Stored as a full class name, the same form as ActivityInfo.name in the manifest check
        // below.
        opened.add(type.getName());
    }

    private Intent to(Class<?> type) {
        return new Intent(app, type);
    }

    @Test
    public void everyManifestScreenOpensWithWhatItsCallerGivesIt() throws Exception {
        // Sets a non-default density for every screen opened below, so the toolbar size check runs
        // where dp and px differ.
        RuntimeEnvironment.setQualifiers("+xhdpi");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The splash is opened with no active network. The saved NetworkInfo is put back right
        // after, so later screens see a connection again.
        shadowOf(cm).setActiveNetworkInfo(null);
        screen(to(FirePhotoTextSticker_Palladium_SplashActivity.class).setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER), android.R.id.content);
        shadowOf(cm).setActiveNetworkInfo(network);
        // Points the background and sticker list URLs at the backend's JSON routes.
        PromoManager.backgroundUrl = base + "/backgrounds.json";
        PromoManager.stickerUrl = base + "/stickers.json";
        // Screens that read their input bitmap from a static field their caller sets all get the
        // same 60×40 bitmap.
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        FirePhotoTextSticker_Palladium_MainActivity.sharedBitmap = photo;
        FirePhotoTextSticker_Palladium_CropActivity.croppedBitmap = photo;
        FirePhotoTextSticker_Palladium_EditActivity.editBitmap = photo;
        FirePhotoTextSticker_Palladium_FilterActivity.sharedBitmap = photo;
        // A real JPEG on disk, so Creation_Preview below can be given its path.
        FirePhotoTextSticker_Palladium_FilterActivity.savedFile = saveImage("saved.jpg");
        // Used both as the only BackgroundImage's two URLs for MoreCategoryListActivity and as
        // DownloadBackground's image extra.
        String image = base + "/backgrounds/Fire/fire_red.png";

        screen(to(FirePhotoTextSticker_Palladium_StartActivity.class), R.id.grid_view, R.id.bnt_start,
                R.id.btn_my_creation, R.id.btn_share, R.id.btn_store, R.id.btn_setting);
        // The exit screen lives in another package but is still listed in the manifest, so it must
        // be opened here.
        screen(to(FirePhotoTextSticker_Palladium_ExitActivity.class), R.id.btn_yes, R.id.btn_no);
        screen(to(FirePhotoTextSticker_Palladium_MainActivity.class), R.id.camera, R.id.gallery, R.id.btn_back);
        screen(to(FirePhotoTextSticker_Palladium_CropActivity.class), R.id.crop_img_view, R.id.rotate_left,
                R.id.rotate_right, R.id.crop, R.id.done);
        screen(to(FirePhotoTextSticker_Palladium_EditActivity.class), R.id.display_img, R.id.selected_frame,
                R.id.frame_img, R.id.sticker_layout, R.id.eraser_layout, R.id.btn_next, R.id.recycler_sticker);
        screen(to(FirePhotoTextSticker_Palladium_FilterActivity.class), R.id.filter_img, R.id.frame_img,
                R.id.filter_recycler, R.id.recycler_overlay, R.id.recycler_pixel, R.id.btn_next);
        screen(to(FirePhotoTextSticker_Palladium_ShareActivity.class), R.id.share_image, R.id.btn_share_image);
        screen(to(FirePhotoTextSticker_Palladium_MyCreationActivity.class), R.id.recycler, R.id.noimage);
        screen(to(FirePhotoTextSticker_Palladium_Creation_Preview.class)
                .putExtra("path", FirePhotoTextSticker_Palladium_FilterActivity.savedFile.getPath()), R.id.preview_image);
        screen(to(FirePhotoTextSticker_Palladium_Setting_Activity.class), R.id.listview, R.id.toolbar_txt);
        screen(to(FirePhotoTextSticker_Palladium_About_Activity.class), R.id.version_txt, R.id.privacy_policy);
        screen(to(FirePhotoTextSticker_Palladium_StoreActivity.class), R.id.mainPager, R.id.Left_Tab, R.id.Right_Tab);
        // The category screen needs a category name and an ArrayList of BackgroundImage under
        // "Seemore", as its caller passes them.
        screen(to(MoreCategoryListActivity.class).putExtra("categoryName", "Fire")
                .putExtra("Seemore", new ArrayList<>(Arrays.asList(new BackgroundImage(image, image)))),
                R.id.more_grid, R.id.swipe_refersh);
        screen(to(FirePhotoTextSticker_DownloadBackgroundActivity.class).putExtra("image", image).putExtra("name", "Fire"),
                R.id.display_img, R.id.btn_download, R.id.btn_usenow);

        // Collects every activity the manifest declares, as fully qualified names.
        Set<String> manifest = new TreeSet<>();
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES).activities) {
            manifest.add(info.name);
        }
        // Fifteen declared screens match the fifteen screen() calls above. The equality then
        // proves each declared screen was opened and nothing else.
        assertEquals(15, manifest.size());
        assertEquals(manifest, opened);
    }

    @Test
    public void myCreationsListPreviewShareAndDelete() throws Exception {
        // With no saved images, the noimage view shows, and tapping txtcreatenew finishes the
        // screen.
        FirePhotoTextSticker_Palladium_MyCreationActivity empty = open(FirePhotoTextSticker_Palladium_MyCreationActivity.class,
                to(FirePhotoTextSticker_Palladium_MyCreationActivity.class));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noimage).getVisibility());
        empty.findViewById(R.id.txtcreatenew).performClick();
        assertTrue(empty.isFinishing());

        // Writes image0.jpg to image5.jpg, so the list should hold six entries.
        for (int i = 0; i < 6; i++) {
            saveImage("image" + i + ".jpg");
        }
        FirePhotoTextSticker_Palladium_MyCreationActivity list = open(FirePhotoTextSticker_Palladium_MyCreationActivity.class,
                to(FirePhotoTextSticker_Palladium_MyCreationActivity.class));
        // Drains queued main-looper work before the list and the noimage view are checked.
        idle();
        assertEquals(View.GONE, list.findViewById(R.id.noimage).getVisibility());
        RecyclerView recycler = list.findViewById(R.id.recycler);
        CreationAdapter adapter = (CreationAdapter) recycler.getAdapter();
        assertEquals(6, adapter.getItemCount());
        // Ten scrolls of 300 px leave a topmost row that may have been rebound, so its click
        // handlers must act on the item now shown.
        for (int i = 0; i < 10; i++) {
            recycler.scrollBy(0, 300); // rows scrolled away are recycled for the ones below
            idle();
        }
        // Adapter position of the topmost visible row; adapter.paths holds file names relative to
        // folder.
        int position = recycler.getChildAdapterPosition(recycler.getChildAt(0));
        View row = recycler.findViewHolderForAdapterPosition(position).itemView;
        File shown = new File(folder, adapter.paths.get(position));

        // Share opens a chooser around ACTION_SEND whose EXTRA_STREAM is the file Uri of this
        // row's image.
        row.findViewById(R.id.sharecreation).performClick();
        Intent send = chosen(list);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(shown), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Delete first shows a confirmation dialog; the file must still exist until the positive
        // button is pressed.
        row.findViewById(R.id.deletecreation).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shown.exists());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming removes the file, drops the count from 6 to 5 and removes its name from
        // paths.
        idle();
        assertFalse(shown.exists());
        assertEquals(5, adapter.getItemCount());
        assertFalse(adapter.paths.contains(shown.getName()));

        // After the removal, this position holds another file. The preview intent must carry that
        // file's full path, not the deleted one's.
        recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.creationimage).performClick();
        Intent preview = started(list, FirePhotoTextSticker_Palladium_Creation_Preview.class);
        assertEquals(new File(folder, adapter.paths.get(position)).getPath(), preview.getStringExtra("path"));
        // Opening the preview with the captured intent must load the image into preview_image.
        FirePhotoTextSticker_Palladium_Creation_Preview previewScreen = open(FirePhotoTextSticker_Palladium_Creation_Preview.class, preview);
        assertNotNull(((ImageView) previewScreen.findViewById(R.id.preview_image)).getDrawable());
    }

    @Test
    public void settingsOpenAboutRateUsAndShareApp() throws Exception {
        FirePhotoTextSticker_Palladium_Setting_Activity settings = open(FirePhotoTextSticker_Palladium_Setting_Activity.class,
                to(FirePhotoTextSticker_Palladium_Setting_Activity.class));
        ListView menu = settings.findViewById(R.id.listview);
        // Menu item 0 opens About. The started intent is reused to open it, as the settings screen
        // would.
        shadowOf(menu).performItemClick(0);
        FirePhotoTextSticker_Palladium_About_Activity about = open(FirePhotoTextSticker_Palladium_About_Activity.class,
                started(settings, FirePhotoTextSticker_Palladium_About_Activity.class));
        // The version shown matches the installed versionName, checked as "1.0" in the update
        // test.
        assertEquals("1.0", ((TextView) about.findViewById(R.id.version_txt)).getText().toString());
        about.findViewById(R.id.privacy_policy).performClick();
        assertEquals("Privacy Policy", ShadowToast.getTextOfLatestToast());

        // Item 2 views the store page; its data must end with details?id= and the package name.
        shadowOf(menu).performItemClick(2);
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString(), rate.getDataString().endsWith("details?id=" + app.getPackageName()));

        // Item 3 shares the app through a chooser whose text starts with app_share_text.
        shadowOf(menu).performItemClick(3);
        Intent share = chosen(settings);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.app_share_text)));
    }

    @Test
    public void checkUpdateComparesStoreVersionWithInstalledOne() throws Exception {
        FirePhotoTextSticker_Palladium_Setting_Activity settings = open(FirePhotoTextSticker_Palladium_Setting_Activity.class,
                to(FirePhotoTextSticker_Palladium_Setting_Activity.class));
        ListView menu = settings.findViewById(R.id.listview);
        // The installed versionName is "1.0", the baseline the store version is compared against.
        assertEquals("1.0", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
        shadowOf(menu).performItemClick(1);
        // The result arrives after the click, so this polls until the latest toast is no longer
        // "check update". The backend's store page carries storeVersion from its settings file,
        // and 1.1 is expected here.
        TestSupport.waitFor(() -> !"check update".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Update available: 1.1", ShadowToast.getTextOfLatestToast());

        int closedPort;
        // Binding port 0 picks a free port. Closing the socket leaves nothing listening, so the
        // next check gets a refused connection and shows the failure toast.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        FirePhotoTextSticker_Palladium_Setting_Activity.storePageUrl = "http://127.0.0.1:" + closedPort + "/details?id=";
        shadowOf(menu).performItemClick(1);
        TestSupport.waitFor(() -> !"check update".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Could not check for update", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startScreenButtonsOpenTheirScreensAndBackOpensExit() {
        FirePhotoTextSticker_Palladium_StartActivity start = open(FirePhotoTextSticker_Palladium_StartActivity.class,
                to(FirePhotoTextSticker_Palladium_StartActivity.class));
        // Each button is clicked in turn, and started() takes its intent in the same order.
        start.findViewById(R.id.bnt_start).performClick();
        started(start, FirePhotoTextSticker_Palladium_MainActivity.class);
        start.findViewById(R.id.btn_my_creation).performClick();
        started(start, FirePhotoTextSticker_Palladium_MyCreationActivity.class);
        start.findViewById(R.id.btn_share).performClick();
        assertTrue(chosen(start).getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.app_share_text)));
        start.findViewById(R.id.btn_setting).performClick();
        started(start, FirePhotoTextSticker_Palladium_Setting_Activity.class);
        start.findViewById(R.id.btn_store).performClick();
        started(start, FirePhotoTextSticker_Palladium_StoreActivity.class);
        // Back does not simply close the start screen: it starts Exit and finishes Start.
        start.onBackPressed();
        started(start, FirePhotoTextSticker_Palladium_ExitActivity.class);
        assertTrue(start.isFinishing());
    }

    @Test
    public void exitYesEndsTheAppNoReturnsToStart() {
        FirePhotoTextSticker_Palladium_ExitActivity exit = open(FirePhotoTextSticker_Palladium_ExitActivity.class,
                to(FirePhotoTextSticker_Palladium_ExitActivity.class));
        // "No" starts the start screen again and finishes Exit.
        exit.findViewById(R.id.btn_no).performClick();
        started(exit, FirePhotoTextSticker_Palladium_StartActivity.class);
        assertTrue(exit.isFinishing());

        // A fresh Exit screen, because the first is already finishing.
        exit = open(FirePhotoTextSticker_Palladium_ExitActivity.class, to(FirePhotoTextSticker_Palladium_ExitActivity.class));
        exit.findViewById(R.id.btn_yes).performClick();
        assertTrue(exit.isFinishing());
        // "Yes" only finishes the screen; no activity is started.
        assertNull(shadowOf(exit).getNextStartedActivity());
    }
}
