/*
 * Shows a splash screen for two seconds, then opens MActivity and finishes. onCreate starts
 * getData, which asks the server for a boot image address on a worker thread and saves it under
 * "last_img_url" in the "welcome" preferences. It also downloads the address saved at an earlier
 * launch and hands the decoded bitmap to handler for iv_back, so an address fetched now is shown
 * on a later launch.
 */
package com.briveren.org.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gyf.immersionbar.ImmersionBar;
import com.briveren.org.R;
import com.briveren.org.utils.HttpUtil;

import java.io.InputStream;
import java.net.URL;

public class Welcome324Activity extends AppCompatActivity {

    public static final String query_url = "/boss/system/bootImage";
    /**
     * Only what 100 is acted on; the 101 messages getData sends on empty or unreadable replies are ignored.
     */
    public Handler imgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                ImageBean imageBean = (ImageBean) msg.obj;
                imageBean.getImageView().setImageBitmap(imageBean.getBitmap());
            }
        }
    };
    public ImageView iv_back;
    public SharedPreferences sharedPreferences;
    /**
     * Created on the main thread, so the bitmap decoded on the worker is set on iv_back on the UI
     * thread, the only thread allowed to touch views.
     */
    public final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                iv_back.setImageBitmap((Bitmap) msg.obj);
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();
        setContentView(R.layout.activity_welcomedss);

        iv_back = findViewById(R.id.iv_back);
        sharedPreferences = getSharedPreferences("welcome", Context.MODE_PRIVATE);
        // getData writes its result with apply() from a worker, so the read below normally still
        // returns the address from a previous launch; an empty value skips the download.
        getData();
        String lastImgUrl = sharedPreferences.getString("last_img_url", "");
        if (!"".equals(lastImgUrl)) {
            // The boot image stored at an earlier launch, fetched off the main thread.
            new Thread(() -> {
                try (InputStream in = new URL(lastImgUrl).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // A stream that does not decode yields null and nothing is sent, leaving the
                    // layout's default image; try-with-resources closes the stream.
                    if (bitmap != null) {
                        handler.obtainMessage(1, bitmap).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        }

        // Fires after 2000 ms whether or not either thread has finished; finish removes the splash
        // so back from MActivity does not return here.
        new Handler().postDelayed(() -> {
            Intent intent = new Intent(Welcome324Activity.this, MActivity.class);
            startActivity(intent);
            finish();
        }, 2000);
    }

    /**
     * Stores the "data" string under "last_img_url" for a later launch; apply() writes it
     * asynchronously. A reply that is not a JSON object counts as empty.
     */
    public void getData() {
        try {
            // The outer catch covers only starting the thread, not failures inside it.
            new Thread(() -> {
                String body = HttpUtil.post(query_url);
                if (body == null || "".equals(body)) {
                    Message message = Message.obtain();
                    message.what = 101;
                    imgHandler.sendMessage(message);
                    return;
                }
                String data = null;
                try {
                    JSONObject jsonObject = JSON.parseObject(body);
                    data = jsonObject.getString("data");
                } catch (Exception e) {
                    // Not a JSON object: handled as an empty reply.
                }
                // On a missing or empty value nothing is stored, so the address from the previous
                // launch stays.
                if (data == null || "".equals(data)) {
                    Message message = Message.obtain();
                    message.what = 101;
                    imgHandler.sendMessage(message);
                    return;
                }
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("last_img_url", data);
                edit.apply();
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
