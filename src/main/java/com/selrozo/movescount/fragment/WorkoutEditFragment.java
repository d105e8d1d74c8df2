/*
 * Screen for editing the ordered steps of a stored workout. onResume loads the workout by the id
 * in the arguments, binds its steps to a drag-sortable list, sizes the list to fit its rows and
 * redraws a graph of the steps. onPause detaches the graph from the steps, marks the workout for
 * upload and saves it. Tapping a regular row opens a paged inline editor placed over that row,
 * tapping a repeat-start row opens a repeat-count picker, and two buttons append the next regular
 * step or a repeat block. Every step change ends in updateGraph, which recomputes the graph's
 * segments.
 */
package com.selrozo.movescount.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.mobeta.android.dslv.DragSortListView;
import com.selrozo.movescount.activity.BaseActivity;
import com.selrozo.movescount.adapter.WorkoutStepListAdapter;
import com.selrozo.movescount.adapter.WorkoutStepPagerAdapter;
import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.dagger.InjectableFragment;
import com.selrozo.movescount.model.Workout;
import com.selrozo.movescount.model.WorkoutStep;
import com.selrozo.movescount.storage.WorkoutStore;
import com.selrozo.movescount.util.SelrozoFormatter;
import com.selrozo.movescount.view.SelrozoButton;
import com.selrozo.movescount.view.WorkoutGraphView;

import javax.inject.Inject;

/**
 * Edits the steps of a {@link com.selrozo.movescount.model.Workout}.
 *
 */
public final class WorkoutEditFragment extends InjectableFragment implements ViewPager.OnPageChangeListener,
      WorkoutStepListAdapter.WorkoutStepChangeListener {

    /**
     * Filled by injection; onResume uses it to load the workout and onPause uses it to save it.
     */
    @Inject
    WorkoutStore workoutStorage;

    @Inject
    SelrozoFormatter formatter;

    /**
     * Stays -1 until onCreate reads the id from the arguments, and remains -1 if the fragment has
     * no arguments.
     */
    private long workoutId = -1;

    @Override protected void inject(AppComponent2 appComponent) {
        // Sets the two @Inject fields above; onResume dereferences workoutStorage, so injection
        // must happen before it runs.
        appComponent.inject(this);
    }

    public WorkoutEditFragment() {
    }

    public static WorkoutEditFragment newInstance(long workoutId) {
        WorkoutEditFragment fragment = new WorkoutEditFragment();
        Bundle args = new Bundle();
        // The same key is read back in onCreate.
        args.putLong("workoutId", workoutId);
        fragment.setArguments(args);
        return fragment;
    }

    private DragSortListView stepsList;

    private RelativeLayout editContainer;
    private ViewPager editPager;

    private WorkoutGraphView graphView;

    /**
     * X coordinate of the latest touch on the touch catcher; onItemClick uses it to choose which
     * editor page to open.
     */
    private int touchX;

    /**
     * Kept across pause and resume; onResume reads it from storage only while it is null.
     */
    public Workout workout;

    /**
     * Package-visible so RepeatPickerOkListener can refresh it; it is null until setUpStepsList
     * runs in onResume.
     */
    WorkoutStepListAdapter stepsAdapter;
    private WorkoutListFragment.WorkoutListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            workoutId = getArguments().getLong("workoutId");
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_workout, container, false);

        stepsList = (DragSortListView) rootView.findViewById(R.id.workout_fragment_steps_list);
        editContainer = (RelativeLayout) rootView.findViewById(R.id.workout_fragment_edit_container);
        editPager = (ViewPager) rootView.findViewById(R.id.workout_fragment_edit_pager);
        editPager.addOnPageChangeListener(this);

        SelrozoButton addStepBtn = (SelrozoButton) rootView.findViewById(R.id.workout_fragment_add_step);
        addStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buttons can be tapped before onResume has loaded the workout and built the
                // adapter.
                if (workout == null || stepsAdapter == null) {
                    return;
                }
                WorkoutStep currentStep = null;
                // Scans backwards past repeat markers to find the last regular step, which decides
                // the kind of step to append.
                for (int i = workout.steps.size() - 1; i >= 0; i--) {
                    WorkoutStep candidate = workout.steps.get(i);
                    if (!(candidate.isRepeatEnd() || candidate.isRepeatStart())) {
                        currentStep = candidate;
                        break;
                    }
                }

                // The sequence is warmup, then interval, then recovery, and cooldown after
                // anything else: a list ending warmup, repeatStart gets an interval of 1000.0 on
                // distance, and a list ending recovery gets a cooldown.
                WorkoutStep newStep;
                if (currentStep == null) {
                    // no regular steps, add a warmup step
                    newStep = new WorkoutStep("warmup", "time", "none");
                    newStep.duration.setValue(600.0);
                } else if (currentStep.isWarmup()) {
                    // warmup, add an interval step
                    newStep = new WorkoutStep("interval", "distance", "none");
                    newStep.duration.setValue(1000.0);
                } else if (currentStep.isInterval()) {
                    // interval, add a recovery step
                    newStep = new WorkoutStep("recovery", "time", "none");
                    newStep.duration.setValue(60.0);
                } else {
                    // otherwise, add a cooldown step
                    newStep = new WorkoutStep("cooldown", "time", "none");
                    newStep.duration.setValue(600.0);
                }

                // Lets the graph react to later edits of this step; onPause clears the link again.
                newStep.setWorkoutStepChangedListener(graphView);

                stepsAdapter.addStep(newStep);

                updateGraph();
            }
        });

        SelrozoButton addRepeatBtn = (SelrozoButton) rootView.findViewById(R.id.workout_fragment_add_repeat);
        addRepeatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (workout == null || stepsAdapter == null) {
                    return;
                }
                WorkoutStep repeatStart = new WorkoutStep("repeatStart", null, null);
                // New blocks start with a repeat count of 2, the picker's minimum.
                repeatStart.type.value = 2;
                WorkoutStep repeatEnd = new WorkoutStep("repeatEnd", null, null);

                // The start marker is added before the scan below, and the scan skips it, so the
                // inner step is still chosen from the last regular step before the block.
                stepsAdapter.addStep(repeatStart);

                WorkoutStep currentStep = null;
                for (int i = workout.steps.size() - 1; i >= 0; i--) {
                    WorkoutStep candidate = workout.steps.get(i);
                    if (!(candidate.isRepeatEnd() || candidate.isRepeatStart())) {
                        currentStep = candidate;
                        break;
                    }
                }

                WorkoutStep newStep;
                if (currentStep == null) {
                    // no regular steps, add a warmup step
                    newStep = new WorkoutStep("warmup", "time", "none");
                    newStep.duration.setValue(600.0);
                } else if (currentStep.isWarmup()) {
                    // warmup, add an interval step
                    newStep = new WorkoutStep("interval", "distance", "none");
                    newStep.duration.setValue(1000.0);
                } else if (currentStep.isInterval()) {
                    // interval, add a recovery step
                    newStep = new WorkoutStep("recovery", "time", "none");
                    newStep.duration.setValue(60.0);
                } else {
                    // otherwise, add a cooldown step
                    newStep = new WorkoutStep("cooldown", "time", "none");
                    newStep.duration.setValue(600.0);
                }

                newStep.setWorkoutStepChangedListener(graphView);

                stepsAdapter.addStep(newStep);

                // The closing marker goes last, so the new block holds one regular step: after a
                // warmup the list gains repeatStart, interval, repeatEnd.
                stepsAdapter.addStep(repeatEnd);

                updateGraph();
            }
        });

        editContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping outside the pager closes the inline editor; the list and graph are
                // refreshed because the editor may have changed the step.
                hideKeyboard();
                editContainer.setVisibility(View.GONE);
                stepsAdapter.notifyDataSetChanged();
                updateGraph();
            }
        });

        View touchCatcher = rootView.findViewById(R.id.workout_touch_catcher);
        touchCatcher.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                touchX = (int) motionEvent.getX();
                // Returning false lets the touch carry on to the views beneath, so the list still
                // receives the tap.
                return false;
            }
        });

        graphView = (WorkoutGraphView) rootView.findViewById(R.id.workout_graph_view);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (editPager != null) {
            // Adds the listener back, since onPause removes it. onCreateView also adds it, so it is
            // removed first to keep a single registration.
            editPager.removeOnPageChangeListener(this);
            editPager.addOnPageChangeListener(this);
        }

        if (getUserVisibleHint()){
            Analytics.logEvent("Did navigate to WorkoutEditView");
        }

        // Only the first resume, or one after a failed lookup, reads from storage; later resumes
        // keep the same in-memory instance.
        if (workout == null) {
            workout = workoutStorage.getById(workoutId);
        }

        if (workout == null) {
            new StringBuilder("Could not open workout for id ").append(workoutId);
        } else {
            // These three calls need a loaded workout, so they run only when the lookup returned
            // one.
            updateTitle();

            setUpStepsList();

            updateGraph();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (editPager != null) {
            editPager.removeOnPageChangeListener(this);
        }

        if (workout != null) {
            // Every step stops notifying the graph while the fragment is paused; setUpStepsList
            // attaches them again on resume.
            for (WorkoutStep step : workout.steps) {
                step.setWorkoutStepChangedListener(null);
            }

            // Each pause marks the workout as needing upload and saves it, whether or not anything
            // changed.
            workout.syncState = Workout.WorkoutSyncState.PendingUpload;
            workoutStorage.save(workout);
        }
    }

    public void updateTitle() {
        if (workout != null) {
            ((BaseActivity) getActivity()).setTitleText(workout.name);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(getUserVisibleHint()){
            getActivity().invalidateOptionsMenu();
            inflater.inflate(R.menu.menu_ambit_workout_edit, menu);
            super.onCreateOptionsMenu(menu, inflater);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (WorkoutListFragment.WorkoutListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement WorkoutListener");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!getUserVisibleHint()) {
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            case R.id.action_workout_settings:
                if (workout == null) {
                    return true;
                }
                // Clearing the hint makes this fragment's menu callbacks fall through to the
                // defaults until the hint is set again; the listener then receives the current
                // name and description.
                setUserVisibleHint(false);
                listener.onWorkoutUpdated(workout.name, workout.workoutDescription);
                return true;
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setUpStepsList() {
        if (stepsList != null && workout != null) {
            // The adapter gets the workout's step list and this fragment as its change listener.
            stepsAdapter = new WorkoutStepListAdapter(getActivity(), formatter, workout.steps, this);
            stepsList.setAdapter(stepsAdapter);

            stepsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);

                    // The column comes from the last recorded touch and the row from the tapped
                    // row's top on screen.
                    int x = touchX;
                    int y = location[1];

                    final Activity activity = getActivity();

                    if (activity != null && getView() != null) {
                        final WorkoutStep step = stepsAdapter.getStep(position);
                        // Repeat-end rows have nothing to edit.
                        if (step.isRepeatEnd()) {
                            return;
                        }

                        if (step.isRepeatStart()) {
                            // show a number picker to choose the repeat number
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                            NumberPicker picker = new NumberPicker(getActivity());
                            // Labels run from 2 to 99, one per picker value: 98 entries matching
                            // min 2 and max 99, so index 0 shows 2.
                            String[] values = new String[98];
                            for (int i = 0; i < 98; i++) {
                                values[i] = Integer.toString(i + 2);
                            }

                            picker.setMinValue(2);
                            picker.setMaxValue(99);
                            picker.setWrapSelectorWheel(false);
                            picker.setDisplayedValues(values);
                            // A repeat start without a value opens at 2.
                            picker.setValue(step.type.value == null ? 2 : step.type.value.intValue());

                            builder.setPositiveButton(getText(R.string.alert_button_ok_text),
                                    new RepeatPickerOkListener(WorkoutEditFragment.this, step, picker)
                            );
                            builder.setNegativeButton(getText(R.string.alert_button_cancel_text),
                                    new RepeatPickerCancelListener(WorkoutEditFragment.this)
                            );

                            builder.setView(picker);
                            builder.show();
                            // The picker's buttons handle the result, so the inline editor is not
                            // opened.
                            return;
                        }

                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                        int metricsHeight = displayMetrics.heightPixels;
                        int screenHeight = getView().getMeasuredHeight();
                        // delta is the display height not covered by the fragment's view, and
                        // subtracting it from the row's screen top gives the pager's top margin:
                        // display 1920, view 1700 and a row at 800 give a margin of 580.
                        int delta = metricsHeight - screenHeight;

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editPager.getLayoutParams();
                        params.setMargins(0, y - delta, 0, 0);
                        editPager.setLayoutParams(params);

                        WorkoutStepPagerAdapter pagerAdapter = new WorkoutStepPagerAdapter(getActivity(), formatter, step);
                        editPager.setAdapter(pagerAdapter);

                        editContainer.setVisibility(View.VISIBLE);

                        int containerWidth = getView().getMeasuredWidth();
                        // Thirds of the width, using integer division, pick the page: with a width
                        // of 900, x above 600 opens page 2, x above 300 opens page 1, and a
                        // smaller x leaves the current item unchanged.
                        if (x > containerWidth / 3 * 2) {
                            editPager.setCurrentItem(2, true);
                        } else if (x > containerWidth / 3) {
                            editPager.setCurrentItem(1, true);
                        }

                        updateGraph();
                    }
                }
            });

            stepsList.setDropListener(new DragSortListView.DropListener() {

                @Override
                public void drop(int from, int to) {
                    WorkoutStepListAdapter stepListAdapter = stepsAdapter;

                    WorkoutStep step = stepListAdapter.steps.get(from);
                    // Only repeat markers are restricted; regular steps may be dragged anywhere,
                    // including into or out of a block.
                    if (step.isRepeatStart() || step.isRepeatEnd()) {
                        // check that we're not moving a step over a repeatStart or a repeatEnd
                        // stop the rearrangement if so
                        if (to > from) {
                            // moving forward
                            for (int i = from + 1; i <= to; i++) {
                                // Checks every index from the next one up to and including to:
                                // dragging a marker from 2 to 5 checks 3, 4 and 5, and any marker
                                // found there cancels the move.
                                if (stepListAdapter.steps.get(i).isRepeatEnd() || stepListAdapter.steps.get(i).isRepeatStart()) {
                                    // The graph is still refreshed when the drop is refused.
                                    updateGraph();
                                    return;
                                }
                            }
                        } else {
                            // moving backward
                            for (int i = from - 1; i >= to; i--) {
                                if (stepListAdapter.steps.get(i).isRepeatEnd() || stepListAdapter.steps.get(i).isRepeatStart()) {
                                    updateGraph();
                                    return;
                                }
                            }
                        }
                    }

                    // Removes at from and then inserts at to: moving from 1 to 3 turns A, B, C, D
                    // into A, C, D, B.
                    stepListAdapter.steps.remove(from);
                    stepListAdapter.steps.add(to, step);
                    stepListAdapter.notifyDataSetChanged();
                    stepListAdapter.listener.onStepsChanged();

                    updateGraph();
                }
            });

            // Sizes the list to all of its rows once the adapter is set.
            fitStepsListHeight();

            for (WorkoutStep step : workout.steps) {
                // Every step reports its changes to the graph view until onPause detaches it.
                step.setWorkoutStepChangedListener(graphView);
            }
        }
    }

    void updateGraph() {

        if (graphView != null && workout != null) {
            // setWorkout runs only when the graph holds a different instance; recomputeSegments
            // runs on every call.
            if (graphView.getWorkout() != workout) {
                graphView.setWorkout(workout);
            }
            graphView.recomputeSegments();
        }
    }

    private void fitStepsListHeight() {
        // An empty list is skipped; otherwise the height would come out as minus one divider.
        if (stepsList != null && stepsAdapter != null && stepsAdapter.getCount() != 0) {
            // Measures only the first row, unconstrained, and assumes every row has that height.
            View item = stepsAdapter.getView(0, null, stepsList);
            item.measure(0, 0);
            int totalHeight = item.getMeasuredHeight() * stepsAdapter.getCount();

            ViewGroup.LayoutParams params = stepsList.getLayoutParams();
            // Rows plus the gaps between them: 5 rows of 120 px with 2 px dividers give 600 + 8 =
            // 608 px.
            params.height = totalHeight +
                    (stepsList.getDividerHeight() * (stepsAdapter.getCount() - 1));
            stepsList.setLayoutParams(params);
            stepsList.requestLayout();
        }
    }

    @Override
    public void onStepsChanged() {
        // The row count may have changed, so the height is refit before the graph is redrawn.
        fitStepsListHeight();
        updateGraph();
    }

    private void hideKeyboard() {
        // Clears focus inside the pager, then hides the keyboard through whatever view still holds
        // focus.
        editPager.clearFocus();
        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        Activity activity = getActivity();
        if (activity != null) {
            View currentFocus = activity.getCurrentFocus();
            if (currentFocus != null) {
                IBinder windowToken = currentFocus.getWindowToken();
                inputManager.hideSoftInputFromWindow(windowToken,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Swiping to another editor page hides the keyboard left open by the previous page.
        hideKeyboard();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
