/*
 * Pages through one MoveGraph per entry of graphs for a single move. The graphs list and
 * pageTitles start empty and are filled by the caller, because getCount and getPageTitle read them
 * directly. For each position, instantiateItem builds a transparent, full-size layout and puts a
 * graph in it only when the sample range for that graph's metric is above zero. The layout is kept
 * in pageViews until destroyItem removes it.
 */
package com.selrozo.movescount.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selrozo.movescount.model.MoveHeader;
import com.selrozo.movescount.model.MoveSamples;
import com.selrozo.movescount.storage.util.StorageId;
import com.selrozo.movescount.util.ActivitiesManifest;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.util.Range;
import com.selrozo.movescount.view.MoveGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class MoveGraphPageAdapter extends PagerAdapter {

    /**
     * The move samples
     */
    public final MoveSamples samples;

    /**
     * The move header
     */
    public final MoveHeader header;

    /**
     * The move's storage id
     */
    public final StorageId storageId;

    /**
     * The move's activity id
     */
    public final int activityId;

    /**
     * The active pages' views
     */
    @SuppressLint("UseSparseArrays")
    Map<Integer, View> pageViews = new HashMap<>();

    /**
     * Positions for which no page is created
     */
    final Map<Integer, Boolean> renderedPages;

    /**
     * The page titles
     */
    @SuppressLint("UseSparseArrays")
    public final Map<Integer, String> pageTitles = new HashMap<>();

    /**
     * The relevant graphs for the move
     */
    public final ArrayList<ActivitiesManifest.ActivityMetricGraph> graphs;

    public final Context context;

    public final ActivityHelper activityHelper;

    /**
     * Static, so every instance shares it, and it starts out null.
     */
    public static ActivitiesManifest activitiesManifest = null;

    /**
     * Constructs the adapter for the given move and its samples
     */
    @SuppressLint("UseSparseArrays")
    public MoveGraphPageAdapter(final Context context,
                                final ActivityHelper activityHelper,
                                final MoveHeader header,
                                final MoveSamples samples)
    {
        MoveGraph.markTimestamp("MoveGraphPageAdapter");
        this.context = context;
        this.activityHelper = activityHelper;
        this.header = header;
        this.samples = samples;
        this.pageViews = new HashMap<>();
        final Map<Integer, Boolean> rp = new HashMap<>();
        this.renderedPages = rp;
        this.storageId = header.getId();
        this.activityId = header.ActivityID;
        // Empty at this point; the caller fills it, and getCount and instantiateItem index into
        // it.
        this.graphs = new ArrayList<>();
    }

    /**
     * Returns true if the range has a range that is larger than 0.0
     */
    public static boolean hasRange(final Range<Float> range) {
        // The test is strictly greater than zero, so flat data whose minimum equals its maximum
        // gets no graph.
        return range.getRange() > 0.0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        return this.graphs.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isViewFromObject(final View arg0, final Object arg1) {
        // The page layout is itself the key object that instantiateItem returns, so object
        // identity is the match.
        return arg0 == arg1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        RelativeLayout layout = null;
        // A position listed in renderedPages gets no page and null as its key; the constructor
        // leaves this map empty.
        if (this.renderedPages.containsKey(position)) {
            return layout;
        }
        // Positions at or past graphs.size() are rejected; for example, position 3 with three
        // graphs throws.
        if (position > this.graphs.size()- 1) {
            throw new IndexOutOfBoundsException("MoveGraphPagerAdapter::instantiateItem(position) out of bounds!");
        }
        layout = new RelativeLayout(this.context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        layout.setBackgroundColor(Color.TRANSPARENT);

        // The range comes from the samples for the graph's metric id and is checked before any
        // graph view is built.
        final Range<Float> range = MoveGraph.valueRangeFor(this.storageId, this.samples, this.graphs.get(position).id);
        final boolean shouldAdd = hasRange(range);
        // Only a page with a graph is attached to the container; otherwise the empty layout is
        // still returned and recorded.
        if (shouldAdd)
        {
            final MoveGraph graph =
                    new MoveGraph(container.getContext(), this.graphs.get(position), this.header, this.samples);
            layout.addView(graph);
            container.addView(layout);
        }
        this.pageViews.put(position, layout);
        return layout;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        this.pageViews.remove(position);
        container.removeView((RelativeLayout) object);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getPageWidth(final int position) {
        // full 100% width
        return 1.f;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CharSequence getPageTitle(final int position) {
        // Returns null for any position whose title the caller never set.
        return this.pageTitles.get(position);
    }
}
