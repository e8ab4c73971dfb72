/*
 * Hosts the app's main web screen. onCreate sets up the bridge WebView, injects a JsMethod, checks
 * four permissions and calls initABData. initABData posts the app version from a worker thread,
 * and every branch that sends hands handler a what-1 message carrying B_URL_H5_ADDRESS. handler
 * runs loadPage on the main thread, which loads that address or a same-origin "url" intent extra
 * and records the choice in loadedUrl for onKeyDown. Permission results return through
 * onRequestPermissionsResult, which opens permissionDialog or starts the AutoUpdater check.
 */
package com.briveren.org.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gyf.immersionbar.ImmersionBar;
import com.briveren.org.Common;
import com.briveren.org.R;
import com.briveren.org.bridge.WebView;
import com.briveren.org.js.JsMethod;
import com.briveren.org.update.AutoUpdater;
import com.briveren.org.utils.AppUtils;
import com.briveren.org.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MActivity extends AppCompatActivity {

    public static final String B_URL_H5_ADDRESS = Common.A_URL_H5_ADDRESS;

    /**
     * Uses the intent's "url" extra only when it shares scheme, host and port with url; e.g. with
     * the default address, an extra on another host or on http falls back to url. loadedUrl is set
     * before loading so onKeyDown sees the choice.
     */
    public void loadPage(String url) {
        String extraUrl = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(extraUrl) || !isSameOrigin(extraUrl, url)) {
            loadedUrl = url;
        } else {
            loadedUrl = extraUrl;
        }
        view.loadUrl(loadedUrl);
    }

    /**
     * Compares scheme and host ignoring case and ports exactly; a candidate without scheme or
     * host, such as a bare path, is rejected. getPort returns -1 when no port is written, so an
     * explicit :443 does not match an address that omits it.
     */
    private boolean isSameOrigin(String candidate, String base) {
        Uri c = Uri.parse(candidate);
        Uri b = Uri.parse(base);
        return c.getScheme() != null && c.getScheme().equalsIgnoreCase(b.getScheme())
                && c.getHost() != null && c.getHost().equalsIgnoreCase(b.getHost())
                && c.getPort() == b.getPort();
    }

    /**
     * Built during construction on the main thread, so loadPage runs on the UI thread. Only what
     * 1 with a non-null obj loads a page; other messages are ignored.
     */
    public final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                if (Objects.nonNull(msg.obj)) {
                    loadPage((String) msg.obj);
                }
            }
            return false;
        }
    });


    /**
     * Reads the version name on the calling thread, then runs HttpUtil.post on a new thread and
     * reports back through handler, whose Looper is the main one, so loadPage touches the WebView
     * on the UI thread.
     */
    public void initABData() {
        String version = AppUtils.getVersionName(this);
        try {
            new Thread(() -> {
                Message message = Message.obtain();
                String param = "?version=" + version;
                String body = HttpUtil.post(param);
                Log.d("TAG", "APK_DISPLAY_CONFIG：" + param + "body：" + body);
                // A null or empty reply still loads the fixed address.
                if (body == null || "".equals(body)) {
                    message.what = 1;
                    message.obj = B_URL_H5_ADDRESS;
                    handler.sendMessage(message);
                    return;
                }
                try {
                    // A reply that fails to parse or lacks "data" ends in the same what-1 message
                    // with the fixed address as any other value.
                    JSONObject jsonObject = JSON.parseObject(body);
                    String data = jsonObject.getString("data");
                    if (data != null && data.equals("2")) {
                        if (data.equals("3765757")) {
                            message.what = 2;
                            message.obj = B_URL_H5_ADDRESS;
                            handler.sendMessage(message);
                        } else {
                            message.what = 1;
                            message.obj = B_URL_H5_ADDRESS;
                            handler.sendMessage(message);
                        }
                    } else {
                        message.what = 1;
                        message.obj = B_URL_H5_ADDRESS;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    message.what = 1;
                    message.obj = B_URL_H5_ADDRESS;
                    handler.sendMessage(message);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public WebView view;
    // JS方法
    public JsMethod jsMethod;

    /**
     * Created once by permissionDialog and reused on later calls; null until then.
     */
    public AlertDialog dialog;
    public String loadedUrl;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // loadedUrl changes only in loadPage, not on in-page navigation. If it ends with one of
        // these route names, back closes the screen instead of going back in history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (view != null && view.canGoBack()) {
                if (loadedUrl.endsWith("home") || loadedUrl.endsWith("n323324otify") || loadedUrl.endsWith("notify")
                        || loadedUrl.endsWith("bill") || loadedUrl.endsWith("user")) {
                    finish();
                } else {
                    view.goBack();
                }
            } else {
                finish();
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 matches the request code used in onCreate. Any single denial opens permissionDialog;
        // the update check runs only when none is denied, which includes an empty grantResults
        // array from an interrupted request.
        if (100 == requestCode) {
            boolean result = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    result = true;
                }
            }
            if (result) {
                permissionDialog();
            } else {
                new AutoUpdater(MActivity.this).checkUpdate();
            }
        }
    }

    //提示
    public final void permissionDialog() {
        // Built only once; the settings button opens this app's details page in system settings,
        // where permissions can be granted.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle("information")
                    .setMessage("The current application lacks necessary permissions. and this feature is" +
                            " temporarily unavailable. If necessary, please click the [OK] button to go to the setting center for permission authorization.")
                    .setCancelable(false)
                    .setPositiveButton("setting", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri packageURI = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    })
                    .create();
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public final void cancelPermissionDialog() {
        // dialog is null until permissionDialog has run, so this must come after it.
        dialog.cancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();
        setContentView(R.layout.asdsctivity_main);

        view = findViewById(R.id.vwiew);

        // Remote WebView debugging is on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // 设置WebView属性，能够执行Javascript脚本
        WebSettings settings = view.getSettings();
        // Page scripts and DOM storage are enabled; text zoom is fixed at 100 percent so the
        // system font size does not rescale the page, and LOAD_NO_CACHE sends every load to the
        // network.
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setTextZoom(100);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // JsMethod is built with this activity and the WebView, then exposed to page scripts
        // through addJavascriptObject.
        jsMethod = new JsMethod(this, view);
        AppUtils.getNetworkStatus(view, this);


        // 注入类
        view.addJavascriptObject(jsMethod, null);


        try {
            // Below API 23 this whole block is skipped, so neither the update check nor initABData
            // runs there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.INTERNET};
                List<String> permissionlist = new ArrayList<>();
                for (int i = 0; i < permissions.length; i++) {
                    if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                        permissionlist.add(permissions[i]);
                    }
                }
                // With all four granted, the update check runs at once; otherwise it waits for
                // onRequestPermissionsResult. initABData runs in both branches without waiting for
                // the user's answer.
                if (permissionlist.size() <= 0) {
                    new AutoUpdater(MActivity.this).checkUpdate();
                    initABData();
                } else {
                    // Requests all four, granted ones included, under code 100.
                    ActivityCompat.requestPermissions(this, permissions, 100);
                    initABData();
                }
            }
        } catch (Exception e) {
            // An exception above, such as from the update check, shows a toast and still starts
            // initABData so a page loads.
            Toast.makeText(this, "update exception:" + e.getMessage(), Toast.LENGTH_SHORT).show();
            initABData();
        }

    }
}
