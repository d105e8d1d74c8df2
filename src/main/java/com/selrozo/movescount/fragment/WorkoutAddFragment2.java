/*
 * Collects a name and description for a workout and hands them to the host activity. newInstance
 * packs both strings into the arguments, onCreate reads them back, and onCreateView fills two text
 * fields. A watcher on the name field keeps workoutName and hasName current as the user types.
 * Pressing home while the fragment is visible reports the name and the live description text
 * through WorkoutListFragment.WorkoutListener, which onAttach takes from the host, then goes back;
 * with an empty name the press does nothing.
 */
package com.selrozo.movescount.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.selrozo.movescount.activity.BaseActivity;
import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.android.R;

public final class WorkoutAddFragment2 extends Fragment {

    /**
     * The keys "name" and "description" must match the ones onCreate reads back.
     */
    public static WorkoutAddFragment2 newInstance(String workoutName, String workoutDescription) {
        WorkoutAddFragment2 fragment = new WorkoutAddFragment2();
        Bundle args = new Bundle();
        args.putString("name", workoutName);
        args.putString("description", workoutDescription);
        fragment.setArguments(args);
        return fragment;
    }

    public WorkoutAddFragment2() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            workoutName = getArguments().getString("name");

            // hasName starts false, so a missing or empty name argument keeps saving blocked until
            // the user types one.
            if ( (workoutName != null) && (workoutName.length() > 0) ) {
                hasName = true;
            }

            workoutDescription = getArguments().getString("description");
        }
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_workout_add, container, false);
        nameEditText = (EditText)view.findViewById(R.id.workout_add_fragment_edit_text_name);
        descriptionEditText = (EditText)view.findViewById(R.id.workout_add_fragment_edit_text_description);
        nameEditText.setText(workoutName);
        descriptionEditText.setText(workoutDescription);
        // Added after the initial setText calls, so it reacts to later edits; each edit copies the
        // whole field into workoutName, and clearing the field sets hasName false, which turns off
        // the save on home.
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                workoutName = nameEditText.getText().toString();
                hasName = workoutName.length() > 0;
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The navigation event is logged only while the fragment is marked visible to the user.
        if (getUserVisibleHint()) Analytics.logEvent("Did navigate to WorkoutAddView");
        updateTitle();
    }

    @Override
    public void onPause() {
        super.onPause();

        // hid keyboard
        nameEditText.clearFocus();
        // Closes the soft keyboard by asking the input method manager to hide it from the window
        // of whichever view currently has focus in the activity.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        Activity activity = getActivity();
        if (activity != null) {
            View view = activity.getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * The host must be a BaseActivity, or the cast throws; the title is taken from the
     * watch-settings string resource.
     */
    public void updateTitle() {
        BaseActivity activity = (BaseActivity)getActivity();
        activity.setTitleResource(R.string.title_fragment_watch_settings);
    }

    /**
     * Fails at attach time with a clearer message when the host does not implement
     * WorkoutListener, because onOptionsItemSelected calls the listener without a null check.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (WorkoutListFragment.WorkoutListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement WorkoutListener");
        }
    }

    /**
     * Only a fragment marked visible inflates its menu resource.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getUserVisibleHint()) {
            getActivity().invalidateOptionsMenu();
            inflater.inflate(R.menu.menu_empty, menu);
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    /**
     * When the fragment is not marked visible, items get the default handling and its result;
     * otherwise every item but home falls through to the default too.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (!getUserVisibleHint()) {
            result = super.onOptionsItemSelected(item);
        } else {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // Home acts as save-and-back: the name comes from workoutName, which the
                    // watcher keeps current, and the description is read straight from its field;
                    // with no name the press is consumed (result stays true) and nothing else
                    // happens.
                    if (hasName) {
                        listener.onWorkoutSaved(workoutName, descriptionEditText.getText().toString());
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

    private EditText nameEditText = null;
    private EditText descriptionEditText = null;
    /**
     * True once a non-empty name is known, from the arguments or from typing; it gates the save on
     * home.
     */
    private boolean hasName = false;

    private WorkoutListFragment.WorkoutListener listener;

    private String workoutName;
    private String workoutDescription;
}
