/*
 * Checks the backend for a newer APK and, when one exists, downloads it inside a dialog and hands
 * it to the system installer. checkUpdate sends the installed versionName on a background thread
 * and posts showDialog to the main thread only when the reply's "data" is a non-empty address.
 * showDialog starts a second thread that streams the address into update.apk in the app's files
 * directory and posts every progress change through the main-looper handler. The install button
 * reads that same file once the download completes.
 */
package com.briveren.org.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.briveren.org.R;
import com.briveren.org.utils.AppUtils;
import com.briveren.org.utils.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Asks the backend for a newer APK; the reply's "data" is its address, empty when there is none.
 * A newer APK downloads in a dialog on layout progresss, whose button hands it to the installer.
 */
public class AutoUpdater {

    /**
     * Appended to HttpUtil.baseUrl, with the installed version added below as a query parameter.
     */
    public static final String query_url = "/boss/system/appUpdate";

    private final Activity activity;
    /**
     * Both background threads touch views only through posts to this handler, because views may
     * only change on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AutoUpdater(Activity activity) {
        this.activity = activity;
    }

    public void checkUpdate() {
        String version = AppUtils.getVersionName(activity);
        // The network call runs off the main thread. Any exception from the request or from
        // parsing its reply ends up in the catch below, so no dialog appears.
        new Thread(() -> {
            try {
                String url = JSON.parseObject(HttpUtil.post(query_url + "?version=" + version)).getString("data");
                if (url != null && !"".equals(url)) {
                    handler.post(() -> showDialog(url));
                }
            } catch (Exception e) {
                // No reply, or not JSON: no update.
            }
        }).start();
    }

    private void showDialog(String url) {
        View view = activity.getLayoutInflater().inflate(R.layout.progresss, null);
        ((TextView) view.findViewById(R.id.titleBar)).setText("New version");
        TextView txtStatus = view.findViewById(R.id.txtStatus);
        ProgressBar progress = view.findViewById(R.id.progress);
        Button install = view.findViewById(R.id.bt_install);
        // A fixed name, so each download truncates and overwrites the previous file.
        File apk = new File(activity.getFilesDir(), "update.apk");
        install.setOnClickListener(v -> install(apk));
        new AlertDialog.Builder(activity).setView(view).show();
        new Thread(() -> {
            try {
                URLConnection connection = new URL(url).openConnection();
                // This is -1 when the server sends no length, which is why the percentage below
                // checks for total > 0.
                int total = connection.getContentLength();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    // read returns -1 at end of stream, which ends the loop.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // done is a long so that done * 100 cannot overflow for files above about
                        // 21 MB. For example, 50000 of 200000 bytes gives 25.
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        // percent is a fresh local in each pass, so each posted update shows its
                        // own value. That is one post per chunk of up to 8 KB.
                        handler.post(() -> {
                            progress.setProgress(percent);
                            txtStatus.setText(percent + "%");
                        });
                    }
                }
                // This runs only after try-with-resources has closed both streams, so the file is
                // complete before install becomes enabled.
                handler.post(() -> {
                    progress.setProgress(100);
                    txtStatus.setText("Download complete");
                    install.setEnabled(true);
                });
            } catch (Exception e) {
                // A failed download never enables install.
                handler.post(() -> txtStatus.setText("Download failed"));
            }
        }).start();
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FileProvider throws unless the packageName + ".fileprovider" authority is declared and
        // covers the files directory.
        intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk),
                "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI. NEW_TASK lets it start as its
        // own task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
