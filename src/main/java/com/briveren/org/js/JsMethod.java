package com.briveren.org.js;

import com.briveren.org.activity.MActivity;
import com.briveren.org.bridge.WebView;

/**
 * The object the page's scripts reach through the WebView's bridge.
 */
public class JsMethod {

    public MActivity activity;
    public WebView webView;

    public JsMethod(MActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }
}
