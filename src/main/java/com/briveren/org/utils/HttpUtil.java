package com.briveren.org.utils;

import com.briveren.org.Common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the backend. Callers run it on bare threads, so it never throws.
 */
public class HttpUtil {

    /**
     * The backend's address; every request path is appended to it.
     */
    public static String baseUrl = Common.APK_DISPLAY_CONFIG;

    /**
     * POSTs to baseUrl followed by path and returns the reply's body, or null on any failure.
     */
    public static String post(String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            connection.setRequestMethod("POST");
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } catch (Exception e) {
            return null;
        }
    }
}
