/*
 * RecyclerView adapter for a heatmap menu with at most one selected row. The items list supplies
 * each row's label and colour text, and setSelected updates the per-item selected flag together
 * with selectedPosition. onBindViewHolder then draws selected rows with a check icon, a different
 * text colour, another glyph and a larger size. Row clicks go to the listener as layout positions,
 * and the adapter does not change the selection on its own.
 */
package com.selrozo.movescount.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.view.ElementItem;
import com.selrozo.movescount.view.SelrozoTextView;

import java.util.ArrayList;
import java.util.List;

public final class HeatmapMenuAdapter extends RecyclerView.Adapter {
    /**
     * Public and filled by callers; call notify methods after changing it.
     */
    public final List<ElementItem> items = new ArrayList<>();
    private final HeatmapItemViewHolder.OnHeatmapItemClickListener listener;
    /**
     * -1 means no row is selected.
     */
    public int selectedPosition = -1;

    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HeatmapItemViewHolder viewHolder = (HeatmapItemViewHolder) holder;
        ElementItem item = items.get(position);
        String title = item.label;
        // The item's description must be a colour string accepted by Color.parseColor; otherwise
        // an IllegalArgumentException is thrown while binding.
        int color = Color.parseColor(item.description);
        viewHolder.titleView.setText(title);
        TextView iconView = viewHolder.iconView;
        iconView.setTextColor(color);
        if (item.selected) {
            viewHolder.selectedIcon.setVisibility(View.VISIBLE);
            viewHolder.titleView.setTextColor(SelrozoApplication.getAppResources().getColor(R.color.selrozo_text_heatmapmenu_selected));
            iconView.setText("\ue203");
            // Selected rows get a different glyph at 26sp; unselected rows get another glyph at
            // 18sp.
            iconView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26f);
        } else {
            viewHolder.selectedIcon.setVisibility(View.INVISIBLE);
            viewHolder.titleView.setTextColor(SelrozoApplication.getAppResources().getColor(R.color.selrozo_text_heatmapmenu));
            iconView.setText("\uf203");
            iconView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        }
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.heatmaps_item_view, parent, false);
        return new HeatmapItemViewHolder(view, listener);
    }

    public HeatmapMenuAdapter(HeatmapItemViewHolder.OnHeatmapItemClickListener listener) {
        super();
        this.listener = listener;
    }

    public final int getItemViewType(int position) {
        // Type 1 for selected rows and 0 otherwise; onCreateViewHolder ignores the type, so both
        // types use the same layout.
        return (this.items.get(position)).selected ? 1 : 0;
    }

    public final int getItemCount() {
        return items.size();
    }

    public final void setSelected(int position, boolean selected) {
        // when selecting, the previous selection is cleared; otherwise only the given position is cleared
        int previous = selected ? this.selectedPosition : position;
        // Example: with row 1 selected, setSelected(3, true) clears row 1 and selects row 3, while
        // setSelected(3, false) clears row 3 and leaves selectedPosition at -1.
        position = selected ? position : -1;

        if (previous >= 0) {
            this.selectedPosition = -1;
            (this.items.get(previous)).selected = false;
            this.notifyItemChanged(previous);
        }

        if (position >= 0) {
            this.selectedPosition = position;
            (this.items.get(position)).selected = true;
            this.notifyItemChanged(position);
        }
    }

    public static final class HeatmapItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final SelrozoTextView titleView;
        final SelrozoTextView iconView;
        final ImageView selectedIcon;
        private final OnHeatmapItemClickListener listener;

        public HeatmapItemViewHolder(View view, OnHeatmapItemClickListener listener) {
            super(view);
            this.titleView = (SelrozoTextView)view.findViewById(R.id.heatmap_item_text);
            this.iconView = (SelrozoTextView)view.findViewById(R.id.heatmap_icon);
            this.selectedIcon = (ImageView)view.findViewById(R.id.heatmap_item_selected_icon);
            this.listener = listener;
            // The whole row is clickable, not just the text.
            view.setOnClickListener(this);
        }

        public final void onClick(View view) {
            if(this.listener != null) {
                // Reports the layout position, which can differ from the adapter position while
                // updates are pending.
                this.listener.onItemClick(this.getLayoutPosition());
            }

        }

        public interface OnHeatmapItemClickListener {
            void onItemClick(int index);
        }
    }
}
