/*
 * Looks up the swipe refresh layout and the event list in a source view and assigns them to an
 * ActivityFeedActivity. unbind clears both fields and then the target, so a second unbind throws
 * IllegalStateException.
 */
package com.selrozo.movescount.activityfeed;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selrozo.movescount.android.R;

public class ActivityFeedActivity_ViewBinding<T extends ActivityFeedActivity> implements Unbinder {
    protected T target;

    public ActivityFeedActivity_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when the id is missing or the view has another type, and
        // the quoted string names the field in that error.
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.eventListView = Utils.findRequiredViewAsType(source, R.id.event_list, "field 'eventListView'", ListView.class);
    }

    @Override
    public final void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.swipeRefreshLayout = null;
        target.eventListView = null;

        this.target = null;
    }
}
