/*
 * Renders a MessageConfig as a Snackbar on the given activity, resolving text and colours from
 * resources and adding an action button when the config supplies an action. Nothing is shown when
 * the activity is null or no anchor view is found.
 */
package com.selrozo.movescount.messages;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.selrozo.movescount.android.R;

public class SnackbarMessenger implements Messenger {

    @SuppressWarnings("unused")
    private static final String TAG = SnackbarMessenger.class.getSimpleName();
    private Activity activity;

    public SnackbarMessenger(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void show(MessageConfig config) {
        Activity activity = this.activity;

        View rootView = null;
        // A coordinator layout is the preferred anchor, and the activity's content view is the
        // fallback.
        if (activity != null) {
            rootView = activity.findViewById(R.id.coordinator_layout);
            if (rootView == null) {
                rootView = activity.findViewById(android.R.id.content);
            }
        }

        if (rootView != null) {
            // Code 0 maps to LENGTH_SHORT and 1 to LENGTH_LONG; every other value, such as 2 or 7,
            // falls through to LENGTH_INDEFINITE.
            Snackbar snackbar = Snackbar
                    .make(rootView, activity.getResources().getString(config.textResId),
                            //noinspection ResourceType
                            config.duration == MessageConfig.DURATION_SHORT ?
                                    Snackbar.LENGTH_SHORT :
                                    config.duration == MessageConfig.DURATION_LONG ?
                                            Snackbar.LENGTH_LONG : Snackbar.LENGTH_INDEFINITE);

            View view = snackbar.getView();
            view.setBackgroundColor(ContextCompat.getColor(activity, config.backgroundColorRes));
            ((TextView) view.findViewById(R.id.snackbar_text))
                    .setTextColor(ContextCompat.getColor(activity, config.textColorRes));

            // getAction is called once per show, and a preset may return a new action each time.
            final MessageAction action = config.getAction();

            if (action != null) {
                // Every config that has an action gets the same string resource as its label, and
                // the label text is forced to white.
                snackbar = snackbar
                        .setAction(R.string.notification_device_already_paired_action,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The action runs against the messenger's activity field
                                        // at click time.
                                        action.perform(SnackbarMessenger.this.activity);
                                    }
                                });
                snackbar.setActionTextColor(
                        ContextCompat.getColor(activity, android.R.color.white));
            }

            snackbar.show();
        }
    }
}
