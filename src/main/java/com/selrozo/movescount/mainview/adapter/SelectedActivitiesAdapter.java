/*
 * RecyclerView adapter that lists activities with a colored icon, a title and a check mark on the
 * selected ones. Rows are inflated once and their views are bound through ButterKnife in the
 * holder. A tap on a row publishes that activity's id on clickSubject, and the list only changes
 * when the caller updates it and notifies the adapter.
 */
package com.selrozo.movescount.mainview.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.model.ActivityHeader;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.view.GlyphIcon;

import java.util.List;

public final class SelectedActivitiesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * PublishSubject passes ids only to current subscribers, so taps made before anyone subscribes
     * are lost.
     */
    public final rx.subjects.PublishSubject<String> clickSubject;
    private final Context context;
    private final ActivityHelper activityHelper;
    /**
     * Public and mutable; whoever changes it or a header's selection must notify the adapter to
     * redraw.
     */
    public List<ActivityHeader> activities;

    public SelectedActivitiesAdapter(Context context, ActivityHelper activityHelper, List<ActivityHeader> activities) {
        this.context = context;
        this.activityHelper = activityHelper;
        this.activities = activities;
        this.clickSubject = rx.subjects.PublishSubject.create();
    }

    @Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_list_item, parent, false);
        return new ActivityViewHolder(view);
    }

    @Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ActivityViewHolder h = (ActivityViewHolder) holder;
        final ActivityHeader header = activities.get(position);

        h.icon.setIconId(header.getRoundIcon().getIconId());
        h.icon.setGlyphDimension(header.getRoundIcon().getIconDimension());
        h.icon.setGlyphColor(activityHelper.getActivityColor(header.getActivityId()));
        h.title.setText(header.getTitle());
        // Selected activities use the normal text color, the rest the disabled one.
        h.title.setTextColor(header.isSelected() ? ContextCompat.getColor(context, R.color.selrozo_text_normal)
                : ContextCompat.getColor(context, R.color.selrozo_text_disabled));

        h.checkMark.setVisibility(header.isSelected() ? View.VISIBLE : View.GONE);

        // A new listener is set on every bind, so a recycled row reports the header it now shows
        // rather than an earlier one.
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                clickSubject.onNext(header.getActivityId());
            }
        });
    }

    @Override
	public final int getItemCount() {
        return activities.size();
    }

    public static class ActivityViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_icon_good)
        GlyphIcon icon;

        @BindView(R.id.item_title)
        TextView title;

        @BindView(R.id.item_checkmark)
        ImageView checkMark;

        public ActivityViewHolder(View itemView) {
            super(itemView);
            // This fills the annotated fields through the generated
            // SelectedActivitiesAdapter$ActivityViewHolder_ViewBinding class.
            ButterKnife.bind(this, itemView);
        }
    }
}
