/*
 * Connects NgWatchSettingsFragment to its layout. The constructor finds the required notifications
 * button and makes its clicks call onNotificationsClicked through a DebouncingOnClickListener.
 * unbind removes that listener and drops both references.
 */
package com.selrozo.movescount.mainview.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selrozo.movescount.android.R;

public class NgWatchSettingsFragment_ViewBinding<T extends NgWatchSettingsFragment> implements Unbinder {
    protected T target;

    private View notificationsButton;

    public NgWatchSettingsFragment_ViewBinding(final T target, View source) {
        this.target = target;

        notificationsButton = Utils.findRequiredView(source, R.id.notifications_button, "method 'onNotificationsClicked'");
        notificationsButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onNotificationsClicked(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        // Calling unbind a second time throws, because the first call sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        notificationsButton.setOnClickListener(null);
        notificationsButton = null;
        target = null;
    }
}
