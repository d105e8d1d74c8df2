/*
 * Pager title adapter that turns activity ids into upper-case activity names, passing the "manual
 * move" label through unchanged.
 */
package com.selrozo.movescount.adapter;

import android.content.Context;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.util.ActivityHelper;

import java.util.List;

public final class ActivityNameAdapter extends SelrozoTextPagerAdapter {
    private final ActivityHelper activityHelper;

    public ActivityNameAdapter(Context context, ActivityHelper activityHelper, List<String> data) {
        super(context, data);
        this.activityHelper = activityHelper;
    }

    protected final String getTitle(int index) {
        String manualMoveString = this.context.getResources().getString(R.string.manual_move);
        String title = labels.get(index);
        // Any label other than the localized manual-move string is treated as an activity id, and
        // its name is looked up and upper-cased.
        return !title.equals(manualMoveString) ? this.activityHelper.getActivityNameById( labels.get( index ) ).toUpperCase() : title;
    }
}
