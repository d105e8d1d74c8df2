/*
 * Edits the name and activity of a multi-sport mode group and writes them into customModeGroup,
 * which the caller sets through the public field. The names of existing modes arrive in the
 * argument bundle and are used to reject empty or duplicate names as the user types. Tapping the
 * activity row opens a dialog of multi-sport activities from ActivityHelper, and the chosen id
 * updates the icon and label. Home saves only when the name is available and then leaves; cancel
 * leaves without saving.
 */
package com.selrozo.movescount.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrozo.movescount.activity.BaseActivity;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.dagger.InjectableFragment;
import com.selrozo.movescount.model.UserDeviceCustomModeGroup;
import com.selrozo.movescount.util.ActivityHelper;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Settings fragment for adding sport modes
 */
public final class SportModeMultiSettingsFragment extends InjectableFragment {

    // Dependencies
    @Inject
    ActivityHelper activityHelper;

    // UI elements
    public EditText nameEditText = null;
    public ImageView iconView = null;
    public TextView activityTextView = null;

    private boolean nameAvailable = false;  // To make sure that we don't save new modes with duplicate names
    /**
     * Null until onCreate finds arguments; the name check iterates it for any non-empty input.
     */
    private ArrayList<String> currentModeNames = null;
    /**
     * Kept as a numeric string. It starts as "2", so a default activity is shown and saved even if
     * none is picked, and it must parse with Integer.parseInt on save.
     */
    public String activityId = "2";
    /**
     * The caller sets this before the view is created so the name is prefilled; saving writes Name
     * and ActivityID into it.
     */
    public UserDeviceCustomModeGroup customModeGroup = null;

    public SportModeMultiSettingsFragment() {
        // Required empty public constructor
    }

    public static SportModeMultiSettingsFragment newInstance(ArrayList<String> currentModeNames) {
        SportModeMultiSettingsFragment fragment = new SportModeMultiSettingsFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("currentModeNames", currentModeNames);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final void inject(AppComponent2 appComponent) {
        appComponent.inject(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            currentModeNames = getArguments().getStringArrayList("currentModeNames");
        }

        setHasOptionsMenu(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_sport_mode_multi_settings, container, false);

        // Activity row with switch buttons
        View activityView = rootView.findViewById(R.id.activity_layout);
        activityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                final List<String> multiSportActivityIds = activityHelper.getMultiSportActivityIds();
                ArrayList<CharSequence> activityNames = new ArrayList<>();

                for( String multiActivityId : multiSportActivityIds ) {
                    activityNames.add( activityHelper.getActivityNameById(multiActivityId) );
                }

                AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
                builder.setTitle(getString(R.string.sport_mode_multi_settings_fragment_alert_title_select_activity_text));
                builder.setItems( activityNames.toArray(new CharSequence[activityNames.size()]),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // id is the clicked item's index in the names array, which is built in
                            // the same order as multiSportActivityIds.
                            activityId = multiSportActivityIds.get(id);
                            updateActivityDisplay();
                        }
                    });
                builder.create().show();
            }
        });

        // A name must be given for the new sport mode
        nameEditText = (EditText) rootView.findViewById(R.id.edittext_name);
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //check for availability
                String currentModeName = nameEditText.getText().toString();
                // Empty text is never available; e.g. clearing the field turns it red.
                if (currentModeName.length() != 0) {
                    // Both sides are lowercased with the default locale, so "Run" matches an
                    // existing "run" and is rejected.
                    currentModeName = currentModeName.toLowerCase(); //to work with mixed-case characters
                    for (String modeName : currentModeNames) {
                        // Null entries in the list are skipped; the first match marks the name as
                        // taken and returns early.
                        if (modeName != null && currentModeName.equals(modeName.toLowerCase())) {
                            nameEditText.setBackgroundColor(Color.RED);
                            nameAvailable = false;
                            return;
                        }
                    }
                    // Reached only when no existing name matched.
                    nameEditText.setBackgroundColor(Color.WHITE);
                    nameAvailable = true;
                } else {
                    nameEditText.setBackgroundColor(Color.RED);
                    nameAvailable = false;
                }
            }
        });

        iconView = (ImageView)rootView.findViewById(R.id.icon_activity);
        activityTextView = (TextView)rootView.findViewById(R.id.text_activity);

        // The text watcher is already attached, so prefilling the group's name runs the check at
        // once and sets nameAvailable. An unchanged name that also appears in currentModeNames
        // starts red and cannot be saved.
        if( customModeGroup != null ) {
            nameEditText.setText(customModeGroup.Name);
        }

        // This runs after iconView and activityTextView are found, since updateActivityDisplay
        // writes to both.
        if( (activityId != null) ) {
            updateActivityDisplay();
        }

        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        ((BaseActivity)this.getActivity()).setTitleResource(R.string.action_settings);
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        if (this.getUserVisibleHint()) {
            getActivity().invalidateOptionsMenu();

            // add options menu from xml
            inflater.inflate(R.menu.menu_ambit_sport_mode_multi_settings, menu);
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // With the hint cleared, every item goes to the superclass.
        if (!getUserVisibleHint()) {
            return super.onOptionsItemSelected(item);
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                // An unavailable name makes home do nothing, leaving the user on this screen.
                if (nameAvailable) {
                    customModeGroup.Name = nameEditText.getText().toString();
                    // Throws NumberFormatException if activityId is not a plain integer string.
                    customModeGroup.ActivityID = Integer.parseInt(activityId);
                    hideKeyboard();
                    // Clearing the hint here means a second home tap falls through to the
                    // superclass and cannot save twice.
                    setUserVisibleHint(false);
                    getActivity().onBackPressed();
                }
                break;
            case R.id.action_sport_mode_add_cancel:
                hideKeyboard();
                getActivity().onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Hides keyboard
     */
    private void hideKeyboard() {
        // Focus is cleared first. The keyboard is then hidden through whichever view now holds
        // focus, and it stays as it is if no view does.
        nameEditText.clearFocus();
        //hide the keyboard
        if(getActivity() != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View v = getActivity().getCurrentFocus();
            if (v != null) {
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Updates the user interface activity for the sport mode
     */
    public final void updateActivityDisplay() {
        // Both the label and the NORMAL-style icon are looked up from the current activityId.
        activityTextView.setText( activityHelper.getActivityNameById(activityId) );
        iconView.setImageDrawable(
                activityHelper.getActivityIconDrawable(activityId, ActivityHelper.ActivityIconStyle.NORMAL) );
    }
}
