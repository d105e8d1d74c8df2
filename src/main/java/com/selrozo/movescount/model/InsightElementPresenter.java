/*
 * Base presenter that ties an InsightElementView web widget to the move history adapter. onResume
 * restores preferences and then initWithElement stores the context, adapter and view. It loads an
 * HTML shell that pulls in the widget script for the view's element type and bundle. The view
 * reports back through the GraphCallbacks from getInsightElementCallback. On init or graph ready,
 * updateGraph turns generateStateJSON into a script that creates window.widget once and calls its
 * update. onPause hides the content and progress bar and saves preferences. Subclasses override
 * the state, the preference and callback methods, and the onMovesAdapterSet hook.
 */
package com.selrozo.movescount.model;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.RelativeLayout;

import com.selrozo.movescount.adapter.MoveHistoryAdapter;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.storage.profile.UserProfile;
import com.selrozo.movescount.view.GraphCallbacks;
import com.selrozo.movescount.view.InsightElementView;

import java.util.Locale;

public class InsightElementPresenter<T extends InsightElementView> {

    public final UserProfile userProfile;
    private final static String TAG = InsightElementPresenter.class.getSimpleName();
    /**
     * Stays null until initWithElement gets a non-null view. updateGraph and the callbacks check
     * for this before touching it.
     */
    private T insightElementView = null;
    protected MoveHistoryAdapter movesAdapter;
    /**
     * Set only by initWithElement. onPause passes it to savePreferences even if it was never set.
     */
    protected Context context = null;

    public T getInsightElementView() {
        return insightElementView;
    }

    public void setInsightElementView(T insightElementView) {
        this.insightElementView = insightElementView;
    }

    public MoveHistoryAdapter getMovesAdapter() {
        return movesAdapter;
    }

    public InsightElementPresenter(UserProfile userProfile) {
        this.userProfile = userProfile;
    }


    protected String logTag() {
        return TAG;
    }

    public void savePreferences(Context context) {

        logTag();
    }

    public void restorePreferences(Context context) {

        logTag();
    }

    public void onPause() {

        logTag();
        if (getInsightElementView() != null) {
            T insightElementView = getInsightElementView();
            // Expects the view's layout to contain insight_element_content as a RelativeLayout.
            RelativeLayout content = (RelativeLayout) insightElementView.findViewById(R.id.insight_element_content);
            content.setVisibility(View.INVISIBLE);
            insightElementView.progressBar.setVisibility(View.INVISIBLE);
        }

        // Runs after the view is hidden, and even when no view is attached.
        savePreferences(context);
    }

    public void onResume(Context context, T insightView, MoveHistoryAdapter movesAdapter) {

        logTag();
        // Restoring comes first so that saved settings are in place before the widget loads and
        // asks for its first state.
        restorePreferences(context);
        initWithElement(context, insightView, movesAdapter);
    }

    final public void setAdapter(MoveHistoryAdapter movesAdapter) {

        this.movesAdapter = movesAdapter;
        // The hook runs after the field is assigned, so overrides can read movesAdapter.
        onMovesAdapterSet();
    }

    protected void onMovesAdapterSet() {
    }

    public void updateGraph() {

        logTag();
        if (getInsightElementView() != null) {
            String stateJSON = generateStateJSON();
            // The base "{}" is non-empty, so this check passes for it too.
            if (stateJSON != null && stateJSON.length() > 0) {
                final T interactiveView = getInsightElementView();
                String graphState = generateStateJSON();

                if (interactiveView.webView != null) {
                    // widget width in dp
                    DisplayMetrics metrics = new DisplayMetrics();
                    ((WindowManager) interactiveView.webView.getContext().getSystemService(Context.WINDOW_SERVICE))
                            .getDefaultDisplay().getMetrics(metrics);
                    // Width in dp. For example, 1080 px at density 3.0 gives 360, printed by %.0f
                    // as 360. A density that is not positive gives 0, and then no script runs.
                    float widthPixels = metrics.widthPixels;
                    float density = metrics.density;
                    float width;
                    if (density > 0.0F) {
                        width = widthPixels / density;
                    } else {
                        width = 0.0F;
                    }

                    if (width > 0.0F) {
                        // evaluateJavascript exists only from KitKat on. Older devices load a
                        // javascript: URL that hands the stringified result to the page's android
                        // object, posted to the view's thread.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            final String script = String.format("javascript:android.onUpdateReady(%s)",
                                    String.format("(function(){if(!window.widget){window.widget = new window.%s('body',{width:%.0f,height:259});};var s = window.widget.update(%s); return JSON.stringify(s);})()",
                                            interactiveView.getElementType(), Float.valueOf(width), graphState));
                            interactiveView.post(new Runnable() {
                                @Override
                                public void run() {
                                    interactiveView.webView.loadUrl(script);
                                }
                            });
                        } else {
                            // The widget is built at a fixed height of 259. WebView passes the
                            // script's return value, encoded as JSON, to the callback, which
                            // forwards it to onUpdateReady.
                            String script = String.format("(function(){if(!window.widget){window.widget = new window.%s('body',{width:%.0f,height:259});};var s = window.widget.update(%s); return s;})()",
                                    interactiveView.getElementType(), Float.valueOf(width), graphState);
                            interactiveView.webView.evaluateJavascript(script, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    getInsightElementCallback().onUpdateReady(value);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Default callbacks: init and graph ready both redraw, while name and update results are
     * ignored.
     */
    public GraphCallbacks getInsightElementCallback() {

        logTag();
        return new GraphCallbacks() {
            @Override
            public void onInitComplete(String methodId) {

                logTag();
                updateGraph();
            }

            @Override
            public void onGraphReady(String methodId) {

                logTag();
                updateGraph();
            }

            @Override
            public void onElementNameReady(String result) {

                logTag();
            }

            @Override
            public void onUpdateReady(String methodId) {

                logTag();
            }
        };
    }

    private void initWithElement(Context context, T interactiveView, MoveHistoryAdapter movesAdapter) {

        logTag();

        // If any argument is null, the presenter is left as it was and no HTML is loaded.
        if ((context == null) || (interactiveView == null) || (movesAdapter == null)) {
            return;
        }

        this.context = context;
        setAdapter(movesAdapter);
        setInsightElementView(interactiveView);
        if (getInsightElementView() != null) {
            T insightElementView = getInsightElementView();
            String elementType = insightElementView.getElementType();
            String bundleName = insightElementView.getBundleName();

            // The body id "body" matches the 'body' selector given to the widget constructor in
            // updateGraph. The script path is relative, in the form
            // ./widgets/<elementType>/<bundleName>.js.
            String newHTML = "<html><head>"
                             + "<meta name=\"viewport\" "
                             + "content=\"width=device-width,initial-scale=1.0,maximum-scale=1.0,minimum-scale=1.0,user-scalable=no\">"
                             + "<meta charset=\"UTF-8\"></head><body id=\"body\" style=\"margin:0px;\">"
                             + "<script src='" + String.format("./widgets/%s/%s.js", elementType, bundleName) + "'></script>"
                             + "</body></html>";

            insightElementView.loadElement(getInsightElementCallback(), newHTML);
        }
    }

    /**
     * The base state is an empty JSON object.
     */
    public String generateStateJSON() {

        logTag();
        return "{}";
    }

    final public String getLanguage() {
        // Uses the default locale's language code, and falls back to "en" when it is empty.
        String language = Locale.getDefault().getLanguage();
        if (language == null || language.length() <= 0) {
            language = "en";
        }

        return language;
    }
}
