package com.selrozo.movescount.host;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * The browser engine's script part, which Robolectric's WebView leaves out, played with Rhino: a
 * page given as data (loadDataWithBaseURL) opens a fresh global scope (window is the global, as in
 * a browser) and is reported finished to the WebView's client; evaluateJavascript runs a script in
 * the page's scope and hands its value, JSON-encoded as WebView does ("null" for undefined or an
 * exception), to the callback on the main thread. The page's markup is not run, and pages loaded
 * by URL stay Robolectric's (recorded only). Registered in robolectric.properties.
 */
@Implements(WebView.class)
public class ShadowScriptWebView extends ShadowWebView {

    @RealObject
    private WebView webView;

    private Scriptable page;

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        page = null;
        final String url = historyUrl != null ? historyUrl : baseUrl != null ? baseUrl : "about:blank";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (getWebViewClient() != null && !wasDestroyCalled()) {
                    getWebViewClient().onPageFinished(webView, url);
                }
            }
        });
    }

    @Implementation
    @Override
    protected void evaluateJavascript(final String script, final ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String value = evaluate(script);
                if (callback != null) {
                    callback.onReceiveValue(value);
                }
            }
        });
    }

    private String evaluate(String script) {
        Context context = Context.enter();
        try {
            // Interpreted, so that scripts carrying large data literals are taken whole.
            context.setOptimizationLevel(-1);
            if (page == null) {
                page = context.initStandardObjects();
                ScriptableObject.putProperty(page, "window", page);
            }
            Object result = context.evaluateString(page, script, "page", 1, null);
            Object json = NativeJSON.stringify(context, page, result, null, null);
            return json instanceof CharSequence ? json.toString() : "null";
        } catch (RhinoException e) {
            return "null";
        } finally {
            Context.exit();
        }
    }
}
