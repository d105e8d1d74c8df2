/*
 * Hosts the workout planner's fragment stack and keeps the toolbar in step with whichever fragment
 * is on top. onCreate adds the list fragment as the root back stack entry and starts a
 * workouts-only sync. The list fragment calls back through WorkoutListener to open edit, add and
 * settings fragments, and those are only shown while the shared WorkoutSyncer reports IDLE. The
 * syncer reports progress back through its listener, which is attached while resumed and cleared
 * in onPause. Every fragment is added under the same string as both fragment tag and back stack
 * name, so the back stack listener can find it by the top entry's name.
 */
package com.selrozo.movescount.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.fragment.WorkoutAddFragment;
import com.selrozo.movescount.fragment.WorkoutEditFragment;
import com.selrozo.movescount.fragment.WorkoutListFragment;
import com.selrozo.movescount.fragment.WorkoutAddFragment2;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.model.Workout;
import com.selrozo.movescount.model.WorkoutStep;
import com.selrozo.movescount.util.UnitConversion;
import com.selrozo.movescount.util.WorkoutSyncer;

import java.util.ArrayList;

/**
 * Activity for managing workouts on the mobile device itself and syncing with backend and connected device.
 */
public class WorkoutPlannerActivity extends BaseActivity implements WorkoutListFragment.WorkoutListener, WorkoutSyncer.WorkoutSyncStateChangedListener {
    // references:
    WatchList watchList;

    /**
     * Shared with the list fragment's callbacks: its sync state gates navigation, and this
     * activity is its listener only while the list fragment exists and the activity is not paused.
     */
    WorkoutSyncer workoutSyncer;

    // fields:
    private WorkoutListFragment workoutListFragment;

    @Override
    protected final void inject(AppComponent2 component) {
        component.inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_workout_planner);
        supportInvalidateOptionsMenu();

        // back stack changed listener for main fragment changes visual elements:
        FragmentManager.OnBackStackChangedListener backStackChangeListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public final void onBackStackChanged() {
                // Zero entries means the root list entry itself was popped, since the list
                // fragment was added with addToBackStack.
                int count = getFragmentManager().getBackStackEntryCount();
                if (count == 0) {
                    // finish the activity if user "backs" out of the root fragment:
                    finish();
                } else {
                    // The top entry's name equals the tag used in showFragment or onCreate, which
                    // is why findFragmentByTag below finds the fragment for it.
                    String tag = getFragmentManager().getBackStackEntryAt(count - 1).getName();
                    android.support.v7.app.ActionBar actionBar = getDelegate().getSupportActionBar();
                    if ("WorkoutListFragment".equals(tag)) {
                        // actually returned/navigated back to WorkoutListFragment:
                        if (actionBar != null) {
                            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
                        }
                        WorkoutListFragment listFragment = (WorkoutListFragment) getFragmentManager().findFragmentByTag("WorkoutListFragment");
                        if (listFragment != null) {
                            listFragment.setUserVisibleHint(true);
                            listFragment.updateTitle();
                            listFragment.reloadWorkouts();
                            // When the list is still in edit mode, the done icon replaces the back
                            // arrow set just above.
                            if (listFragment.isEditing() && actionBar != null) {
                                actionBar.setHomeAsUpIndicator(R.drawable.ic_done_white_24dp);
                            }
                        }
                    } else if ("WorkoutFragment".equals(tag)) {
                        // returned/navigated back to WorkoutFragment:
                        if (actionBar != null) {
                            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
                        }
                        WorkoutEditFragment workoutFragment = (WorkoutEditFragment) getFragmentManager().findFragmentByTag("WorkoutFragment");
                        if (workoutFragment != null) {
                            workoutFragment.setUserVisibleHint(true);
                            workoutFragment.updateTitle();
                        }
                    } else if ("WorkoutSettingsFragment".equals(tag)) {
                        // returned/navigated to WorkoutSettingsFragment:
                        if (actionBar != null) {
                            actionBar.setHomeAsUpIndicator(R.drawable.ic_done_white_24dp);
                        }
                        WorkoutAddFragment2 settingsFragment = (WorkoutAddFragment2) getFragmentManager().findFragmentByTag("WorkoutSettingsFragment");
                        if (settingsFragment != null) {
                            settingsFragment.setUserVisibleHint(true);
                            settingsFragment.updateTitle();
                        }
                    }
                }
            }
        };
        // The listener stays registered for the activity's whole life; there is no matching remove
        // call.
        getFragmentManager().addOnBackStackChangedListener(backStackChangeListener);

        // initial workouts list view:
        if (paused) {
            Analytics.logIgnoredFragment("WorkoutPlannerActivity", "WorkoutListFragment");
        } else {
            workoutListFragment = (WorkoutListFragment) getFragmentManager().findFragmentByTag("WorkoutListFragment");
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // After recreation the fragment manager already holds the list fragment, so it is only
            // shown; a fresh one is built for the currently visible device serial and becomes back
            // stack entry 1.
            if (workoutListFragment == null) {
                workoutListFragment = WorkoutListFragment.newInstance(watchList.getCurrentSerialVisible());
                transaction.add(R.id.content_frame, workoutListFragment, "WorkoutListFragment").addToBackStack("WorkoutListFragment");
            } else {
                transaction.show(workoutListFragment);
            }
            transaction.commit();
            workoutSyncer.setListener(this);
            workoutSyncer.sync(WorkoutSyncer.SyncRequest.SYNC_ONLY_WORKOUTS);
        }
        // display initial visual properties if returning to an existing activity:
        if (savedInstanceState != null) {
            // The listener is invoked once by hand so the up icon and titles are set again for the
            // restored top entry.
            backStackChangeListener.onBackStackChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // stop listening to workout sync while paused:
        workoutSyncer.setListener(null);
        workoutSyncer.sync(WorkoutSyncer.SyncRequest.SYNC_AMBIT_AFTER_WORKOUT_SYNC);
    }

    @Override
    public void onResume() {
        super.onResume();

        // listen to workout sync again once resumed:
        if (workoutListFragment != null) {
            workoutSyncer.setListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // All three must hold: for example, with the list in edit mode but another fragment shown
        // over it (hint set false in showFragment), back pops that fragment instead of leaving
        // edit mode.
        if ((workoutListFragment != null) && workoutListFragment.isEditing() && workoutListFragment.getUserVisibleHint()) {
            workoutListFragment.toggleEditMode();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Adds fragment over the content frame and records it under tag. If a fragment with that tag
     * is already present, nothing happens, so repeated taps do not stack duplicates.
     */
    private void showFragment(Fragment fragment, String tag) {
        // Like onCreate, no transaction is committed while paused; the request is only logged.
        if (paused) {
            Analytics.logIgnoredFragment("WorkoutPlannerActivity", tag);
        } else {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager.findFragmentByTag(tag) == null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                if (isAnimationEnabled()) {
                    // The custom animations slide the fragment in on enter and out on pop; the
                    // zero arguments leave the exit and pop-enter parts without animation.
                    ft.setCustomAnimations(R.animator.slide_in, 0, 0, R.animator.slide_out);
                }
                ft.add(R.id.content_frame, fragment, tag).addToBackStack(tag);
                if (workoutListFragment != null) {
                    // Clearing the hint marks the list as covered, which onBackPressed checks; the
                    // back stack listener sets it true again on return.
                    workoutListFragment.setUserVisibleHint(false);
                }
                ft.commit();
            }
        }
    }

    // =========================================================================================================
    // WorkoutListener callbacks
    @Override
    public final void onWorkoutOpened(long workoutId) {
        // Navigation requests are ignored while a sync is running, so the workout list is not
        // edited under it.
        if (workoutSyncer.getSyncState() == WorkoutSyncer.SyncState.IDLE) {
            showFragment(WorkoutEditFragment.newInstance(workoutId), "WorkoutFragment");
        }
    }

    @Override
    public final void onEditFinished() {
        if (workoutSyncer.getSyncState() == WorkoutSyncer.SyncState.IDLE) {
            // The WorkoutAddFragment tag matches no branch in the back stack listener, so the
            // toolbar icon and title stay as they were.
            showFragment(WorkoutAddFragment.newInstance(), "WorkoutAddFragment");
        }
    }

    @Override
    public final void onWorkoutCreated(String name, String workoutDescription) {
        WorkoutListFragment listFragment = workoutListFragment;
        Workout newWorkout = new Workout(name, listFragment.deviceSerial);
        newWorkout.workoutDescription = workoutDescription;
        // disable the new workout on the device when five or more are already targeted to it:
        if (listFragment.adapter.countTargeted() >= 5) {
            Workout.disableForDevice(newWorkout, listFragment.deviceSerial, listFragment.storage);
        }
        // save newly created workout to local storage:
        if (listFragment.storage.save(newWorkout) != -1) {
            listFragment.reloadWorkouts();
        }
    }

    @Override
    public final void onWorkoutUpdated(String name, String workoutDescription) {
        if (workoutSyncer.getSyncState() == WorkoutSyncer.SyncState.IDLE) {
            showFragment(WorkoutAddFragment2.newInstance(name, workoutDescription), "WorkoutSettingsFragment");
        }
    }

    @Override
    public final void onWorkoutSaved(String name, String workoutDescription) {
        WorkoutEditFragment fragment = (WorkoutEditFragment) getFragmentManager().findFragmentByTag("WorkoutFragment");
        if (fragment != null) {
            if (name != null) {
                fragment.workout.name = name;
            }
            fragment.workout.workoutDescription = workoutDescription;
            fragment.updateTitle();
        }
    }

    // =========================================================================================================

    /**
     * Returns a new sample workout.
     *
     * @return A new workout instance.
     */
    public static Workout createSampleWorkout() {
        // The workout is marked PendingUpload, so a sync can send it to the backend. The steps are
        // warm-up, a repeat block holding one 1 km interval and one recovery, then cool-down.
        Workout workout = new Workout();
        workout.name = SelrozoApplication.getStringRes(R.string.workout_sample_title);
        workout.workoutDescription = SelrozoApplication.getStringRes(R.string.workout_sample_description);
        workout.syncState = Workout.WorkoutSyncState.PendingUpload;

        // 10 min warm-up:

        WorkoutStep warmupStep = new WorkoutStep("warmup", "time", "hr");
        // The duration is given as 10 * 60.0 = 600.0, ten minutes in seconds; heart-rate limits go
        // through bpmToHertz rather than being stored in bpm.
        warmupStep.duration.setValue(10 * 60.0);
        warmupStep.target.valueRange.min = UnitConversion.bpmToHertz(120.0);
        warmupStep.target.valueRange.max = UnitConversion.bpmToHertz(130.0);
        warmupStep.text = SelrozoApplication.getStringRes(R.string.workout_sample_warmup_text);
        workout.steps.add(warmupStep);

        // Steps between repeatStart and repeatEnd form the repeated block; its type value is set
        // on the start marker only.
        WorkoutStep repeatStart = new WorkoutStep("repeatStart", null, null);
        repeatStart.type.value = 3;
        workout.steps.add(repeatStart);

        // repeated intervals:

        // 1km interval:

        WorkoutStep step1 = new WorkoutStep("interval", "distance", "pace");
        step1.duration.setValue(1000.0);
        step1.target.valueRange.min = 0.27;
        step1.target.valueRange.max = 0.25;
        step1.text = SelrozoApplication.getStringRes(R.string.workout_sample_interval_text);
        workout.steps.add(step1);

        // recover until the heart rate drops below 130 bpm:

        WorkoutStep recoveryStep = new WorkoutStep("recovery", "hr_below", "none");
        // For this hr_below step the duration holds a heart-rate threshold, converted with
        // bpmToHertz, not a time.
        recoveryStep.duration.setValue(UnitConversion.bpmToHertz(130.0));
        recoveryStep.text = SelrozoApplication.getStringRes(R.string.workout_sample_interval_recovery_text);
        workout.steps.add(recoveryStep);

        WorkoutStep repeatEnd = new WorkoutStep("repeatEnd", null, null);
        workout.steps.add(repeatEnd);

        // cool down:

        WorkoutStep cooldownStep = new WorkoutStep("cooldown", "time", "hr");
        cooldownStep.duration.setValue(10 * 60.0);
        cooldownStep.target.valueRange.min = UnitConversion.bpmToHertz(80.0);
        cooldownStep.target.valueRange.max = UnitConversion.bpmToHertz(110.0);
        cooldownStep.text = SelrozoApplication.getStringRes(R.string.workout_sample_cooldown_text);
        workout.steps.add(cooldownStep);

        return workout;
    }

    // manual sync buttons:
    public void onSyncWorkoutsClicked(View view) {
        // Starts the same workouts-only sync as onCreate.
        workoutSyncer.sync(WorkoutSyncer.SyncRequest.SYNC_ONLY_WORKOUTS);
    }

    /**
     * Posts a visibility change for the list's progress bar to the main looper 100 ms later;
     * workoutListFragment is read when the Runnable runs, and nothing happens if the fragment has
     * no view yet.
     */
    private void showBusyIndicator(final boolean busy) {
        // updated on the main thread after a short delay:
        if (workoutListFragment != null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    View workoutView = workoutListFragment.getView();
                    if (workoutView != null) {
                        ProgressBar workoutBusyIndicator = (ProgressBar) workoutView.findViewById(R.id.busy_indicator);
                        workoutBusyIndicator.setVisibility(busy ? View.VISIBLE : View.INVISIBLE);
                        workoutBusyIndicator.bringToFront();
                    }
                }
            }, 100);
        }
    }

    @Override
    public void onWorkoutSyncStarting() {
        showBusyIndicator(true);
    }

    @Override
    public void onWorkoutSyncCompleted(boolean success) {
        // The re-enable is posted without delay, so it runs before the 100 ms delayed hide of the
        // busy indicator.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                View workoutView = workoutListFragment.getView();
                if (workoutView != null) {
                    workoutView.setEnabled(true);
                }
            }
        });
        showBusyIndicator(false);
    }

    /**
     * This and the following syncer callbacks have empty bodies; this activity only reacts to the
     * start and completion of a sync.
     */
    @Override
    public void onWorkoutDownloadCompleted(boolean success) {

    }

    @Override
    public void onWorkoutUploadCompleted(Workout workout, boolean success) {

    }

    @Override
    public void onWorkoutsUploadCompleted(boolean success) {

    }

    @Override
    public void onWorkoutsSaveToDeviceCompleted(ArrayList<Workout> workoutsThatFailedToSave, boolean success) {

    }

    @Override
    public void onWorkoutRemoteDeleteCompleted(Workout workout, boolean success) {

    }

    @Override
    public void onWorkoutsRemoteDeleteCompleted(boolean success) {

    }

    @Override
    public void onWorkoutLocalDeleteCompleted(Workout workout, boolean success) {

    }

    @Override
    public void onWorkoutsLocalDeleteCompleted(boolean success) {

    }
}
