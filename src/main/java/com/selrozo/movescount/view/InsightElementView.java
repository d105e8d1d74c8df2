package com.selrozo.movescount.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.selrozo.movescount.android.R;

import java.util.Locale;

/**
 * This class encapsulates a webview that loads an insight element page.
 * The base class provides methods for loading the element, setting header, subheader text and accessory view.
 */

public class InsightElementView extends RelativeLayout {

	/**
	 * Tag reported by getClassName; subclasses inherit it unchanged unless they override
	 * getClassName.
	 */
	private static String className = InsightElementView.class.getSimpleName();

	// Shown while the element is loading
	public ProgressBar progressBar;

    // Receives the callbacks of the loaded element
	protected GraphCallbacks listener = null;

	// The webview showing the element
	public WebView webView = null;

    // This view contains the header and sub header text
	private SelrozoTextView headerText = null;
	private SelrozoTextView subHeaderText = null;

    public InsightElementView(Context context) {
        super(context);
        this.inflateLayout(context);
    }

    public InsightElementView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.inflateLayout(context);
    }

    public InsightElementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.inflateLayout(context);
    }

    /**
     * Return the current webview of this {@code InsightElementView}
     */
    public WebView getWebView() {
        return this.webView;
    }

    /**
     * Set the Header text
     * @param header The header text. Double quotes are removed and the text is upper cased
     */
    public void setHeaderText(final String header) {
        // Null or empty headers are ignored. The change is posted, so this may be called off the
        // UI thread.
        if(this.headerText != null) {
            if(header != null && header.length() > 0) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Results from evaluateJavascript arrive JSON-encoded, so a name Run
                        // arrives as "Run" with quotes and is shown as RUN.
                        String header2 = header.replace("\"", "");
                        header2 = header2.toUpperCase(Locale.getDefault());
                        headerText.setText(header2);
                    }
                });
            }
        }
    }

    /**
     * Override to return the default header text
     */
    public String getHeaderText() {
        // A single space is set as the header when loadElement starts.
        return " ";
    }

    /**
     * Override to return the default sub header text
     */
    public String getSubHeaderText() {
        return this.getResources().getString(R.string.insight_element_sub_header_text);
    }

    /**
     * Override to return the element type
     */
    public String getElementType() {
        return "Generic";
    }

    /**
     * Override to return the bundle name
     */
    public String getBundleName() {
        return "Generic.bundle";
    }

    public String getClassName() {
        return className;
    }

    /**
     * Runs from every constructor, so an override of getSubHeaderText is called before subclass
     * fields are initialized.
     */
    private void inflateLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Load a base layout from xml
        inflater.inflate(R.layout.insight_element_view_generic, this);
        this.headerText = (SelrozoTextView) findViewById(R.id.insight_element_header_text);
        this.subHeaderText = (SelrozoTextView)findViewById(R.id.insight_element_sub_header_text);
        this.subHeaderText.setText(this.getSubHeaderText());
    }

    /**
     * Page-side logging arrives here and is dropped.
     */
    @JavascriptInterface
    public void log(String message) {
    }

    @JavascriptInterface
    public void onUpdateReady(final String update) {
        // Javascript interface calls arrive off the UI thread, so view changes are posted.
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Content is revealed only once loadElement has found a webview; the listener
                    // is told either way.
                    if (webView != null) {
                        RelativeLayout rlv = (RelativeLayout) findViewById(R.id.insight_element_content);
                        rlv.setVisibility(VISIBLE);
                        progressBar.setVisibility(GONE);
                    }
                    listener.onUpdateReady(update);
                }
            }
        });
    }

    @JavascriptInterface
    public void onGetElementNameReady(final String name) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onElementNameReady(name);
                    if (webView != null) {
                        // Unlike the SDK 19+ path, the listener hears the name even when it is
                        // "null"; only the reveal is skipped.
                        if(!name.toLowerCase().equals("null")) {
                            RelativeLayout rlv = (RelativeLayout) findViewById(R.id.insight_element_content);
                            rlv.setVisibility(VISIBLE);
                            progressBar.setVisibility(GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Load the given HTML string into the webview.
     * @param html The html string to be loaded
     */
    public final void loadElement(final GraphCallbacks listener, final String html) {
        // Without a listener nothing changes, so the later steps can rely on listener being set.
        if(listener == null) {
            return;
        }

        this.listener = listener;

        if(this.headerText != null) {
            this.headerText.setText(this.getHeaderText());
        }

        this.webView = (WebView) this.findViewById(R.id.insight_element_webview);
        this.progressBar = (ProgressBar) this.findViewById(R.id.insight_element_progress_bar);
        // Shown before the webview check, so if the webview is missing the progress bar stays
        // visible.
        this.progressBar.setVisibility(VISIBLE);

        if(this.webView == null) {
            return;
        }

        this.webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                //Disable user to touch and drag the web
                return (arg1.getAction() == MotionEvent.ACTION_MOVE);
            }

        });

        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setHorizontalScrollBarEnabled(false);
        // Transparent, so the layout background shows behind the element.
        this.webView.setBackgroundColor(0x00000000);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setUseWideViewPort(false);

        // The page reaches this view as window.android; only methods marked @JavascriptInterface
        // are callable.
        this.webView.addJavascriptInterface(this, "android");
        this.webView.setWebChromeClient(new WebChromeClient()	{
            @SuppressWarnings("static-access")
            public boolean onConsoleMessage(ConsoleMessage cm) {
                new StringBuilder().append(cm.message()).append(" -- From line ")
                        .append(cm.lineNumber()).append(" of ").append(cm.sourceId());
                // Returning true marks console messages as handled.
                return true;
            }
        });

        // Must be set before about:blank is loaded below, or the first finish is missed.
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, final String handle) {
                super.onPageFinished(view, handle);
                getClassName();
                // The blank page finishing triggers loading the element html. Any other finished
                // URL counts as the element page and reports init complete.
                if(handle.contains("about:blank")) {
                    // The asset base URL lets relative paths in the html resolve to app assets.
                    webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
                } else {
                    InsightElementView.this.listener.onInitComplete("!!INSIGHT ELEMENT!!");
                }
            }
        });

        post(new Runnable() {

            @Override
            public void run() {
                // Loading blank first sends the real content through onPageFinished, which holds
                // the html.
                webView.loadUrl("about:blank");
            }

        });
    }

    /**
     * Request the element name from the page. On SDK version 19 and above the result comes from the javascript
     * evaluation, below that through the onGetElementNameReady call.
     * @param id The element id string
     */
    public final void requestElementName(final String id) {
        if(this.webView != null) {
            //Get the element type from the child class
            String type = this.getElementType();
            // evaluateJavascript exists only from SDK 19. Older versions run a javascript: URL
            // whose result comes back through onGetElementNameReady.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                final String command =
                        String.format("javascript:android.onGetElementNameReady(%s)",
                                String.format("(function(){var s = window.%s.getElementName('%s'); return JSON.stringify(s);})()", type, id));
                post(new Runnable() {

                    @Override
                    public void run() {
                        webView.loadUrl(command);
                    }

                });
            } else {
                String command =
                        String.format("(function(){var s = window.%s.getElementName('%s'); return s;})()", type, id);
                this.webView.evaluateJavascript(command,new ValueCallback() {

                    @Override
                    public void onReceiveValue(Object name) {
                        // The value is JSON-encoded; a null or undefined result arrives as the
                        // text null.
                        String n = (String) name;
                        getClassName();
                        if (listener != null) {
                            if(!n.toLowerCase().equals("null")) {
                                listener.onElementNameReady(n);
                                if (webView != null && subHeaderText != null) {
                                    webView.setFocusable(false);
                                    webView.setFocusable(true);
                                    RelativeLayout rlv = (RelativeLayout) findViewById(R.id.insight_element_content);
                                    rlv.setVisibility(VISIBLE);
                                    progressBar.setVisibility(GONE);
                                }
                            }
                        }
                    }

                });

            }

        }
    }

    /**
     * Set an accessory view next to the sub header
     * @param accessoryView The view provided to be added
     */
    public void setAccessoryView(final View accessoryView) {
        // Looked up on the caller's thread; the change itself is posted.
        final ViewGroup viewGroup = (ViewGroup) findViewById(R.id.accessory_view);
        post(new Runnable() {
            @Override
            public void run() {
                if(viewGroup != null) {
                    // Cleared first so only the newest accessory view is kept.
                    viewGroup.removeAllViews();
                    viewGroup.addView(accessoryView);
                }
            }
        });
    }

    /**
     * Hook on the {@link OnClickListener} for the accessory view
     * @param listener A onClickListener for the accessory view
     */
    public void setAccessoryViewOnClickListener(final OnClickListener listener) {
        final View viewGroup = findViewById(R.id.accessory_view);
        post(new Runnable() {
            @Override
            public void run() {
                if(viewGroup != null) {
                    viewGroup.setOnClickListener(listener);
                }
            }
        });
    }
}
