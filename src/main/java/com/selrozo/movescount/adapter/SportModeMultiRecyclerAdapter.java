/*
 * RecyclerView adapter for a user's custom sport modes, shown as upper-cased names with optional
 * drag handles and delete buttons. It works on the modes list it is given, reordering it in place
 * when the touch helper reports a move. Clicks, delete requests, drag starts and reorders all go
 * to the SportModeListener, which is expected to handle deletion. The edit-mode flag decides
 * whether the handles and delete buttons are shown, and setEditMode rebinds every row to apply it.
 */
package com.selrozo.movescount.adapter;

import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.model.UserDeviceCustomMode;
import com.selrozo.movescount.util.SimpleItemTouchHelperCallback;
import com.selrozo.movescount.view.SelrozoTextView;

import java.util.Collections;
import java.util.List;

public final class SportModeMultiRecyclerAdapter extends RecyclerView.Adapter implements SimpleItemTouchHelperCallback.ItemTouchHelperAdapter {
    /**
     * Public, but assign it through setEditMode so that the rows are rebound.
     */
    public boolean editMode = false;
    public final List<UserDeviceCustomMode> modes;
    final SportModeListener listener;

    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        UserDeviceCustomMode mode = this.modes.get(position);
        // A mode with a null Name is shown as an empty title.
        String title = mode.Name == null ? "" : mode.Name;
        holder.textView.setText(title.toUpperCase());
        holder.handleIcon.setVisibility(this.editMode ? View.VISIBLE : View.GONE);
        // The delete button appears only in edit mode with more than two modes: with 3 modes it
        // shows, and with 2 it hides.
        holder.deleteButton.setVisibility(this.editMode && this.getItemCount() > 2 ? View.VISIBLE : View.GONE);
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sport_mode_multi_list_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // getAdapterPosition returns -1 while the row's position is unknown, for example
                // during a pending update, so such clicks are dropped.
                int position = holder.getAdapterPosition();
                if (position != -1) {
                    listener.onItemClicked(position);
                }
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                int position = holder.getAdapterPosition();
                if (position != -1) {
                    listener.onDeleteRequested(position);
                }
            }
        });
        holder.handleIcon.setOnTouchListener(new View.OnTouchListener() {
            public final boolean onTouch(View view, MotionEvent event) {
                // Masked action 0 is ACTION_DOWN, so a drag starts as soon as the handle is
                // touched rather than after a long press.
                if (MotionEventCompat.getActionMasked(event) == 0) {
                    listener.onDragStarted(holder);
                }

                // Returning false leaves the event unconsumed, so it is still passed on.
                return false;
            }
        });
        return holder;
    }

    public SportModeMultiRecyclerAdapter(List<UserDeviceCustomMode> modes, SportModeListener listener) {
        this.modes = modes;
        this.listener = listener;
    }

    public final int getItemCount() {
        return this.modes.size();
    }

    public final void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Rebinds every row because the visibility of the handles and delete buttons depends on
        // editMode.
        this.notifyDataSetChanged();
    }

    public final boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps the two entries in the shared list; for example, moving 0 to 2 exchanges items 0
        // and 2 and leaves item 1 in place.
        Collections.swap(this.modes, fromPosition, toPosition);
        this.notifyItemMoved(fromPosition, toPosition);
        // Reported after every single move, not once when the drag ends.
        this.listener.onItemsChanged();
        return true;
    }

    public interface SportModeListener {
        void onItemsChanged();

        void onDeleteRequested(int position);

        void onDragStarted(RecyclerView.ViewHolder holder);

        void onItemClicked(int position);
    }

    /**
     * Row holder whose fields are filled by ButterKnife.bind; onItemSelected and onItemClear
     * switch the row and both buttons between the two bound background colours.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements SimpleItemTouchHelperCallback.ItemTouchHelperViewHolder {
        @BindView(R.id.title)
        SelrozoTextView textView;
        @BindColor(R.color.selrozo_text_disabled)
        int selectedBackgroundColor;
        @BindColor(R.color.selrozo_background_highlight)
        int defaultBackgroundColor;
        @BindView(R.id.button_delete)
        ImageButton deleteButton;
        @BindView(R.id.handle)
        ImageButton handleIcon;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public void onItemSelected() {
            this.itemView.setBackgroundColor(this.selectedBackgroundColor);
            this.deleteButton.setBackgroundColor(this.selectedBackgroundColor);
            this.handleIcon.setBackgroundColor(this.selectedBackgroundColor);
        }

        public void onItemClear() {
            this.itemView.setBackgroundColor(this.defaultBackgroundColor);
            this.deleteButton.setBackgroundColor(this.defaultBackgroundColor);
            this.handleIcon.setBackgroundColor(this.defaultBackgroundColor);
        }
    }
}
