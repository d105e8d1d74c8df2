/*
 * Adapter for a two-column grid of metric cells, each showing a title, a value and a unit. For
 * every cell it measures the titles of all cells in the same row at the fixed column width and
 * pads the shorter title with newlines. That way the cells in a row have titles of the same height
 * and their values line up.
 */
package com.selrozo.movescount.mainview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.mainview.fragment.MoveDetailsFragment;

import java.util.List;

public final class MoveDetailsAdapter extends BaseAdapter {

    private final Context context;
    private final List<MoveDetailsFragment.MetricRow> items;
    /**
     * Must match the grid's column count, or the padding groups the wrong cells into a row.
     */
    private final int columnCount = 2;
    /**
     * Used as the exact width when measuring titles, so it must equal the real cell width.
     */
    private final int columnWidth;

    public MoveDetailsAdapter(Context context, List<MoveDetailsFragment.MetricRow> items,
            int columnWidth) {
        super();
        this.context = context;
        this.items = items;
        this.columnWidth = columnWidth;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        return 0;
    }

    /**
     * Measures by putting the item's title into the shared TextView, so it overwrites that view's
     * text; getView therefore sets the final title afterwards.
     */
    private int measureLineCount(int position, TextView title) {
        title.setText(items.get(position).title);
        title.measure(View.MeasureSpec.makeMeasureSpec(this.columnWidth,
                View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        return title.getLineCount();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.move_details_item, parent, false);
        }
        v.setEnabled(false);

        MoveDetailsFragment.MetricRow metric = this.items.get(position);

        String title = metric.title;

        TextView titleView = (TextView) v.findViewById(R.id.move_details_item_title);
        if (titleView != null) {

            // For example position 5 falls in row 2, which holds items 4 and 5.
            int rowIndex = position / this.columnCount;

            int maxLineCount = 1;
            // Walks all items on every getView call, so cost grows with the list length.
            for (int i = 0; i < getCount(); ++i) {
                int row = i / this.columnCount;
                if (row == rowIndex) {
                    int lineCount = measureLineCount(i, titleView);
                    if (lineCount > maxLineCount) {
                        maxLineCount = titleView.getLineCount();
                    }
                }
            }

            int currentLineCount = measureLineCount(position, titleView);
            // If the row's tallest title has 3 lines and this one has 1, two newlines are
            // appended.
            for (int i = currentLineCount; i < maxLineCount; ++i) {
                title += "\n";
            }
        }
        if (titleView != null) {
            titleView.setText(title);
        }

        TextView valueView = (TextView) v.findViewById(R.id.move_details_item_value);
        if (valueView != null) {
            // A null value clears whatever text a recycled view already had.
            if (metric.value != null) {
                valueView.setText(metric.value.getValue());
            } else {
                valueView.setText("");
            }
        }

        TextView unitView = (TextView) v.findViewById(R.id.move_details_item_unit);
        if (unitView != null) {
            if (metric.value != null) {
                unitView.setText(metric.value.getUnit());
            } else {
                unitView.setText("");
            }
        }

        return v;
    }
}
