/*
 * Fills each list row for an ActivityHeader: the glyph icon takes the header's round-icon id and
 * size and a colour that ActivityHelper picks by activity id, while the selection flag sets both
 * the title colour and whether the checkmark shows.
 */
package com.selrozo.movescount.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.model.ActivityHeader;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.view.GlyphIcon;

import java.util.List;

/**
 * List-view rows over ActivityHeader items: the activity's round icon, its title, and a checkmark
 * shown when it is selected. The adapter works on the caller's list itself.
 */
public final class ActivityHeaderAdapter extends ArrayAdapter<ActivityHeader> {
    private final ActivityHelper activityHelper;

    public ActivityHeaderAdapter(Context context, ActivityHelper activityHelper, List<ActivityHeader> headers) {
        // The layout id goes to ArrayAdapter too, but getView below inflates the row itself.
        super(context, R.layout.activity_list_item, headers);
        this.activityHelper = activityHelper;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old values until they are overwritten, so every view below is
        // set on each call, including GONE for the checkmark.
        final View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.activity_list_item, parent, false);
        final ActivityHeader header = getItem(position);
        final GlyphIcon icon = (GlyphIcon) view.findViewById(R.id.item_icon_good);
        icon.setIconId(header.getRoundIcon().getIconId());
        icon.setGlyphDimension(header.getRoundIcon().getIconDimension());
        // The colour depends on the activity, not on selection; only the title and the checkmark
        // show selection.
        icon.setGlyphColor(activityHelper.getActivityColor(header.getActivityId()));
        final TextView title = (TextView) view.findViewById(R.id.item_title);
        title.setText(header.getTitle());
        title.setTextColor(ContextCompat.getColor(getContext(),
                header.isSelected() ? R.color.selrozo_text_normal : R.color.selrozo_text_disabled));
        ((ImageView) view.findViewById(R.id.item_checkmark)).setVisibility(header.isSelected() ? View.VISIBLE : View.GONE);
        return view;
    }
}
