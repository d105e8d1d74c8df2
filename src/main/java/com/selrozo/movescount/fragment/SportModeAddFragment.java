/*
 * A form for adding a sport mode, with a name field, an activity picker and, on watches that
 * support it, a multisport switch. The text watcher checks each edit against the existing mode
 * names and sets nameValid. The picker dialog and the switch both write selectedActivityId and
 * refresh the label and icon. The home menu action reads both results and reports a new mode to
 * the hosting activity through SportModeListener. Dagger fills activityHelper and watchList before
 * onCreateView uses them.
 */
package com.selrozo.movescount.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.selrozo.movescount.activity.BaseActivity;
import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.dagger.InjectableFragment;
import com.selrozo.movescount.fragment.SportModesListFragment.SportModeListener;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.deviceid.DeviceCapabilityFactory;
import com.selrozo.movescount.model.ActivityItem;
import com.selrozo.movescount.util.ActivityHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SportModeAddFragment extends InjectableFragment {
    private EditText editTextName = null;
    /**
     * Package-private so that SportModeAddItemClickListener can update the icon after a pick.
     */
    ImageView activityIcon = null;
    TextView activityNameText = null;
    /**
     * Defaults to "1" and is set to "2" while the switch is on; the save path runs it through
     * Integer.parseInt, which throws NumberFormatException for a non-numeric id.
     */
    String selectedActivityId = "1";
    /**
     * Set only by the text watcher and markNameInvalid; the home action saves only while this is
     * true.
     */
    private boolean nameValid = false;
    private boolean multiSportEnabled = false;
    /**
     * Existing mode names from the arguments; the watcher compares each one, lower-cased, with the
     * typed name.
     */
    private ArrayList<String> currentModeNames = null;
    private SportModeListener listener;
    /**
     * newInstance always stores true here; the value only enables or disables the switch, it does
     * not hide it.
     */
    private boolean canAddMultiSport = true;
    ActivityHelper activityHelper;
    WatchList watchList;

    /**
     * Ids dropped from the single-sport picker list; in multisport mode the list comes from
     * getMultiSportActivityIds instead and this filter is not applied.
     */
    final ArrayList<String> excludedActivityIds = new ArrayList<String>() {{
        add("61");
        add("2"); // multisport
        add("19");
        add("secondscreen");
    }};

    public static SportModeAddFragment newInstance(final ArrayList<String> currentModeNames) {
        SportModeAddFragment fragment = new SportModeAddFragment();
        Bundle arguments = new Bundle();
        arguments.putStringArrayList("currentModeNames", currentModeNames);
        arguments.putBoolean("canAddMultiSport", true);

        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    protected void inject(final AppComponent2 component) {
        component.inject(this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.currentModeNames = getArguments().getStringArrayList("currentModeNames");
            this.canAddMultiSport = getArguments().getBoolean("canAddMultiSport");
        }

        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected would not be
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sport_mode_add, container, false);

        View activityLayout = view.findViewById(R.id.activity_layout);
        activityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final List<String> activityIds;
                final List<String> activityNames = new ArrayList<>();

                // Single-sport path: each helper id not in the exclusion list becomes an
                // ActivityItem with its name. The items are sorted by ActivityItem's own ordering,
                // then split into parallel id and name lists, so dialog row i maps to
                // activityIds[i].
                if(!multiSportEnabled){
                    // Filter out exluded ids
                        List<String> allActivityIds = activityHelper.getActivityIds();
                        ArrayList<ActivityItem> values = new ArrayList<>();
                        for (String id : allActivityIds) {
                            if (!excludedActivityIds.contains(id)) {
                                ActivityItem ai = new ActivityItem();
                                ai.Id = id;
                                ai.Name = activityHelper.getActivityNameById(id);
                                values.add(ai);
                            }
                        }

                    Collections.sort(values);
                    activityIds = new ArrayList<>();
                    for (ActivityItem ai : values) {
                        activityIds.add(ai.Id);
                        activityNames.add(ai.Name);
                    }

                } else {
                    // Multisport path keeps the helper's order and builds names in step, so the
                    // ids and names still line up by index.
                    activityIds = activityHelper.getMultiSportActivityIds();
                    for (String activityId : activityIds) {
                        activityNames.add(activityHelper.getActivityNameById(activityId));
                    }
                }

                AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());

                adb.setTitle(getString(R.string.sport_mode_add_fragment_alert_title_select_activity_text));

                final CharSequence[] items = new CharSequence[activityNames.size()];
                // The listener gets the same id list the names came from, so the clicked position
                // indexes the matching id.
                adb.setItems(activityNames.toArray(items), new SportModeAddItemClickListener(SportModeAddFragment.this, activityIds));
                adb.create().show();
            }
        });

        editTextName = (EditText) view.findViewById(R.id.edit_text_name);
        editTextName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int i, final int i2, final int i3) {}

            @Override
            public void onTextChanged(final CharSequence charSequence, final int i, final int i2, final int i3) {}

            @Override
            public void afterTextChanged(final Editable s) {
                // Reads the field itself rather than s; both give the current text once the edit
                // is done.
                final String value = editTextName.getText().toString();

                // check for valid name such as non-empty string and string which is not already used:

                if (value.length() == 0 || value.trim().length() == 0) { // empty or whitespace-only mode names are not allowed
                    markNameInvalid();
                    return;
                }

                // Example: "  Run " becomes "run", which matches an existing "Run" or "RUN";
                // stored names are lower-cased but not trimmed, so " Run" with a leading space
                // would not match.
                final String trimmed = value.toLowerCase().trim();

                // check for existing modes:

                for (String modeName : currentModeNames) {
                    if (modeName != null && trimmed.equals(modeName.toLowerCase())) { // invalid
                        markNameInvalid();
                        return;
                    }
                }

                // Reached only when the name is non-blank and matches no existing name.
                editTextName.setBackgroundColor(Color.WHITE); // valid
                nameValid = true;
            }
        });

        activityIcon = (ImageView) view.findViewById(R.id.icon_activity);
        activityNameText = (TextView) view.findViewById(R.id.text_activity);
        // Only the label is set for the default id; the icon stays as the layout defines it until
        // the switch or the picker changes the selection.
        activityNameText.setText(activityHelper.getActivityNameById(selectedActivityId));

        View sportSwitchLayout = view.findViewById(R.id.layout_switch_sport);
        // If the layout has no switch row, no listener is attached and multiSportEnabled stays
        // false.
        if(sportSwitchLayout != null){

            String activeDeviceName = watchList.getCurrentName();
            // Support is decided from the name of the currently selected watch.
            boolean supportsMultisport =
                    DeviceCapabilityFactory.createCapabilityInfo(activeDeviceName).supportsMultisportMode();

            if(supportsMultisport){
                sportSwitchLayout.setVisibility(View.VISIBLE);
                Switch sportSwitch = (Switch) view.findViewById(R.id.switch_sport);
                sportSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
                        // Toggling resets the selection to the default id for the chosen mode,
                        // discarding any activity picked earlier.
                        multiSportEnabled = isChecked;
                        selectedActivityId = multiSportEnabled ? "2" : "1";
                        activityNameText.setText(activityHelper.getActivityNameById(selectedActivityId));
                        activityIcon.setImageDrawable(activityHelper.getActivityIconDrawable(
                                selectedActivityId, ActivityHelper.ActivityIconStyle.NORMAL));
                    }
                });
                // A disabled switch stays visible but cannot be toggled.
                sportSwitch.setEnabled(this.canAddMultiSport);
            } else {
                sportSwitchLayout.setVisibility(View.INVISIBLE);
            }
        }

        // Starts invalid, so an untouched empty name cannot be saved; the field stays red until
        // valid text is typed.
        markNameInvalid();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the fragment the user is actually viewing logs the navigation event.
        if (getUserVisibleHint()) {
            Analytics.logEvent("Did navigate to SportModeAddView");
        }
        updateTitle();
    }

    /**
     * Assumes the host is a BaseActivity; any other host fails with ClassCastException.
     */
    public void updateTitle() {
        ((BaseActivity) getActivity()).setTitleResource(R.string.title_fragment_add_sport_mode);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            // Rethrows with the host's name so that a wrong host shows up when the fragment
            // attaches, not later on save.
            listener = (SportModeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SportModeListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Do not create options menu if view is not visible to user
        if (this.getUserVisibleHint()) {
            // Menu items are added only while the fragment is visible, so a hidden fragment leaves
            // the host's menu alone.
            this.getActivity().invalidateOptionsMenu();
            inflater.inflate(R.menu.menu_sport_mode_add, menu);
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Hidden fragments leave menu handling to the default, so only the visible form reacts.
        if (!this.getUserVisibleHint()) {
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            // Handle item selection
            case R.id.action_sport_mode_add_cancel:
                hideKeyboard();
                getActivity().onBackPressed();
                return true;

            case android.R.id.home:
                // Home acts as save. With a valid name it trims the name, parses the id and hides
                // the keyboard. It then clears the visible hint so this fragment stops handling
                // menu items, and reports to the listener: multisport goes to onCustomModeRenamed,
                // anything else to onCustomModeCreated. With an invalid name the event is still
                // consumed and nothing happens.
                if (nameValid) {
                    String name = editTextName.getText().toString().trim();
                    Integer selectedId = Integer.parseInt(selectedActivityId);

                    hideKeyboard();

                    setUserVisibleHint(false);

                    if (multiSportEnabled) {
                        listener.onCustomModeRenamed(name, selectedId);
                    } else {
                        listener.onCustomModeCreated(name, selectedId);
                    }
                }

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void hideKeyboard() {
        // Clearing focus first takes the cursor out of the name field before the keyboard is
        // hidden.
        editTextName.clearFocus();
        InputMethodManager imm = (InputMethodManager) (getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        Activity activity = getActivity();
        if (activity != null) {
            View v = activity.getCurrentFocus();
            if (v != null) {
                // Hides the soft keyboard from the window of the view that holds focus; if nothing
                // holds focus, nothing is hidden.
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private void markNameInvalid() {
        // The red background is the only signal to the user that saving is blocked.
        editTextName.setBackgroundColor(Color.RED);
        nameValid = false;
    }
}
