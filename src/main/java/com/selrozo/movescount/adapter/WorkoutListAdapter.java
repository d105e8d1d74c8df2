package com.selrozo.movescount.adapter;

import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.model.Workout;
import com.selrozo.movescount.storage.WorkoutStore;

import java.util.List;

/**
 * List adapter for user's workout list
 */
public final class WorkoutListAdapter extends ArrayAdapter {

    // REFERENCES
    private final Context context;
    public final WorkoutStore storage;
    public final String deviceId;

    // DATA
    private List<Workout> workouts = null;
    public boolean editMode = false;

    // LISTENER
    private WorkoutListListener listener = null;

    /**
     * Constructs new adapter object
     * @param context context
     * @param storage workout storage
     * @param workouts list of workouts to be shown
     * @param deviceId identifier of the target device, may be null
     * @param fragment fragment implementing the listener interface
     * */
    public WorkoutListAdapter(Context context, WorkoutStore storage, List<Workout> workouts, String deviceId, Fragment fragment) {
        super(context, 0, workouts);
        this.workouts = workouts;
        this.context = context;
        this.storage = storage;
        this.deviceId = deviceId;
        // Throws ClassCastException unless the fragment implements WorkoutListListener; a null
        // fragment leaves the listener null, and both row callbacks then do nothing.
        this.listener = (WorkoutListListener) fragment;
    }

    /**
     * Returns the workout at the specified position
     *
     * @param position item position in the list
     * @return a workout object
     */
    @Override
    public final Object getItem(int position) {
        return this.getWorkout(position);
    }

    /**
     * Returns specified workout; the workout list is reloaded from storage before the bounds check
     * @param position workout index
     * @return a workout object
     * */
    public final Workout getWorkout(int position) {

        // Every call reloads the list from storage and replaces this.workouts, so getItem also
        // reloads each time. A negative position passes this check and fails in List.get instead.
        if( position >= this.loadWorkouts().size()) {
            throw new IndexOutOfBoundsException();
        } else {
            return workouts.get(position);
        }
    }

    /**
     * Returns workout count
     */
    @Override
    public final int getCount() {
        // Uses the current list without reloading, so it can differ from what getWorkout has just
        // loaded.
        return workouts.size();
    }

    /**
     * Counts workouts targeted to deviceId; getView uses this to cap targeting at 5.
     */
    public final int countTargeted() {
        int count = 0;

        for (Workout w : this.workouts) {
            count += (w.isTargetedToDevice(this.deviceId))?1:0;
        }

        return count;
    }

    /**
     * Enables/disables edit mode
     * @param enabled TRUE to enable edit mode
     */
    public final void setEditMode(boolean enabled) {
        this.editMode = enabled;
        this.notifyDataSetChanged();
    }

    /**
     * Replaces the field with the storage result, so later getCount and getView calls read the
     * reloaded list.
     */
    public final List<Workout> loadWorkouts() {
        this.workouts = this.storage.getWorkouts(false);
        this.notifyDataSetChanged();
        return workouts;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {

        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.sport_modes_list_item, parent, false);
        }

        Workout workout = this.workouts.get(position);
        String title = workout.name != null ? workout.name : "";

        TextView text = (TextView) convertView.findViewById(R.id.title);
        text.setText(title.toUpperCase());

        final boolean targeted = workout.isTargetedToDevice(this.deviceId);
        text.setTextColor(this.context.getResources().getColor(targeted ? R.color.selrozo_text : R.color.selrozo_text_secondary));

        Switch onOff = (Switch) convertView.findViewById(R.id.switch_enable);
        // Detach the old listener before setChecked: a recycled row would otherwise report the new
        // state to the position it was last bound to.
        onOff.setOnCheckedChangeListener(null);
        onOff.setVisibility(this.editMode ? View.VISIBLE : View.GONE);
        onOff.setChecked(targeted);
        // A targeted switch stays enabled so it can always be turned off. An untargeted one needs
        // a device id and fewer than 5 targeted workouts; at 5, every other switch is disabled.
        onOff.setEnabled(targeted || ((this.deviceId != null) && (this.countTargeted() < 5) ));
        onOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (WorkoutListAdapter.this.listener != null ) {
                    WorkoutListAdapter.this.listener.onTargetChanged(position, b);
                    // Redraws all rows so the other switches recompute their enabled state against
                    // the new targeted count.
                    WorkoutListAdapter.this.notifyDataSetChanged();
                }
            }
        });

        ImageButton deleteBtn = (ImageButton)convertView.findViewById(R.id.button_delete);
        deleteBtn.setVisibility(this.editMode ? View.VISIBLE : View.GONE);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WorkoutListAdapter.this.listener != null ) {
                    // Unlike the toggle, no refresh happens here; the listener has to update the
                    // list.
                    WorkoutListAdapter.this.listener.onDelete(position);
                }
            }
        });

        return convertView;
    }

    /**
     * Listener for events fired from the adapter
     */
    public static interface WorkoutListListener {
        /**
         * Fired when user toggles target switch in edit mode of the list.
         * @param workoutIndex row index in the adapter (workout position in the workout list)
         * @param targetIsOn new state of the switch
         */
        public void onTargetChanged(int workoutIndex, boolean targetIsOn);

        /**
         * Fired when user hits delete button for a specified workout in the list
         * @param workoutIndex row index in the adapter (workout position in the workout list)
         */
        public void onDelete(int workoutIndex);
    }
}
