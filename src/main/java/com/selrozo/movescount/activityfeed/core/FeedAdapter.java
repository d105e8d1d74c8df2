/*
 * Presents a FeedModel as rows of an Android list. Positions are clamped into the model's range,
 * each event gets one of two row types, and rows are filled by a MoveCommentView or a
 * MoveEventView chosen by the event's class. The model is shared by reference, so code that adds
 * to it through getModel() must call notifyDataSetChanged() for the list to refresh. getItem,
 * getItemViewType and getView all read through getItemAt, so a subclass that overrides getItemAt
 * changes the order of every row.
 */
package com.selrozo.movescount.activityfeed.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.selrozo.movescount.activityfeed.event.FeedEvent;
import com.selrozo.movescount.activityfeed.event.MoveCommentEvent;
import com.selrozo.movescount.activityfeed.event.MoveEvent;
import com.selrozo.movescount.activityfeed.model.FeedModel;
import com.selrozo.movescount.activityfeed.view.MoveCommentView;
import com.selrozo.movescount.activityfeed.view.MoveEventView;

public class FeedAdapter extends BaseAdapter {
    protected final FeedModel model;

    public final FeedModel getModel() {
        return model;
    }

    public FeedAdapter(final FeedModel model) {
        this.model = model;
    }

    @Override
    public int getCount() {
        return model.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * Clamps the position into 0..size-1 before reading the model. For a model of 3 events,
     * position -2 reads index 0 and position 5 reads index 2.
     */
    public FeedEvent getItemAt(int position) {
        if (position < 0) {
            position = 0;
        }
        if (position >= model.size()) {
            position = model.size() - 1;
        }
        return model.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns (0 and 1), since the
        // list keeps one recycle pool per type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        final FeedEvent entry = getItemAt(position);
        return entry instanceof MoveEvent ? 0
                : entry instanceof MoveCommentEvent ? 1
                : 0;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // A recycled convertView is reused only when it already has the class this event needs;
        // otherwise a new view is inflated into parent. An event of any other class throws.
        final FeedEvent entry = getItemAt(position);
        if (entry instanceof MoveCommentEvent) {
            final MoveCommentView view = convertView instanceof MoveCommentView
                    ? (MoveCommentView) convertView : MoveCommentView.inflate(parent);
            view.setEvent((MoveCommentEvent) entry);
            return view;
        } else if (entry instanceof MoveEvent) {
            final MoveEventView view = convertView instanceof MoveEventView
                    ? (MoveEventView) convertView : MoveEventView.inflate(parent);
            view.setEvent((MoveEvent) entry);
            return view;
        } else {
            throw new RuntimeException("Event not supported: " + entry.object.getType());
        }
    }
}
