/*
 * Runs the whole app twice under Robolectric against the backend stub, starting from the
 * manifest's launcher activity. Each pass opens the splash, lets it start MActivity, grants any
 * requested permissions, waits for the update dialog to finish downloading, then prints the loaded
 * page and the splash's stored preferences and saves PNG screenshots. The second pass sees the
 * preferences written by the first.
 */
package com.briveren.org;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.briveren.org.activity.MActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: Android's part under Robolectric. With the backend stub running, launches the app twice
 * from its manifest's launcher activity, prints what shows and saves each screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        for (int launch = 1; launch <= 2; launch++) {
            Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            // This gives the splash's background work real time to finish before its screen is
            // captured.
            Thread.sleep(1000);
            save(splash.getWindow().getDecorView(), launch + "-splash");
            // Two seconds of main-looper time runs the splash's delayed start of MActivity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            MActivity main = (MActivity) open(shadowOf(splash).getNextStartedActivity());
            ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
            if (asked != null) { // the user grants them
                shadowOf(app).grantPermissions(asked.requestedPermissions);
                // All zeros answers every requested permission as granted, which lets the update
                // check begin.
                main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[4]);
            }
            // waitFor gives up after 10 s, so a missing update dialog does not stop the pass.
            Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.bt_install).isEnabled());
            System.out.println(main.getClass().getName() + " shows " + shadowOf(main.view).getLastLoadedUrl()
                    + "; the splash stored " + splash.getSharedPreferences("welcome", 0).getAll());
            save(main.getWindow().getDecorView(), launch + "-main");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null) {
                save(dialog.getWindow().getDecorView(), launch + "-update");
                // Resetting keeps the second pass from finding the first pass's dialog.
                ShadowDialog.reset();
            }
        }
    }

    private static Activity open(Intent intent) throws Exception {
        // The class comes from the intent's component, so the same helper opens the splash and
        // MActivity.
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
    }

    private static void save(View view, String name) throws Exception {
        // Idling first lets pending layout finish. createBitmap throws if the view still has zero
        // width or height.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The target/ directory must already exist or the stream cannot open.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/" + name + ".png"));
        System.out.println("saved target/" + name + ".png");
    }
}
