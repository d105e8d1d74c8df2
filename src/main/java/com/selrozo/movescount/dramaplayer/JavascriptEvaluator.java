package com.selrozo.movescount.dramaplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Runs a script in a hidden WebView and reports the value of one expression as JSON text. The
 * source is evaluated first, so the expression can call the functions it defines. Work starts at
 * construction; the result arrives on the main thread, after which the WebView is released.
 */
public final class JavascriptEvaluator {

    public interface Result {
        void onResult(String json);

        void onError();
    }

    private final Result result;
    private WebView webView;

    public JavascriptEvaluator(final Context context, final String sourcecode, final String expression, Result result) {
        this.result = result;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                start(context, sourcecode, expression);
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void start(Context context, final String sourcecode, final String expression) {
        webView = new WebView(context.getApplicationContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            private boolean started = false;

            @Override
            public void onPageFinished(WebView view, String url) {
                if (started) {
                    return;
                }
                started = true;
                // The expression's value is serialised inside the page; any exception, or a
                // value JSON cannot express, gives null and so an error.
                String script = sourcecode + "\n;(function() { try { return JSON.stringify(" + expression
                        + "); } catch (e) { return null; } })();";
                view.evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        finish(value);
                    }
                });
            }
        });
        webView.loadDataWithBaseURL("file:///android_asset/", "<html><body></body></html>", "text/html", "utf-8", null);
    }

    /**
     * The page returns the JSON text as a string, which reaches Java as a quoted JSON string.
     */
    private void finish(String value) {
        String json = null;
        try {
            Object decoded = value == null ? null : new JSONTokener(value).nextValue();
            if (decoded instanceof String) {
                json = (String) decoded;
            }
        } catch (JSONException e) {
            json = null;
        }

        webView.destroy();
        webView = null;

        if (json != null) {
            result.onResult(json);
        } else {
            result.onError();
        }
    }
}
