package com.briveren.org;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.briveren.org.utils.HttpUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

/**
 * Starts stubs/backend.py once (it ends with this JVM) and points HttpUtil at it.
 */
public final class Backend {

    private static String address;

    public static String start() throws Exception {
        if (address == null) {
            Process stub = new ProcessBuilder("python3", "stubs/backend.py").redirectError(ProcessBuilder.Redirect.INHERIT).start();
            address = "http://127.0.0.1:" + new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
        }
        return HttpUtil.baseUrl = address;
    }

    // Runs the main looper until the app's background threads make condition hold, or 10 s pass.
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
