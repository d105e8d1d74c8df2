package com.selrozo.movescount.host;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
 * a browser) with a plain document (elements and text nodes that keep their children and
 * attributes, and lay out and draw nothing), runs the page's scripts in order (inline, or by src
 * from the app's assets under the base URL file:///android_asset/), and is reported finished to
 * the WebView's client; evaluateJavascript runs a script in the page's scope and hands its value,
 * JSON-encoded as WebView does ("null" for undefined or an exception), to the callback on the main
 * thread. The blank page loads at once; other pages loaded by URL stay Robolectric's (recorded only). Registered in
 * robolectric.properties.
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
        Matcher script = SCRIPT.matcher(data);
        while (script.find()) {
            String src = script.group(2) != null ? script.group(2) : script.group(3);
            evaluate(src == null ? script.group(4) : asset(baseUrl, src));
        }
        finished(historyUrl != null ? historyUrl : baseUrl != null ? baseUrl : "about:blank");
    }

    /** The blank page loads at once, with a fresh scope; other URLs stay recorded only. */
    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if ("about:blank".equals(url)) {
            page = null;
            finished(url);
        }
    }

    private void finished(final String url) {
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

    private static final Pattern SCRIPT = Pattern.compile(
            "<script([^>]*?src=(?:'([^']*)'|\"([^\"]*)\"))?[^>]*>(.*?)</script>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    /** The page's document: elements with their children, attributes and text, found by id or tag. */
    private static final String DOCUMENT = "(function(){"
            + "function Node(tag){this.tagName=tag;this.childNodes=[];this.attributes={};}"
            + "Node.prototype.appendChild=function(c){this.childNodes.push(c);return c;};"
            + "Node.prototype.setAttribute=function(k,v){this.attributes[k]=String(v);if(k==='id'){this.id=String(v);}};"
            + "Node.prototype.__defineSetter__('innerHTML',function(v){this.childNodes=[];});"
            + "Node.prototype.__defineGetter__('textContent',function(){return this.text!==undefined?this.text:"
            + "this.childNodes.map(function(c){return c.textContent;}).join('');});"
            + "var body=new Node('body');body.id='body';"
            + "function find(n,test){if(test(n)){return n;}for(var i=0;i<n.childNodes.length;i++){"
            + "var f=find(n.childNodes[i],test);if(f){return f;}}return null;}"
            + "window.document={body:body,"
            + "createElement:function(t){return new Node(t);},"
            + "createTextNode:function(t){var n=new Node('#text');n.text=String(t);return n;},"
            + "getElementById:function(id){return find(body,function(n){return n.id===id;});},"
            + "querySelector:function(s){return s.charAt(0)==='#'?this.getElementById(s.substring(1))"
            + ":find(body,function(n){return n.tagName===s;});}};"
            + "})();";

    /** A script file of the app's assets, by its path under the page's base URL. */
    private String asset(String baseUrl, String src) {
        String path = (baseUrl == null ? "" : baseUrl.replace("file:///android_asset/", "")) + src.replaceFirst("^\\./", "");
        try (InputStream in = webView.getContext().getAssets().open(path)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    private String evaluate(String script) {
        Context context = Context.enter();
        try {
            // Interpreted, so that scripts carrying large data literals are taken whole.
            context.setOptimizationLevel(-1);
            if (page == null) {
                page = context.initStandardObjects();
                ScriptableObject.putProperty(page, "window", page);
                context.evaluateString(page, DOCUMENT, "document", 1, null);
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
