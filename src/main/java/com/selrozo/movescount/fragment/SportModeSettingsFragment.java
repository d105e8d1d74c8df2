/*
 * Settings screen for one custom sport mode: it looks the mode up in the hosting
 * AmbitSportModesActivity's device settings, shows an editable name above a child
 * SportModeSettingsPreferenceFragment, and writes accepted names straight into the mode and its
 * group. A name is accepted only when it is non-empty and equals none of currentModeNames,
 * ignoring case. The outcome is kept in nameValid, which the home button checks before leaving.
 * Arguments come from newInstance and are read in onCreate, and the mode is looked up again in
 * onCreateView.
 */
package com.selrozo.movescount.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selrozo.movescount.activity.AmbitSportModesActivity;
import com.selrozo.movescount.activity.BaseActivity;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.model.UserDeviceCustomMode;
import com.selrozo.movescount.model.UserDeviceCustomModeGroup;

import java.util.ArrayList;

public final class SportModeSettingsFragment extends Fragment {

    /**
     * Receives focus in hideKeyboard, which takes focus away from the name field.
     */
    private TextView nameView;
    /**
     * Gates the home button; it starts false and is set true in onCreate when the loaded mode
     * already has a name.
     */
    private boolean nameValid = false;

    /**
     * Names that the typed name may not match, compared ignoring case.
     */
    private ArrayList<String> currentModeNames = null;
    private Integer sportModeId;

    /**
     * Package-visible; loadCustomMode refreshes it and the text watcher renames it in place.
     */
    UserDeviceCustomMode customMode;

    public static SportModeSettingsFragment newInstance(ArrayList<String> currentModeNames,Integer sportModeId) {
        SportModeSettingsFragment fragment = new SportModeSettingsFragment();
        Bundle args = new Bundle();
        // sportModeId must not be null, because putInt unboxes it.
        args.putInt("sport_mode_id", sportModeId);
        args.putStringArrayList("currentModeNames", currentModeNames);
        fragment.setArguments(args);
        return fragment;
    }

    public SportModeSettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            currentModeNames = getArguments().getStringArrayList("currentModeNames");
            sportModeId = getArguments().getInt("sport_mode_id");

            loadCustomMode();

            if (customMode.Name != null && customMode.Name.length() > 0) {
                nameValid = true;
            }
        }

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_sport_mode_settings, container, false);
        // Looks the mode up again, so settings changed since onCreate are reflected in the view.
        loadCustomMode();

        // Name
        nameView = (TextView)fragmentView.findViewById(R.id.name);
        EditText editText = (EditText)fragmentView.findViewById(R.id.custom_mode_name);
        editText.setText(customMode.Name);
        // Puts a Done action on the keyboard, which the listener below handles.
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                }
                // Returning false leaves the default editor handling in place after the keyboard
                // is hidden.
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit; with currentModeNames ["Running"], typing "running"
                // matches, sets nameValid false and leaves customMode.Name unchanged, while "Run
                // 2" renames the mode and its group.
                String name = s.toString();
                // An empty name is rejected without touching the mode, which keeps its last
                // accepted name.
                if (name.length() == 0) {
                    nameValid = false;
                } else {
                    // check for equality, case insensitive
                    String sl = name.toLowerCase();
                    boolean foundEqual = false;
                    for (String item : currentModeNames) {
                        if (item != null && sl.equals(item.toLowerCase())) {
                            foundEqual = true;
                            break;
                        }
                    }
                    if (foundEqual) {
                        nameValid = false;
                    } else {
                        // name was changed
                        if (customMode != null) {
                            customMode.Name = name;
                            if (getActivity() != null) {
                                // The group that holds this mode is renamed too, so both names
                                // stay equal.
                                UserDeviceCustomModeGroup group = ((AmbitSportModesActivity) getActivity()).userDevice.Settings.getCustomModeGroupForCustomMode(sportModeId);
                                if (group != null) {
                                    group.Name = name;
                                }
                            }
                        }
                        nameValid = true;
                    }
                }
            }
        });

        // create the child fragment
        if (savedInstanceState == null) {
            // Only on first creation: after recreation the child fragment manager restores the
            // existing child, and adding it again would stack a second copy.
            SportModeSettingsPreferenceFragment child = SportModeSettingsPreferenceFragment.newInstance(sportModeId);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.settings_layout, child);
            transaction.commit();
        }

        return fragmentView;
    }

    private void hideKeyboard() {
        // Moving focus first takes it off the name field; the window token then comes from
        // whichever view holds focus.
        nameView.requestFocus();
        if (getActivity() != null) {
            InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                // HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).setTitleResource(R.string.action_settings);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().invalidateOptionsMenu();
        inflater.inflate(R.menu.menu_moves_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // An invalid name blocks leaving, and the tap is still consumed because the method
                // returns true.
                if (nameValid) {
                    hideKeyboard();
                    getActivity().onBackPressed();
                }
                break;

            default:
                break;
        }
        return true;
    }

    private void loadCustomMode() {
        // Without an attached activity customMode keeps its previous value, which is null before
        // the first successful lookup.
        if (getActivity() != null) {
            customMode = ((AmbitSportModesActivity) getActivity()).userDevice.Settings.getCustomMode(sportModeId);
        }
    }
}
