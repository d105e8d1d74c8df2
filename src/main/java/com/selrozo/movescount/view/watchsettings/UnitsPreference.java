/*
 * List preference for units that, when its dialog is confirmed, refreshes its summary and tells a
 * single registered listener the chosen value.
 */
package com.selrozo.movescount.view.watchsettings;

import android.content.Context;
import android.util.AttributeSet;

import com.selrozo.movescount.view.SelrozoListPreference;

public class UnitsPreference extends SelrozoListPreference {

    private UnitsPreference.OnUnitChangedListener listener = null;

    public UnitsPreference(Context context) { super(context); }

    public UnitsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setOnUnitChangedListener(UnitsPreference.OnUnitChangedListener listener) {
        // The assert only runs when assertions are enabled; otherwise a second call replaces the
        // listener.
        assert this.listener == null;
        this.listener = listener;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Cancelling the dialog skips both the summary update and the callback.
        if (positiveResult) {
            updateSummary(this.getValue());
            // A listener must be set before the dialog is confirmed, because it is called without
            // a null check.
            assert listener != null;
            this.listener.onUnitChanged(this.getValue());
        }
    }

    public interface OnUnitChangedListener {
        void onUnitChanged(String units);
    }
 }
