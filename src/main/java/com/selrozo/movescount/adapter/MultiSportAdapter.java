/*
 * RecyclerView adapter that shows sport names as checkable rows, with at most six checked at once.
 * Checked state is kept in a sparse array keyed by adapter position. Binding reads that array, and
 * each row's click handler flips it and then notifies the owning fragment through
 * SelectionListener. The fragment passed to the constructor must implement that interface.
 */
package com.selrozo.movescount.adapter;

import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.selrozo.movescount.android.R;

import java.util.List;

public final class MultiSportAdapter extends RecyclerView.Adapter<MultiSportAdapter.MultiSportViewHolder> {

    private List<String> items;
    /**
     * Holds true for checked positions only; unchecked positions are deleted rather than stored as
     * false, so size() equals the number of checked rows.
     */
    public SparseBooleanArray checkedPositions;
    final SelectionListener listener;

    public MultiSportAdapter(List<String> items, Fragment fragment) {
        this.items = items;
        this.listener = (SelectionListener) fragment;
        checkedPositions = new SparseBooleanArray();
    }

    @Override
    public MultiSportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater factory = LayoutInflater.from(parent.getContext());
        View view = factory.inflate(R.layout.multi_sport_list_item, parent, false);
        return new MultiSportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MultiSportViewHolder viewHolder, final int position) {
        viewHolder.checkedText.setText(items.get(position));
        viewHolder.checkedText.setChecked(checkedPositions.get(position, false));
        viewHolder.checkedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the holder's current adapter position rather than the bound one, so the
                // toggle applies to the right row if it has moved since binding.
                if (checkedPositions.get(viewHolder.getAdapterPosition(), false)) {
                    checkedPositions.delete(viewHolder.getAdapterPosition());
                    viewHolder.checkedText.setChecked(false);
                    listener.onSelectionChanged();
                } else if (checkedPositions.size() < 6) {
                    checkedPositions.put(viewHolder.getAdapterPosition(), true);
                    viewHolder.checkedText.setChecked(true);
                    listener.onSelectionChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static final class MultiSportViewHolder extends RecyclerView.ViewHolder {
        CheckedTextView checkedText;

        MultiSportViewHolder(View v) {
            super(v);
            checkedText = (CheckedTextView) v.findViewById(R.id.checked_textview_multisport);
        }
    }

    public interface SelectionListener {
        void onSelectionChanged();
    }
}
