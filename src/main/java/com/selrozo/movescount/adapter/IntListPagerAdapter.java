/*
 * Abstract pager adapter that maps a page position to an int from a private list, returning -1
 * past its end.
 */
package com.selrozo.movescount.adapter;

import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;

abstract public class IntListPagerAdapter extends PagerAdapter {

    private ArrayList<Integer> values = new ArrayList<>();

    public int getValue(int position) {
        if (position < values.size()) {
            return values.get(position);
        }
        return -1;
    }
}
