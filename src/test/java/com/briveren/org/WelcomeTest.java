/*
 * Robolectric tests of the launcher splash, Welcome324Activity. It starts MActivity exactly two
 * seconds after launch and finishes itself. It stores the boot image address from the backend
 * under "last_img_url" in the "welcome" preferences and shows that stored image at the next
 * launch. The tests also check that an unusable reply neither stores anything nor crashes the app.
 * Each test either aims HttpUtil.baseUrl at a server or starts the stub, which sets it.
 */
package com.briveren.org;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.briveren.org.activity.MActivity;
import com.briveren.org.activity.Welcome324Activity;
import com.briveren.org.utils.HttpUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("welcome", 0);

    private Welcome324Activity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // This checks that the manifest's launcher entry is the splash itself.
        assertEquals(Welcome324Activity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(Welcome324Activity.class, launcher).setup().get();
    }

    private static void assertOpensMainAfterTwoSeconds(Welcome324Activity splash) {
        // At 1900 ms nothing has started yet. The extra 100 ms reaches 2000 ms, when MActivity
        // must start and the splash must finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void applicationIsCreatedFromTheManifest() {
        assertSame(app, MyApplication.getInstance());
    }

    @Test
    public void splashStoresBootImageAddressAndOpensMain() throws Exception {
        String backend = Backend.start();
        Welcome324Activity splash = launch();
        Backend.waitFor(() -> prefs.contains("last_img_url"));
        // The stored value is the stub's address followed by /boot.png.
        assertEquals(backend + "/boot.png", prefs.getString("last_img_url", null));
        assertOpensMainAfterTwoSeconds(splash);
    }

    @Test
    public void emptyReplyStoresNothingAndMainStillOpens() throws Exception {
        // This undoes the stub address that earlier tests left in the static field.
        HttpUtil.baseUrl = Common.APK_DISPLAY_CONFIG;
        Welcome324Activity splash = launch();
        Thread.sleep(500);
        assertFalse(prefs.contains("last_img_url"));
        assertOpensMainAfterTwoSeconds(splash);
    }

    @Test
    public void replyThatIsNotJsonDoesNotCrashTheApp() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // 6 is the byte length of "<html>", sent with status 200.
            exchange.sendResponseHeaders(200, 6);
            exchange.getResponseBody().write("<html>".getBytes());
            exchange.close();
        });
        server.start();
        HttpUtil.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        Throwable[] crash = new Throwable[1];
        // Exceptions on the splash's background threads would not fail the test by themselves, so
        // this handler records them.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        launch();
        Thread.sleep(500);
        // The default handler is restored before asserting, so a failure cannot leave it
        // installed.
        Thread.setDefaultUncaughtExceptionHandler(null);
        server.stop(0);
        assertNull(crash[0]);
    }

    @Test
    public void bootImageStoredAtOneLaunchShowsAtTheNext() throws Exception {
        Backend.start();
        launch();
        Backend.waitFor(() -> prefs.contains("last_img_url"));
        // The second launch must show the image whose address the first one stored, which the test
        // expects to be 60 pixels wide.
        Welcome324Activity next = launch();
        Backend.waitFor(() -> bootImageWidth(next) == 60);
        assertEquals(60, bootImageWidth(next));
    }

    private static int bootImageWidth(Welcome324Activity splash) {
        // This assumes the splash set a BitmapDrawable. Until it does, the cast or the null
        // drawable throws inside waitFor's condition.
        return ((BitmapDrawable) splash.iv_back.getDrawable()).getBitmap().getWidth();
    }
}
