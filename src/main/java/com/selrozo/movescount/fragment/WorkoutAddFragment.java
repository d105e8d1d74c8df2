/*
 * Screen for creating a workout from a name and an optional description. A text watcher keeps a
 * flag of whether the name field is non-empty. When the toolbar's home button is pressed and a
 * name is present, both texts go to the hosting activity's WorkoutListener, the soft keyboard is
 * hidden and the activity navigates back. Menu, analytics and home handling run only while the
 * fragment's user-visible hint is set, and attaching fails unless the activity implements
 * WorkoutListener.
 */
package com.selrozo.movescount.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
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

/**
 * Create a new {@link com.selrozo.movescount.model.Workout}.
 *
 */
public final class WorkoutAddFragment extends Fragment {

    /**
     * The hosting activity, cast in onAttach; it receives the new workout's name and description.
     */
    private WorkoutListFragment.WorkoutListener listener;

    private EditText nameEditText = null;
    private EditText descriptionEditText = null;

    /**
     * True while the name field holds at least one character; saving on home depends on it.
     */
    private boolean hasName = false;

    public WorkoutAddFragment() {
    }

    public static WorkoutAddFragment newInstance() {
        WorkoutAddFragment fragment = new WorkoutAddFragment();
        // The arguments are empty, but the attached bundle means getArguments returns a bundle
        // rather than null.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_workout_add, container, false);

        nameEditText = (EditText) rootView.findViewById(R.id.workout_add_fragment_edit_text_name);
        descriptionEditText = (EditText) rootView.findViewById(R.id.workout_add_fragment_edit_text_description);

        nameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String currentText = nameEditText.getText().toString();
                // Recomputed from the field's full text after every edit, so clearing the field
                // sets the flag back to false.
                hasName = currentText.length() > 0;
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged only when this instance is the one shown to the user.
        if (getUserVisibleHint()){
            Analytics.logEvent("Did navigate to WorkoutCreateView");
        }
        ((BaseActivity) getActivity()).setTitleResource(R.string.workout_add_title);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time with a descriptive message when the host does not implement the
            // callback interface.
            listener = (WorkoutListFragment.WorkoutListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement WorkoutListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(getUserVisibleHint()){
            getActivity().invalidateOptionsMenu();
            // The menu is empty, so the home button is the only action this screen handles.
            inflater.inflate(R.menu.menu_empty, menu);
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // An instance that is not visible leaves the selection to the default handling.
        if (!getUserVisibleHint()) {
            return super.onOptionsItemSelected(item);
        }
        boolean consumed = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Without a name the press is still consumed, so the screen stays open and nothing
                // is created.
                if (hasName) {
                    consumed = true;
                    String workoutName = nameEditText.getText().toString();
                    String description = descriptionEditText.getText().toString();
                    // Both texts go to the activity before navigating away; the description may be
                    // an empty string.
                    listener.onWorkoutCreated(workoutName, description);

                    nameEditText.clearFocus();
                    InputMethodManager inputManager = (InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                    Activity activity = getActivity();
                    if (activity != null) {
                        View currentFocus = activity.getCurrentFocus();
                        if (currentFocus != null) {
                            IBinder windowToken = currentFocus.getWindowToken();
                            // Uses the focused view's window token, so the keyboard is hidden
                            // before the activity goes back.
                            inputManager.hideSoftInputFromWindow(windowToken,
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }

                    getActivity().onBackPressed();
                } else {
                    consumed = true;
                }
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }
}
