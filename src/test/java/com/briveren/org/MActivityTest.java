/*
 * Robolectric tests of MActivity against the backend stub: the default and extra-supplied page
 * addresses, the back key, permission answers, the no-connection toast, the script bridge object
 * and the update download. Each test starts the activity through launch, which waits until
 * loadedUrl is set. Update checks only run once permissions are granted, either up front through
 * grantPermissions or through an all-zero permission result.
 */
package com.briveren.org;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.briveren.org.activity.MActivity;
import com.briveren.org.bridge.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class MActivityTest {

    /**
     * The permissions are listed in the order that the result arrays below answer them. Index 1 is
     * the one denied in the permission test.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.INTERNET};
    /**
     * This address is accepted as an extra. Each rejected address in the tests differs from it in
     * exactly one of scheme, host or port.
     */
    private static final String SITE = "https://www.sample-app.example/#/";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // This points HttpUtil.baseUrl back at the stub before every test, since other tests aim
        // it elsewhere.
        Backend.start();
    }

    // Starts MActivity as the splash does, with a url extra, and waits for its page.
    private static MActivity launch(String url) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MActivity.class).putExtra("url", url);
        MActivity activity = Robolectric.buildActivity(MActivity.class, intent).setup().get();
        // waitFor keeps idling the main looper until the activity has recorded the address it
        // loaded.
        Backend.waitFor(() -> activity.loadedUrl != null);
        return activity;
    }

    @Test
    public void mainPageLoadsTheDefaultAddress() throws Exception {
        // A null extra falls back to the default address. With a connection present, no toast is
        // shown.
        assertEquals(Common.A_URL_H5_ADDRESS, shadowOf(launch(null).view).getLastLoadedUrl());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void urlExtraLoadsOnlyWithTheSameSchemeHostAndPort() throws Exception {
        assertEquals(SITE + "bill", shadowOf(launch(SITE + "bill").view).getLastLoadedUrl());
        // These are, in order, another scheme, another host and another port (8443). Each falls
        // back to the default address.
        for (String other : new String[]{"http://www.sample-app.example/", "https://other.example/", "https://www.sample-app.example:8443/"}) {
            assertEquals(Common.A_URL_H5_ADDRESS, launch(other).loadedUrl);
        }
    }

    // Back after a link followed inside the page, which grows the history but not loadedUrl.
    private static MActivity backAfterLink(String url) throws InterruptedException {
        MActivity activity = launch(url);
        // Two entries make the history able to go back, while loadedUrl stays at the launch
        // address.
        shadowOf(activity.view).pushEntryToHistory(activity.loadedUrl);
        shadowOf(activity.view).pushEntryToHistory(SITE + "detail");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        return activity;
    }

    @Test
    public void backGoesBackInHistoryButClosesOnRootRoutesOrWithoutHistory() throws Exception {
        // With an empty history, back finishes the activity.
        MActivity noHistory = launch(null);
        noHistory.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(noHistory.isFinishing());

        MActivity page = backAfterLink(null);
        assertEquals(1, shadowOf(page.view).getGoBackInvocations());
        assertFalse(page.isFinishing());

        // A "home" route counts as a root, so back closes the activity without calling goBack,
        // even though history exists.
        MActivity root = backAfterLink(SITE + "home");
        assertEquals(0, shadowOf(root.view).getGoBackInvocations());
        assertTrue(root.isFinishing());
    }

    @Test
    public void missingPermissionsAreRequestedAndAnswered() throws Exception {
        MActivity activity = launch(null);
        // Launching without granted permissions requests them with request code 100.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        // This clears earlier starts so that the settings intent is the next one read.
        shadowOf(activity).clearNextStartedActivities();

        // 0 means granted and -1 means denied. A single denial shows the "information" dialog.
        activity.onRequestPermissionsResult(100, PERMISSIONS, new int[]{0, -1, 0, 0});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("information", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click handling that was posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.briveren.org", settings.getDataString());

        // new int[4] is all zeros, so every permission counts as granted. That starts the update
        // check, whose dialog replaces the earlier one.
        activity.onRequestPermissionsResult(100, PERMISSIONS, new int[4]);
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        // bt_install exists only in the update dialog's layout.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.bt_install));
    }

    @Test
    public void noConnectionTellsTheUser() throws Exception {
        // A null active network takes the no-connection branch.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        launch(null);
        assertEquals(app.getString(R.string.msg_net_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void jsMethodIsReachableFromThePage() throws Exception {
        MActivity activity = launch(null);
        // The same instance is registered under DEFAULT_NAMESPACE.
        assertSame(activity.jsMethod, shadowOf(activity.view).getJavascriptInterface(WebView.DEFAULT_NAMESPACE));
    }

    @Test
    public void newerApkDownloadsAndInstallHandsItToTheInstaller() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        MActivity activity = launch(null);
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button install = dialog.findViewById(R.id.bt_install);
        // The install button becomes enabled only after the download loop has finished and closed
        // the file.
        Backend.waitFor(install::isEnabled);
        assertEquals("Download complete", ((TextView) dialog.findViewById(R.id.txtStatus)).getText().toString());
        // The downloaded file must match the stub's APK byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/app-1.1.apk")),
                Files.readAllBytes(new File(app.getFilesDir(), "update.apk").toPath()));

        install.performClick();
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("content://com.briveren.org.fileprovider/apk/update.apk", installer.getDataString());
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }

    @Test
    public void sameVersionShowsNoUpdate() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // With version 1.1 installed, the test expects the backend to return no address, so
        // checkUpdate posts no dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
        launch(null);
        // The absence of a dialog cannot be waited for, so the test sleeps a fixed time and then
        // drains the main looper.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
