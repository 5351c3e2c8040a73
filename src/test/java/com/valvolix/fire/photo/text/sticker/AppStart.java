/*
 * Walks the app from its launcher entry to the start screen under Robolectric, with TestSupport's
 * backend running and permissions granted first. It resolves the launcher activity through the
 * package manager, builds it, then keeps waiting until the current screen either starts another
 * activity or finishes, and builds whatever was started. Each screen it passes is saved as a PNG.
 * The walk ends when a screen finishes without starting anything, or when the start screen's grid
 * has drawn its first image. The test then requires that it ended on the start screen with at
 * least two grid entries.
 */
package com.valvolix.fire.photo.text.sticker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: launches the manifest's launcher activity with the backend stand-in
 * up, follows it to the screen it lands on, writes a PNG of each screen to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void launcherReachesStartScreenThroughBackend() throws Exception {
        System.out.println("backend stand-in at " + TestSupport.backend().baseUrl());
        TestSupport.grantPermissions();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first match is used; if the manifest declares no launcher, get(0) throws and the
        // test fails here.
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        launch.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
        // The class is loaded by the resolved name, so the test does not fix which activity is the
        // launcher.
        Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        File dir = new File("target/screens");
        while (true) {
            System.out.println("showing: " + activity.getClass().getName());
            TestSupport.screenshot(activity, new File(dir, activity.getClass().getSimpleName() + ".png"));
            final Activity current = activity;
            // Either condition ends the wait: a screen that finishes without starting anything
            // stops the walk at the null check below.
            TestSupport.waitFor(() -> shadowOf(current).peekNextStartedActivity() != null || current.isFinishing());
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                break;
            }
            activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                    .loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // The start screen is saved only after its first cell has an image, so its PNG shows
            // loaded content rather than empty cells.
            if (activity instanceof FirePhotoTextSticker_Palladium_StartActivity) {
                GridView grid = activity.findViewById(R.id.grid_view);
                TestSupport.waitFor(() -> grid.getChildCount() > 0
                        && ((ImageView) grid.getChildAt(0).findViewById(R.id.iv)).getDrawable() != null);
                System.out.println("showing: " + activity.getClass().getName());
                TestSupport.screenshot(activity, new File(dir, activity.getClass().getSimpleName() + ".png"));
                break;
            }
        }
        assertTrue(activity instanceof FirePhotoTextSticker_Palladium_StartActivity);
        assertTrue(((GridView) activity.findViewById(R.id.grid_view)).getAdapter().getCount() >= 2);
    }
}
