package com.selrozo.movescount.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.ValueCallback;

/**
 * Passes the result of a javascript evaluation to the listener's onUpdateReady for SDK version >= 19
 */
public final class UpdateReadyCallback implements ValueCallback {
    final InsightElementView view;
    public UpdateReadyCallback(InsightElementView view) {
        // Reads the view's protected listener field directly through package access.
        this.view = view;
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public final void onReceiveValue(Object value) {
        // JSON-encoded result, passed on unchanged; unlike onUpdateReady, content and progress bar
        // are left untouched.
        String update = (String) value;
        view.getClassName();
        if (this.view.listener != null) {
            this.view.listener.onUpdateReady(update);
        }
    }
}
