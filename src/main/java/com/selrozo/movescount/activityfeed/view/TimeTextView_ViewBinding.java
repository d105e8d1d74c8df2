/*
 * Copies four string resources into a TimeTextView's fields at construction: the just-now and
 * yesterday texts and the minute and hour unit symbols. The View-taking constructor only forwards
 * the view's Context.
 */
package com.selrozo.movescount.activityfeed.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;

import com.selrozo.movescount.android.R;

public class TimeTextView_ViewBinding<T extends TimeTextView> implements Unbinder {
    protected T target;

    @Deprecated
    public TimeTextView_ViewBinding(T t, View view) {
        this(t, view.getContext());
    }

    public TimeTextView_ViewBinding(T t, Context context) {
        this.target = t;
        // The strings come from the given Context's resources, so they follow that context's
        // configuration.
        Resources resources = context.getResources();
        t.justNowString = resources.getString(R.string.shoutbox_timeago_just_now);
        t.yesterdayString = resources.getString(R.string.shoutbox_timeago_yesterday);
        t.minuteUnitSymbol = resources.getString(R.string.unit_symbol_minute);
        t.hourUnitSymbol = resources.getString(R.string.unit_symbol_hour);
    }

    @Override
    public final void unbind() {
        // unbind only drops the held target, so the copied strings stay on the view. A second call
        // throws.
        if (this.target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
    }
}
