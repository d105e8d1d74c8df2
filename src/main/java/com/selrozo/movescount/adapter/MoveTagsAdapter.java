/*
 * Supplies tag chips for a tag table from a sorted copy of the given tags, with the add-a-tag
 * label moved to the end when present. getView builds each chip. When addListener is set it treats
 * the last position as an add button, and it colors the other chips with activityHelper's color
 * for activityId.
 */
package com.selrozo.movescount.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.util.ActivityHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MoveTagsAdapter extends ArrayAdapter {

    private final List<String> tags;
    private final int layoutId;

    public TagClickListener clickListener = null;
    public AddTagListener addListener = null;
    public ActivityHelper activityHelper = null;
    public String activityId;

    @Override
    public Object getItem(int position) {
        // Reads from the sorted copy, not the list given to the superclass, so positions match
        // getCount and getView.
        return this.getTag(position);
    }

    public MoveTagsAdapter(Context context, List<String> tags) {
        super(context, R.layout.move_tag_item, tags);
        this.layoutId = R.layout.move_tag_item;
        // mutable, synchronized copy of the given tags
        this.tags = Collections.synchronizedList(new ArrayList<String>(tags));

        // Natural String order is case-sensitive, so capitalised tags sort before lower-case ones.
        Collections.sort(this.tags);

        String addTag = getContext().getString(R.string.add_a_tag);
        // Only one occurrence is moved; a label sorted to position 0 ends up last, after the other
        // tags.
        if (this.tags.contains(addTag)) {
            this.tags.remove(addTag);
            this.tags.add(addTag);
        }
    }

    @Override
    public int getCount() {
        return this.tags.size();
    }

    private String getTag(int position) {
        return this.tags.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated every time, and the passed recycled view is not reused.
        view = inflater.inflate(this.layoutId, null, false);
        TextView text = (TextView) view.findViewById(R.id.tag_text);
        final String tag = this.getTag(position);
        // mutate gives this chip its own drawable, so setting its color does not tint other chips
        // that share the same background.
        GradientDrawable myGrad = text.getBackground() != null ? (GradientDrawable) text.getBackground().mutate() : null;
        // Without an addListener, the last position is drawn as an ordinary tag.
        if (position >= this.getCount()-1 && this.addListener != null) {
            // Caps the shown label at 30 characters.
            text.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(30)
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MoveTagsAdapter.this.addListener != null) {
                        MoveTagsAdapter.this.addListener.onAddClick();
                    }
                }
            });
            if (myGrad != null) {
                myGrad.setColor(SelrozoApplication.getAppResources().getColor(R.color.selrozo_white));
            }
        }
        else {
            if (myGrad != null) {
                // activityHelper must be set before a tag chip with a background is drawn, or this
                // call fails.
                myGrad.setColor(this.activityHelper.getActivityColor(this.activityId));
            }
            if (clickListener != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checked again at click time because the listener field may be cleared
                        // after the view was built.
                        if (MoveTagsAdapter.this.clickListener != null) {
                            MoveTagsAdapter.this.clickListener.onTagClick(tag);
                        }
                    }
                });
            }
            text.setTextColor(SelrozoApplication.getAppResources().getColor(R.color.selrozo_white));
        }
        text.setText(tag);
        return view;
    }

    public interface TagClickListener {
        void onTagClick(String tag);
    }

    public interface AddTagListener {
        void onAddClick();
    }
}
