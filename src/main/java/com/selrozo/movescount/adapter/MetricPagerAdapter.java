/*
 * ViewPager adapter for camera-overlay metric pages. It keeps three lists with the same indexes:
 * metric types for the titles, formatted values for the value and unit, and the inflated page
 * views. instantiateItem records each page view, so setValues can later rewrite the value and unit
 * on pages that already exist without re-inflating them. A click on any page is passed to the
 * optional OnOverlayClickListener.
 */
package com.selrozo.movescount.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.format.FormattedValue;
import com.selrozo.movescount.model.MetricTypes;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.view.SelrozoTextView;

import java.security.InvalidParameterException;
import java.util.ArrayList;

public final class MetricPagerAdapter extends PagerAdapter {
    private final Context context;
    private final ActivityHelper activityHelper;
    /**
     * Holds the inflated page at each position, or null until that position has been instantiated.
     */
    private final ArrayList<View> itemViews;
    private final ArrayList<MetricTypes.MetricType> metricTypes;
    private ArrayList<FormattedValue> overlayValues;
    private final OnOverlayClickListener listener;

    public MetricPagerAdapter(Context context, ActivityHelper activityHelper, ArrayList<MetricTypes.MetricType> metricTypes, ArrayList<FormattedValue> overlayValues, OnOverlayClickListener callback) {
        this.context = context;
        this.activityHelper = activityHelper;
        this.listener = callback;
        this.metricTypes = metricTypes;
        this.overlayValues = overlayValues;
        this.itemViews = new ArrayList<>();

        // Fills the list with nulls so that set(position) in instantiateItem never goes out of
        // bounds.
        for (Object metricType : this.metricTypes) {
            this.itemViews.add(null);
        }

        // The types and the values must have the same length; a mismatch throws
        // InvalidParameterException.
        if(this.metricTypes.size() != this.overlayValues.size()) {
            throw new InvalidParameterException();
        }
    }

    public final int getCount() {
        return this.metricTypes.size();
    }

    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public final Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.camera_overlay_pager_item, container, false);
        SelrozoTextView title = (SelrozoTextView)view.findViewById(R.id.overlay_pager_title);
        MetricTypes.MetricType metricType = this.metricTypes.get(position);
        // A null metric type marks the blank-photo page and gets its fixed title.
        if(metricType != null) {
            title.setText(this.activityHelper.getMetricTitle(metricType));
        } else {
            title.setText(SelrozoApplication.getStringRes(R.string.custom_camera_text_blank_photo));
        }

        FormattedValue overlayValue = this.overlayValues.get(position);
        // A null value leaves the value and unit views as the layout inflated them.
        if(overlayValue != null) {
            SelrozoTextView value = (SelrozoTextView)view.findViewById(R.id.overlay_pager_value);
            SelrozoTextView unit = (SelrozoTextView)view.findViewById(R.id.overlay_pager_unit);
            value.setText(overlayValue.getValue());
            unit.setText(overlayValue.getUnit());
        }

        view.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                if(MetricPagerAdapter.this.listener != null) {
                    MetricPagerAdapter.this.listener.onOverlayClicked();
                }

            }
        });

        container.addView(view);
        // Kept so that setValues can refresh this page in place.
        this.itemViews.set(position, view);
        return view;
    }

    public final void destroyItem(ViewGroup container, int position, Object object) {
        // Assumes the root of camera_overlay_pager_item is a RelativeLayout; any other root type
        // throws ClassCastException.
        container.removeView((RelativeLayout)object);
    }

    public final FormattedValue getValue(int position) {
        // Out-of-range positions, including negative ones, return null.
        return position >= 0 && position < this.overlayValues.size() ? this.overlayValues.get(position) : null;
    }

    public final void setValues(ArrayList<FormattedValue> values) {
        // A list of a different size is ignored entirely, and the old values stay.
        if(this.metricTypes.size() == values.size()) {
            this.overlayValues = values;

            for(int i = 0; i < this.itemViews.size(); ++i) {
                View item = this.itemViews.get(i);
                FormattedValue formattedValue = this.overlayValues.get(i);
                // Updates only pages that exist and have a non-null value; a page whose new value
                // is null keeps its previous text.
                if(item != null && formattedValue != null) {
                    SelrozoTextView value = (SelrozoTextView)item.findViewById(R.id.overlay_pager_value);
                    SelrozoTextView unit = (SelrozoTextView)item.findViewById(R.id.overlay_pager_unit);
                    value.setText(formattedValue.getValue());
                    unit.setText(formattedValue.getUnit());
                }
            }
        }

    }

    public interface OnOverlayClickListener {
        void onOverlayClicked();
    }
}
