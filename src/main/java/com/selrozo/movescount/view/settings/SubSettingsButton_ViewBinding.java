/*
 * Butter Knife binding that looks up the required title TextView when constructed and clears it on
 * unbind. It holds the target so that unbind runs only once.
 */
package com.selrozo.movescount.view.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SubSettingsButton_ViewBinding<T extends SubSettingsButton> implements Unbinder {
    protected T target;

    public SubSettingsButton_ViewBinding(T target, View source) {
        this.target = target;

        // Required fields
        target.titleTextView = Utils.findRequiredViewAsType(source, android.R.id.title, "field 'titleTextView'",
                TextView.class);
    }

    @Override
    public final void unbind() {
        T target = this.target;
        // A second unbind finds the target already nulled and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.titleTextView = null;

        this.target = null;
    }
}
