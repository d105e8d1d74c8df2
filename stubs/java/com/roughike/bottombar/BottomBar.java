/*
 * Stand-in for the BottomBar library (com.roughike:bottom-bar), which no registry serves: a
 * horizontal bar whose child views are the tabs. Tapping a tab selects it and reports its view id
 * to the listener; the selected tab is the one shown as selected.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BottomBar extends LinearLayout {

    private OnTabSelectListener listener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final View tab = getChildAt(i);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTabWithId(v.getId());
                }
            });
        }
        if (getChildCount() > 0) {
            getChildAt(0).setSelected(true);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void selectTabWithId(int tabId) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(getChildAt(i).getId() == tabId);
        }
        if (listener != null) {
            listener.onTabSelected(tabId);
        }
    }
}
