/*
 * Lists the stored workouts for one device and lets the user open, delete, or target them.
 * onResume reloads from WorkoutStore, seeding a sample workout when the store returns nothing, and
 * refreshList then wraps the list in a new WorkoutListAdapter that keeps the previous edit mode.
 * The edit menu item and the home button move between browsing and edit mode. Row clicks and
 * edit-finished go to the host through WorkoutListener; deletes and target changes are written
 * back to storage. storage and syncer come from WorkoutListFragmentMembersInjector, and syncer
 * must be set before onCreateView.
 */
package com.selrozo.movescount.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.selrozo.movescount.activity.BaseActivity;
import com.selrozo.movescount.activity.WorkoutPlannerActivity;
import com.selrozo.movescount.adapter.WorkoutListAdapter;
import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.dagger.InjectableFragment;
import com.selrozo.movescount.model.Workout;
import com.selrozo.movescount.storage.WorkoutStore;
import com.selrozo.movescount.util.WorkoutSyncer;
import com.selrozo.movescount.view.SelrozoButton;

import java.util.ArrayList;

public final class WorkoutListFragment extends InjectableFragment implements WorkoutListAdapter.WorkoutListListener {

    /**
     * Callbacks the host activity must implement, enforced in onAttach; this fragment calls
     * onWorkoutOpened and onEditFinished, and WorkoutAddFragment2 calls onWorkoutSaved.
     */
    public interface WorkoutListener {
        public void onWorkoutCreated(String workoutName, String workoutDescription);
        public void onWorkoutOpened(long workoutId);
        public void onWorkoutSaved(String workoutName, String workoutDescription);
        public void onWorkoutUpdated(String workoutName, String workoutDescription);
        public void onEditFinished();
    }

    /**
     * The key "deviceSerial" equals ARG_DEVICE_SERIAL_TAG, which onCreate uses to read it back.
     */
    public static WorkoutListFragment newInstance(String deviceSerial) {
        WorkoutListFragment fragment = new WorkoutListFragment();
        Bundle args = new Bundle();
        args.putString("deviceSerial", deviceSerial);
        fragment.setArguments(args);
        return fragment;
    }

    public WorkoutListFragment() {}

    @Override
    protected void inject(AppComponent2 appComponent) {
        appComponent.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // deviceSerial stays null when the fragment was created without arguments.
            deviceSerial = getArguments().getString(ARG_DEVICE_SERIAL_TAG);
        }
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_workout_list, container, false);
        listView = (ListView)view.findViewById(R.id.list);
        busyIndicator = (ProgressBar)view.findViewById(R.id.busy_indicator);
        syncButton = (SelrozoButton)view.findViewById(R.id.button_sync_workouts);
        // The busy indicator starts hidden; refreshList shows it only while workouts is still
        // null.
        busyIndicator.setVisibility(View.GONE);
        syncButton.setVisibility(View.GONE);
        view.setEnabled(false);
        // The root view ends up enabled only if the syncer reports IDLE when the view is created.
        view.setEnabled(syncer.getSyncState() == WorkoutSyncer.SyncState.IDLE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) Analytics.logEvent("Did navigate to WorkoutListView");
        // Order matters: reloadWorkouts fills workouts and builds the adapter through refreshList,
        // so the later updateEditMenuItem sees the current list and adapter.
        updateTitle();
        reloadWorkouts();
        updateEditMenuItem();
        refreshList();
    }

    public void updateTitle() {
        BaseActivity activity = (BaseActivity)getActivity();
        // The host must be a BaseActivity, or the cast throws.
        activity.setTitleText(getText(R.string.workout_title));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getUserVisibleHint()) {
            // The menu is kept so updateEditMenuItem and toggleEditMode can change the edit item
            // later; the item is updated now only if an adapter already exists.
            this.menu = menu;
            inflater.inflate(R.menu.menu_ambit_workouts, menu);
            if (adapter != null)
            {
                updateEditMenuItem();
            }
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (!getUserVisibleHint()) {
            result = super.onOptionsItemSelected(item);
        } else {
            switch (item.getItemId()) {
                // The edit item does double duty: while editing it clears this fragment's visible
                // hint and tells the host editing is finished; otherwise it switches edit mode on.
                case R.id.action_edit_workouts:
                    if (isEditing()){
                        setUserVisibleHint(false);
                        listener.onEditFinished();
                    }else{
                        toggleEditMode();
                    }
                    break;
                // Home leaves edit mode when editing, and otherwise navigates back.
                case android.R.id.home:
                    if (isEditing()){
                        toggleEditMode();
                    }else{
                        getActivity().onBackPressed();
                    }
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        }
        return result;
    }

    /**
     * Fails at attach time when the host does not implement WorkoutListener, since row clicks and
     * the edit item call it without a null check.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (WorkoutListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement WorkoutListener");
        }
    }

    private void updateEditMenuItem() {
        // Runs only once a menu is captured and the fragment is visible. The item is shown once
        // workouts is non-null, and its icon follows the adapter's mode: add while editing, edit
        // otherwise, enabled in both.
        if (menu != null && getUserVisibleHint())
        {
            MenuItem editItem = menu.findItem(R.id.action_edit_workouts);
            if (editItem != null)
            {
                editItem.setVisible(workouts != null);
                if (adapter != null)
                {
                    if (adapter.editMode) {
                        editItem.setEnabled(true);
                        editItem.setIcon(R.drawable.ic_add_white_24dp);
                    } else {
                        editItem.setEnabled(true);
                        editItem.setIcon(R.drawable.ic_edit_white_24dp);
                    }
                }
            }
        }
    }

    public void reloadWorkouts() {
        workouts = storage.getWorkouts(false);

        // Never show an empty list: add a sample workout targeted to this device
        if(workouts.isEmpty()){
            Workout sampleWorkout = WorkoutPlannerActivity.createSampleWorkout();
            sampleWorkout.deviceStates.put(deviceSerial, Workout.WorkoutDeviceState.Targeted);
            storage.save(sampleWorkout);
            workouts = storage.getWorkouts(false);
        }

        refreshList();
    }

    private void refreshList() {
        // Does nothing until onCreateView has found the list and the busy indicator.
        if (listView != null && busyIndicator != null) {
            if (getUserVisibleHint()) updateEditMenuItem();
            // A null list means nothing is loaded yet, so the list is hidden and the busy
            // indicator shown.
            if (workouts == null) {
                listView.setVisibility(View.GONE);
                busyIndicator.setVisibility(View.VISIBLE);
            } else {
                busyIndicator.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // A new adapter is built on every refresh, so edit mode is copied from the old
                // one; a reload during editing, such as after a delete, keeps edit mode on.
                boolean editMode = adapter != null ? adapter.editMode : false;
                adapter = new WorkoutListAdapter(getActivity(), storage, workouts, deviceSerial, this);
                adapter.setEditMode(editMode);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        //Handle item click as it was "done" button click
                        setUserVisibleHint(false);
                        // The workout is looked up through the adapter that is current when the
                        // click happens, by the clicked row's position.
                        listener.onWorkoutOpened(adapter.getWorkout(position).mId);
                    }
                });
            }
        }
    }

    /**
     * Does nothing unless an adapter, a captured menu and an activity all exist. Each call flips
     * the mode, swapping the home indicator between back and done and the edit icon between edit
     * and add; updateEditMenuItem then reapplies the icon and visibility.
     */
    public void toggleEditMode() {
        BaseActivity activity = (BaseActivity)getActivity();
        if (adapter != null && menu != null && activity != null) {
            ActionBar actionBar = activity.getDelegate().getSupportActionBar();

            if (adapter.editMode) {
                adapter.setEditMode(false);
                if (actionBar != null) {
                    actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
                }
                MenuItem item = menu.findItem(R.id.action_edit_workouts);
                item.setIcon(R.drawable.ic_edit_white_24dp);
            } else {
                adapter.setEditMode(true);
                if (actionBar != null) {
                    actionBar.setHomeAsUpIndicator(R.drawable.ic_done_white_24dp);
                }
                MenuItem item = menu.findItem(R.id.action_edit_workouts);
                item.setIcon(R.drawable.ic_add_white_24dp);
            }
            updateEditMenuItem();
        }
    }

    public boolean isEditing() {
        // Returns false before any adapter exists.
        return adapter != null && adapter.editMode;
    }

    /**
     * Confirming does not remove the row outright: the syncer moves the workout into a
     * pending-delete state, it is saved, and reloadWorkouts reads the store again; cancel just
     * closes the dialog.
     */
    @Override
    public void onDelete(final int position) {
        //Show up dialog to ask if app really delete the workout
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getText(R.string.workout_dialog_delete_title));
        builder.setMessage(getText(R.string.workout_dialog_delete_text));
        builder.setPositiveButton(getText(R.string.alert_button_delete_text), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The position captured when the dialog opened is looked up in the adapter that is
                // current when the user confirms.
                Workout w = adapter.getWorkout(position);
                syncer.transformToPendingDeleteState(w);
                storage.save(w);
                reloadWorkouts();
            }
        });
        builder.setNegativeButton(getText(R.string.alert_button_cancel_text), null);
        AlertDialog dialog = builder.create();

        //Display the dialog
        dialog.show();
    }

    /**
     * The change goes through static Workout helpers using the adapter's device id and store;
     * notifyDataSetChanged then redraws the rows without building a new adapter.
     */
    @Override
    public void onTargetChanged(int position, boolean targeted) {
        if (targeted) {
            Workout.targetToDevice(adapter.getWorkout(position), adapter.deviceId, adapter.storage);
            adapter.notifyDataSetChanged();
        } else {
            Workout.disableForDevice(adapter.getWorkout(position), adapter.deviceId, adapter.storage);
            adapter.notifyDataSetChanged();
        }
        updateEditMenuItem();
    }

    private ListView listView = null;
    private ProgressBar busyIndicator = null;
    private SelrozoButton syncButton = null;
    /**
     * Replaced on every refreshList; stays null until the views exist and workouts has been
     * loaded.
     */
    public WorkoutListAdapter adapter = null;
    private ArrayList<Workout> workouts = null;

    /**
     * Set only in onCreateOptionsMenu while visible; while it is null, updateEditMenuItem and
     * toggleEditMode do nothing.
     */
    private Menu menu = null;
    private WorkoutListener listener;

    public WorkoutStore storage;

    /**
     * Package-private, so the members injector in this package can assign it.
     */
    WorkoutSyncer syncer;

    public String deviceSerial;

    private static final String ARG_DEVICE_SERIAL_TAG = "deviceSerial";

}
