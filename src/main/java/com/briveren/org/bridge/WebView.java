package com.briveren.org.bridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

public class WebView extends android.webkit.WebView {

    public static final String DEFAULT_NAMESPACE = "jsBridge";

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Makes object's @JavascriptInterface methods reachable from the page's scripts under namespace,
     * or under DEFAULT_NAMESPACE when it is null.
     */
    @SuppressLint("JavascriptInterface")
    public void addJavascriptObject(Object object, String namespace) {
        addJavascriptInterface(object, namespace == null ? DEFAULT_NAMESPACE : namespace);
    }
}
