/*
 * Connects HeatmapsFragment's layout, recycler view and progress bar fields to views found by id,
 * and sets them to null in unbind. The layout and the progress bar are found as plain Views with
 * no type check. unbind works once and throws on any later call.
 */
package com.selrozo.movescount.mainview.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selrozo.movescount.android.R;

public class HeatmapsFragment_ViewBinding<T extends HeatmapsFragment> implements Unbinder {
    protected T target;

    public HeatmapsFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.layout = Utils.findRequiredView(source, R.id.dragview, "field 'layout'");
        // Fails with the quoted field name if the id is missing or the view is not a RecyclerView.
        target.heatmapRecyclerView = Utils.findRequiredViewAsType(source, R.id.heatmap_recycler_view, "field 'heatmapRecyclerView'", RecyclerView.class);
        target.heatmapProgressbar = Utils.findRequiredView(source, R.id.heatmap_list_progressbar, "field 'heatmapProgressbar'");
    }

    @Override
    public final void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.layout = null;
        target.heatmapRecyclerView = null;
        target.heatmapProgressbar = null;

        this.target = null;
    }
}
