/*
 * Hosts the sport-mode editing screens for the watch picked in the watch list. On create it loads
 * that device's settings and the displayed rules from the backend, and it puts the mode list
 * fragment into the content frame. Each list or detail callback builds a fragment and pushes it
 * through showFragment, using the tag as both the fragment tag and the back-stack name. A
 * back-stack listener reads the top entry's name to restore the title, up icon and visibility
 * hints. The shared userDevice is edited in place by the fragments and uploaded in onPause, which
 * then starts a watch sync.
 */
package com.selrozo.movescount.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.fragment.SportModeAddFragment;
import com.selrozo.movescount.fragment.SportModeDetailsFragment;
import com.selrozo.movescount.fragment.SportModeDisplayConfigFragment;
import com.selrozo.movescount.fragment.SportModeDisplayFragment;
import com.selrozo.movescount.fragment.SportModeMultiAddFragment;
import com.selrozo.movescount.fragment.SportModeMultiListFragment;
import com.selrozo.movescount.fragment.SportModeMultiSelectFragment;
import com.selrozo.movescount.fragment.SportModeMultiSettingsFragment;
import com.selrozo.movescount.fragment.SportModeSettingsFragment;
import com.selrozo.movescount.fragment.SportModesListFragment;
import com.selrozo.movescount.manager.NetworkError;
import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.connect.SyncManager;
import com.selrozo.movescount.model.UserDevice;
import com.selrozo.movescount.model.UserDeviceCustomMode;
import com.selrozo.movescount.model.UserDeviceCustomModeGroup;
import com.selrozo.movescount.model.UserDeviceDisplay;
import com.selrozo.movescount.model.UserDeviceDisplayedRule;
import com.selrozo.movescount.storage.SettingsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

import retrofit2.Response;

import rx.functions.Action1;
import rx.functions.Actions;

public class AmbitSportModesActivity extends BaseActivity implements SportModesListFragment.SportModeListener {

    /**
     * Root list fragment, never put on the back stack; set in onCreate unless the inherited paused
     * flag is set, and null until then.
     */
    SportModesListFragment sportModesFragment = null;

    /**
     * Filled in by the displayed-rules request, keyed by the rule id as a string. A rule with
     * RuleID 12 is stored under "12", and a later rule with the same id replaces the earlier one.
     */
    public final Map<String, UserDeviceDisplayedRule> displayedRules = new HashMap<>();

    @Inject SyncManager syncManager;
    @Inject WatchList watchList;
    @Inject SettingsStore settingsStore;
    @Inject RequestHelper backendManager;

    /**
     * Null until the getUserDevice request succeeds; onPause uploads it only when it is non-null.
     */
    public UserDevice userDevice;
    /**
     * The mode last opened through onCustomModeSelected; onAddNewDisplayClicked and
     * onDisplayOrderChanged build display fragments for this mode.
     */
    private UserDeviceCustomMode currentMode;

    @Override
    protected final void inject(AppComponent2 component) {
        component.inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved bundle is not passed to the superclass; it is only checked at the end of this
        // method to rerun the back-stack listener.
        super.onCreate(null);
        setContentView(R.layout.activity_ambit_sport_modes);

        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().setHomeButtonEnabled(true);
        setTitleText(getResources().getString(R.string.title_activity_watch_sport_modes));

        // Keys on the name of the top back-stack entry, which showFragment sets to the fragment's
        // tag, so these strings must match the tags passed there. Names with no branch here, such
        // as "SportModeDisplayMetricFragment", leave the bar as it is.
        FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
            public final void onBackStackChanged() {
                int fragmentCount = getFragmentManager().getBackStackEntryCount();

                // An empty stack means only the root list is showing, so it is made visible again
                // and its adapter refreshed to show edits made in the popped screens.
                if (fragmentCount == 0) {
                    setTitleResource(R.string.title_fragment_watch_modes);
                    sportModesFragment.setUserVisibleHint(true);
                    sportModesFragment.refreshAdapter();

                } else if (getFragmentManager().getBackStackEntryAt(fragmentCount - 1).getName().equals("SportModeDetails")) {
                    // The list fragment stays added under the pushed fragment, so its hint is
                    // cleared to mark it as hidden.
                    sportModesFragment.setUserVisibleHint(false);
                    getDelegate().getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
                    SportModeDetailsFragment fragment = (SportModeDetailsFragment) getFragmentManager()
                            .findFragmentByTag("SportModeDetails");

                    if (null != fragment) {
                        // Refreshed when it comes back to the top, so edits made in screens above
                        // it, such as display config, are shown.
                        fragment.refresh();
                        fragment.setUserVisibleHint(true);
                    }

                } else if (getFragmentManager().getBackStackEntryAt(fragmentCount - 1).getName().equals("SportModeAddFragment")) {
                    getDelegate().getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_done_white_24dp);
                    SportModeAddFragment fragment = (SportModeAddFragment) getFragmentManager()
                            .findFragmentByTag("SportModeAddFragment");

                    if (null != fragment) {
                        fragment.updateTitle();
                        fragment.setUserVisibleHint(true);
                    }

                } else if (getFragmentManager().getBackStackEntryAt(fragmentCount - 1).getName().equals("SportModeMultiListFrag")) {
                    sportModesFragment.setUserVisibleHint(false);
                    getDelegate().getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
                    SportModeMultiListFragment fragment = (SportModeMultiListFragment) getFragmentManager()
                            .findFragmentByTag("SportModeMultiListFrag");

                    if (null != fragment) {
                        fragment.updateTitle();
                        fragment.setUserVisibleHint(true);
                        fragment.refresh();
                    }

                } else if (getFragmentManager().getBackStackEntryAt(fragmentCount - 1).getName().equals("SportModeSettingsCF")
                        || getFragmentManager().getBackStackEntryAt(fragmentCount - 1).getName().equals("SportModeMultiFrgament")) {
                    // Both settings screens use the done icon instead of the back arrow; nothing
                    // else is refreshed for them.
                    getDelegate().getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_done_white_24dp);

                } else if (getFragmentManager().getBackStackEntryAt(fragmentCount - 1).getName().equals("DisplayConfig")) {
                    SportModeDisplayConfigFragment fragment = (SportModeDisplayConfigFragment) getFragmentManager()
                            .findFragmentByTag("DisplayConfig");

                    if (null != fragment) {
                        fragment.updateTitle();
                        fragment.setUserVisibleHint(true);
                    }
                }
            }
        };

        // Get UserDevice from Backend
        String deviceId = watchList.getCurrentSerialInternal();
        // The device is looked up by the current internal serial, and the result is stored in
        // userDevice. The list fragment is given the device only if it already exists; isDestroyed
        // stops the callback from touching a destroyed activity.
        backendManager.request(movescountService.getUserDevice(deviceId, true)).done(new DoneCallback<Response<UserDevice>>() {
            @Override
            public void onDone(Response<UserDevice> userDeviceResult) {
                if (!isDestroyed()) {
                    userDevice = userDeviceResult.body();

                    // update UI
                    if (null != sportModesFragment) {
                        sportModesFragment.device = userDevice;
                        sportModesFragment.refreshAdapter();
                    }
                }
            }
        }).fail(new FailCallback<NetworkError>() {
            @Override
            public void onFail(NetworkError result) {
                new StringBuilder("getUserDevices failure: ").append(result.statusCode).append(" - ").append(result.responseMessage);
            }
        });

        backendManager.request(movescountService.getDisplayedRules()).done(new DoneCallback<Response<List<UserDeviceDisplayedRule>>>() {
            @Override
            public void onDone(Response<List<UserDeviceDisplayedRule>> rulesResult) {

                List<UserDeviceDisplayedRule> rules = rulesResult.body();
                // Keeps only rules of type "generic" with a non-null id; null entries are skipped,
                // and so are rules of other types.
                for (UserDeviceDisplayedRule rule : rules) {
                    if (rule != null && rule.RuleID != null && rule.Type.equals("generic")) {
                        displayedRules.put(String.valueOf(rule.RuleID), rule);
                    }
                }
            }
        }).fail(new FailCallback<NetworkError>() {
            @Override
            public void onFail(NetworkError result) {
                new StringBuilder("getDisplayedRules failure: ").append(result.statusCode).append(" - ").append(result.responseMessage);
            }
        });

        // Registered before the list fragment is committed, so later back-stack changes reach the
        // listener.
        getFragmentManager().addOnBackStackChangedListener(backStackListener);

        // While the inherited paused flag is set, no fragment is added and sportModesFragment
        // stays null; only an analytics event is logged.
        if (paused) {
            Analytics.logIgnoredFragment("AmbitSportModesActivity", "SportModesListFragment");

        } else {
            // After recreation the fragment manager may already hold the list under this tag, so
            // it is reused and shown rather than added a second time.
            sportModesFragment = (SportModesListFragment) getFragmentManager().findFragmentByTag("SportModesListFragment");
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (sportModesFragment == null) {
                sportModesFragment = SportModesListFragment.newInstance();
                ft.add(R.id.content_frame, sportModesFragment, "SportModesListFragment");
            } else {
                ft.show(sportModesFragment);
            }
            ft.commit();
        }

        // On recreation the listener is called once by hand, so the title and icons match whatever
        // back stack exists.
        if (savedInstanceState != null) {
            backStackListener.onBackStackChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Nothing is uploaded if the device never loaded, which also keeps a null device from
        // being sent back.
        if (userDevice != null) {
            String deviceId = watchList.getCurrentSerialInternal();
            backendManager.request(movescountService.putUserDevice(deviceId, userDevice)).done(new DoneCallback<Response<UserDevice>>() {
                @Override
                public void onDone(Response<UserDevice> userDeviceResult) {
                    // The sync starts only after the upload succeeds, so the watch sync reads the
                    // settings that were just saved. Sync errors go to the error action and are
                    // not rethrown.
                    syncManager.startSync("sportmodeSync")
                            .subscribe(Actions.empty(), new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    new StringBuilder("Sync failed: ").append(throwable.toString());
                                }
                            });
                    Analytics.logEvent("Backend Sportmode Upload Successful");
                }
            }).fail(new FailCallback<NetworkError>() {
                @Override
                public void onFail(final NetworkError result) {
                    new StringBuilder("putUserDevices failure: ").append(result.statusCode).append(" - ").append(result.responseMessage);

                    // Notify that syncing the preferences to the server failed
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("preferences_sync_to_server_failed"));

                    // Log the failure
                    Analytics.logEventWithParams("Backend Sportmode Upload Failure",
                            new HashMap<String, String>() {{ put("responseCode", String.valueOf(result.statusCode)); put("responseString", result.responseMessage);
                            }});
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While the list is visible and in edit mode, back only leaves edit mode; otherwise it
        // pops the back stack or finishes the activity as usual.
        if (null != sportModesFragment && sportModesFragment.isEditMode() && sportModesFragment.getUserVisibleHint()) {
            sportModesFragment.toggleEditMode();

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Does nothing but log when the inherited paused flag is set. It also does nothing if a
     * fragment with this tag is already added, so a second tap cannot push a duplicate screen.
     */
    private void showFragment(Fragment fragment, String tag) {
        if (paused) {
            Analytics.logIgnoredFragment("AmbitSportModesActivity", tag);

        } else {
            FragmentManager fm = getFragmentManager();
            if (fm.findFragmentByTag(tag) == null) {
                FragmentTransaction ft = fm.beginTransaction();
                if (this.isAnimationEnabled()) {
                    // The two zero slots mean no animation for the covered fragment, or for the
                    // fragment shown again on pop.
                    ft.setCustomAnimations(
                            R.animator.slide_in,   // next appears
                            0,   // current disappears
                            0,  // previous appears
                            R.animator.slide_out);   // previous disappears
                }
                ft.add(R.id.content_frame, fragment, tag)
                        .addToBackStack(tag);  // to handle back button
                if (sportModesFragment != null) {
                    sportModesFragment.setUserVisibleHint(false);
                }
                ft.commit();
            }
        }
    }

    // A callback by sportModesFragment.
    @Override
    public final void onCustomModeSelected(UserDeviceCustomMode customMode) {
        // Stored before navigating, because the display editors opened later from the details
        // screen use currentMode.
        currentMode = customMode;
        showFragment(SportModeDetailsFragment.newInstance(customMode), "SportModeDetails");
    }

    @Override
    public final void onCustomModeDisplaySelected(UserDeviceCustomMode mode, UserDeviceDisplay display) {
        // A null display opens nothing, and the details fragment keeps its visibility hint.
        if (null == display) {
            return;
        }
        SportModeDetailsFragment detailsFragment = (SportModeDetailsFragment) getFragmentManager().findFragmentByTag("SportModeDetails");
        if (null != detailsFragment) {
            detailsFragment.setUserVisibleHint(false);
        }

        SportModeDisplayConfigFragment fragment = SportModeDisplayConfigFragment.newInstance(mode, display);

        // When a display changes, the details fragment, if still added, redraws its pager so the
        // change shows when the user goes back.
        fragment.callback = new SportModeDisplayConfigFragment.DisplayEditListener() {
            @Override
            public final void onChanged() {
               SportModeDetailsFragment detailsFragment = (SportModeDetailsFragment)
                       getFragmentManager().findFragmentByTag("SportModeDetails");
                if (detailsFragment != null) {
                    detailsFragment.refreshPager();
                }
            }
        };
        showFragment(fragment, "DisplayConfig");
    }

    @Override
    public final void onModeGroupSelected(UserDeviceCustomModeGroup group) {
        // Multi-sport groups open a list bound to the shared settings and the group. Single-sport
        // groups go straight to the mode details.
        if (group.isMultiSport()) {
            SportModeMultiListFragment multiFragment = SportModeMultiListFragment.newInstance();
            multiFragment.settings = userDevice.Settings;
            multiFragment.modeGroup = group;
            multiFragment.refresh();

            showFragment(multiFragment, "SportModeMultiListFrag");

        } else {
            // Single-sport custom mode: look it up by the group's sport mode id.
            UserDeviceCustomMode mode = userDevice.Settings.getCustomMode(group.getSportModeId());
            if (mode != null) {
                onCustomModeSelected(mode);
            }
        }
    }

    @Override
    public final void onSportModeIdSelected(Integer id) {
        // Every group name is collected and passed with the id to the settings fragment; the list
        // is empty if the device or its groups are not loaded yet.
        ArrayList<String> groups = new ArrayList<>();
        if (userDevice != null && userDevice.Settings != null && userDevice.Settings.CustomModeGroups != null) {
            for (UserDeviceCustomModeGroup group : userDevice.Settings.CustomModeGroups) {
                groups.add(group.Name);
            }
        }

        showFragment(SportModeSettingsFragment.newInstance(groups, id), "SportModeSettingsCF");
    }

    @Override
    public final void onAddModeRequested() {
        // The add screen gets the names in use; an empty list is passed if the device has not
        // loaded.
        ArrayList<String> currentModeNames = new ArrayList<>();
        if (userDevice != null && userDevice.Settings != null && userDevice.Settings.CustomModeGroups != null) {
            for (UserDeviceCustomModeGroup group : userDevice.Settings.CustomModeGroups) {
                currentModeNames.add(group.Name);
            }
        }
        showFragment(SportModeAddFragment.newInstance(currentModeNames), "SportModeAddFragment");
    }

    /**
     * Hands out decreasing negative ids (-1, -2, -3, ...) from one static counter shared by new
     * modes and new groups. The counter lasts for the life of the process, so a second activity
     * instance goes on from where the first stopped.
     */
    private static final class IdGenerator {
        private static int lastId = 0;

        public static int next() {
            return --lastId;  // start from -1
        }
    }

    @Override
    public final void onCustomModeCreated(String name, Integer activityId) {
        UserDeviceCustomMode newMode = new UserDeviceCustomMode();
        newMode.Name = name;
        newMode.ActivityID = activityId;
        // The new mode is not added to the settings here; it is only passed to the display
        // fragment below.
        newMode.CustomModeID = IdGenerator.next();

        UserDeviceDisplay metricDisplay = new UserDeviceDisplay();
        metricDisplay.Type = 4; // Metric-type

        // The first flag is true for a newly created mode, while onAddNewDisplayClicked passes
        // false, true for an existing mode.
        showFragment(SportModeDisplayFragment.newInstance(true, false, newMode, metricDisplay, 2, 0), "SportModeDisplayMetricFragment");
    }

    @Override
    public final void onCustomModeRenamed(String name, Integer activityId) {
        UserDeviceCustomModeGroup newGroup = new UserDeviceCustomModeGroup();
        newGroup.IsVisible = false;
        newGroup.Name = name;
        newGroup.ActivityID = activityId;
        // The group gets an id from the same counter as modes, so a group id and a mode id can
        // never be equal while the process lives.
        newGroup.CustomModeGroupID = IdGenerator.next();

        showFragment(SportModeMultiSelectFragment.newInstance(newGroup, userDevice.Settings.CustomModes), "SportModeMultiSelectFragment");
    }

    @Override
    public final void onModeGroupDeleted(UserDeviceCustomModeGroup newGroup) {
        // The given group is added to the shared settings first, so the refreshed list and the
        // screen opened below both see it.
        userDevice.Settings.addCustomModeGroup(newGroup);

        sportModesFragment.refreshAdapter();
        FragmentManager fm = getFragmentManager();
        // popBackStack runs asynchronously, so the count does not fall inside the loop. With three
        // entries, three pops are queued, which clears the stack before the group screen opened
        // below is pushed.
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }

        onModeGroupSelected(newGroup);
    }

    @Override
    public final void onCustomModeDeleted(UserDeviceCustomMode newMode) {
        // The mode is added to the settings together with a hidden single-sport group that points
        // to the mode's id, so the list shows it as a group.
        userDevice.Settings.addCustomMode(newMode);

        UserDeviceCustomModeGroup newGroup = new UserDeviceCustomModeGroup();
        newGroup.IsVisible = false;
        newGroup.Name = newMode.Name;
        newGroup.ActivityID = newMode.ActivityID;
        newGroup.setSportModeIdToSingleSport(newMode.CustomModeID);

        userDevice.Settings.addCustomModeGroup(newGroup);

        FragmentManager fm = getFragmentManager();
        // Queues one pop per current entry, as above, so that details for the mode open on an
        // empty stack.
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }

        onCustomModeSelected(newMode);
    }

    public void onAddNewDisplayClicked(View view) {
        UserDeviceDisplay metricDisplay = new UserDeviceDisplay();
        metricDisplay.Type = 4; // Metric-type

        // Uses currentMode, so the details screen must have been opened through
        // onCustomModeSelected first.
        SportModeDisplayFragment fragment = SportModeDisplayFragment.newInstance(false, true, currentMode, metricDisplay, 2, 0);

        // When the new display is saved, the details pager is redrawn and this editor is popped
        // with onBackPressed. If the details fragment is gone, the editor stays open.
        fragment.modeChangedListener = new SportModeDisplayFragment.OnModeChangedListener() {
            @Override
            public final void onModeChanged() {
                SportModeDetailsFragment detailsFragment = (SportModeDetailsFragment) getFragmentManager().findFragmentByTag("SportModeDetails");
                if (detailsFragment != null) {
                    detailsFragment.refreshPager();
                    onBackPressed();
                }
            }
        };

        showFragment(fragment, "SportModeDisplayMetricFragment");
    }

    @Override
    public final void onDisplayOrderChanged(UserDeviceDisplay display, int max, int current) {
        // Shares its tag with the new-display editor, so showFragment ignores the call while
        // either editor is on the stack.
        SportModeDisplayFragment fragment = SportModeDisplayFragment.newInstance(false, false, currentMode, display, max, current);

        // When the display is saved, the config rows are updated and this editor is closed, but
        // only while the config fragment is still added.
        fragment.modeChangedListener = new SportModeDisplayFragment.OnModeChangedListener() {
            @Override
            public final void onModeChanged() {
                SportModeDisplayConfigFragment configFrag = (SportModeDisplayConfigFragment) getFragmentManager().findFragmentByTag("DisplayConfig");
                if (configFrag != null) {
                    configFrag.updateRows();
                    onBackPressed();
                }
            }
        };

        showFragment(fragment, "SportModeDisplayMetricFragment");
    }

    @Override
    public final void onModeGroupEdited(UserDeviceCustomModeGroup group) {
        // The fragment edits the shared settings object, so its changes are uploaded with
        // userDevice in onPause.
        SportModeMultiAddFragment multiAddFragment = SportModeMultiAddFragment.newInstance();
        multiAddFragment.settings = userDevice.Settings;
        multiAddFragment.modeGroup = group;
        multiAddFragment.refreshList();

        showFragment(multiAddFragment, "SportModeMultiAddModeFragment");
    }

    @Override
    public final void onModeGroupActivated(UserDeviceCustomModeGroup customModeGroup) {
        ArrayList<String> currentModeNames = new ArrayList<>();
        if (userDevice != null && userDevice.Settings != null && userDevice.Settings.CustomModeGroups != null) {
            for (UserDeviceCustomModeGroup group : userDevice.Settings.CustomModeGroups) {
                // The group's own name is left out. With groups "Run", "Bike" and "Swim" and
                // "Bike" activated, the fragment gets "Run" and "Swim".
                if (!customModeGroup.Name.equals(group.Name)) {
                    currentModeNames.add(group.Name);
                }
            }
        }

        SportModeMultiSettingsFragment settingsFragment = SportModeMultiSettingsFragment.newInstance(currentModeNames);
        settingsFragment.customModeGroup = customModeGroup;
        // The group's ActivityID must be non-null here, since it is unboxed with intValue.
        settingsFragment.activityId = Integer.toString(settingsFragment.customModeGroup.ActivityID.intValue());
        // Update the views only if they have already been created
        if (settingsFragment.nameEditText != null && settingsFragment.iconView != null && settingsFragment.activityTextView != null) {
            settingsFragment.nameEditText.setText(settingsFragment.customModeGroup.Name);
            settingsFragment.updateActivityDisplay();
        }
        showFragment(settingsFragment, "SportModeMultiFrgament");
    }
}
