/*
 * Pager of empty, transparent pages, one per activity plus a leading "all moves" page. Each
 * position maps to an activity id, a colour and a title. Ids are ordered by numeric value, and
 * position 0 stands for all activities, so it has no id and uses the plain text colour.
 */
package com.selrozo.movescount.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.util.ActivityHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class ActivityPagerAdapter extends IntListPagerAdapter {
    private final Context context;
    private final ActivityHelper activityHelper;
    /**
     * Position 0 holds the "all moves" label; the later positions hold activity ids in ascending
     * numeric order.
     */
    final ArrayList<String> activities;

    public ActivityPagerAdapter(Context context, ActivityHelper activityHelper, ArrayList<String> activityIds) {
        this.context = context;
        this.activityHelper = activityHelper;
        this.activities = activityIds;
        // Sorts and then inserts into the caller's list itself, so the caller sees these changes
        // too. Sorting must come before the insert, because the comparator's parseInt would throw
        // NumberFormatException on the label.
        Collections.sort(this.activities, new NumericStringComparator());
        this.activities.add(0, this.context.getResources().getString(R.string.all_moves));
    }

    public final int getCount() {
        return this.activities.size();
    }

    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public final int getValue(int position) {
        // Page 0 has no activity and uses the plain text colour; other pages use the colour of
        // their activity.
        return position == 0 ? this.context.getResources().getColor(R.color.selrozo_text) : this.activityHelper.getActivityColor(this.activities.get(position));
    }

    public final Object instantiateItem(ViewGroup container, int position) {
        RelativeLayout view = new RelativeLayout(this.context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Pages are empty transparent placeholders.
        view.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        view.setBackgroundColor(Color.TRANSPARENT);
        container.addView(view);
        return view;
    }

    public final void destroyItem(ViewGroup container, int position, Object object) {
        // The cast matches the RelativeLayout that instantiateItem creates.
        container.removeView((RelativeLayout)object);
    }

    public final float getPageWidth(int position) {
        return 1.0F;
    }

    public final String getActivityId(int position) {
        // Returns null for the "all moves" page and for positions past the end.
        return position < this.activities.size() && position != 0 ? this.activities.get(position) : null;
    }

    public final CharSequence getPageTitle(int position) {
        // Page 0 shows the label as it is; every other page looks up the activity's name from its
        // id and upper-cases it.
        return position == 0 ? activities.get(position) : this.activityHelper.getActivityNameById( activities.get( position ) ).toUpperCase();
    }

    private final class NumericStringComparator implements Comparator {
        private NumericStringComparator() {
        }

        /**
         * Compares ids as integers, so "9" sorts before "10", which a plain string order would
         * reverse; an id that is not a number throws NumberFormatException.
         */
        public final int compare(Object first, Object second) {
            String actionType1 = (String)first;
            String actionType2 = (String)second;
            Integer type1 = Integer.parseInt(actionType1);
            Integer type2 = Integer.parseInt(actionType2);
            return type1.compareTo(type2);
        }
    }
}
