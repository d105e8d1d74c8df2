/*
 * Watch tab screen. When the user is logged in, a nested controller picks one status fragment for
 * the content frame, based on the watch connection state and the type of the current watch; when
 * not, a watch guide fragment is shown. The controller is run from three places. These are
 * onCreate, a back-stack listener once the stack empties, and an Rx subscription that reruns
 * updateState on Bluetooth, pairing or connection changes. That subscription is opened in
 * onPostResume and closed in onPause. The paused flag makes fragment work be logged and skipped
 * while the activity is not resumed. Click handlers open settings, sport modes, the workout
 * planner, pairing instructions, the buy page and login.
 */
package com.selrozo.movescount.mainview.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;

import com.selrozo.movescount.activity.AmbitPairingInstructionsActivity;
import com.selrozo.movescount.activity.AmbitSportModesActivity;
import com.selrozo.movescount.activity.LoginActivity;
import com.selrozo.movescount.activity.ToolbarActivity;
import com.selrozo.movescount.activity.WorkoutPlannerActivity;
import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.analytics.AppboyHelper;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.controller.CredentialStore;
import com.selrozo.movescount.mainview.fragment.DeviceStatusFragment;
import com.selrozo.movescount.mainview.fragment.NoDeviceFragment;
import com.selrozo.movescount.mainview.fragment.WatchGuideFragment;
import com.selrozo.movescount.mainview.fragment.WatchStatusFragment;
import com.selrozo.movescount.mainview.fragment.TrainerWatchStatusFragment;
import com.selrozo.movescount.manager.WatchDevice;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.connect.WatchState;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.manager.deviceid.DeviceCapabilityFactory;
import com.selrozo.movescount.manager.deviceid.ISelrozoDeviceCapabilityInfo;
import com.selrozo.movescount.suuntoconnectivity.ble.DeviceModel;
import com.selrozo.movescount.util.If;

import rx.Subscription;

public class WatchActivity extends ToolbarActivity {

    /**
     * Chooses the status fragment. currentMode records the fragment last committed, so each show
     * method commits only when the mode changes. A fragment already held under its tag is shown;
     * otherwise the cached field is reused or created once, and the content frame is replaced with
     * it under that tag.
     */
    static class WatchScreenController {
        /**
         * Used as both arguments when a skipped update is logged.
         */
        public static final String className = WatchScreenController.class.getSimpleName();
        private final WatchActivity activity;
        final WatchStateStore connection;
        private final WatchList deviceSource;
        private NoDeviceFragment noDeviceFragment;
        private DeviceStatusFragment ambitFragment;
        private WatchStatusFragment eonFragment;
        private TrainerWatchStatusFragment trainerFragment;
        private final DeviceCapabilityFactory infoProvider;
        /**
         * Starts as Nothing, which matches no target mode. The first updateState that reaches a
         * show step therefore always commits a fragment.
         */
        private ScreenMode currentMode;
        private CredentialStore sessionState;

        /**
         * Assigned in onPostResume and unsubscribed in onPause. It is null until the first
         * onPostResume.
         */
        Subscription subscription;

        public WatchScreenController(WatchActivity activity, WatchStateStore connection, WatchList deviceSource, DeviceCapabilityFactory infoProvider, CredentialStore sessionState)
        {
            this.activity = activity;
            this.connection = connection;
            this.deviceSource = deviceSource;
            this.currentMode = ScreenMode.Nothing;
            this.infoProvider = infoProvider;
            this.sessionState = sessionState;
        }

        /**
         * Does nothing when logged out and only logs while the activity is paused. Otherwise it
         * sends the screen to the no-device fragment, or to the Eon, trainer or Ambit status
         * fragment.
         */
        final void updateState() {
            if(sessionState.loggedIn) {
                if(activity.paused) {
                    Analytics.logIgnoredFragment(className, className);
                } else {
                    WatchState state = connection.getState();
                    // The no-device case covers Bluetooth off, or a watch that is both unpaired
                    // and DISCONNECTED. For example, Bluetooth on with no pairing but any
                    // connection state other than DISCONNECTED goes on to the device screens.
                    // Bluetooth off with a paired watch shows the no-device fragment.
                    if (!state.bluetoothOn || (state.pairingState != WatchState.PairingState.PAIRED && state.connectionState == WatchState.ConnectionState.DISCONNECTED)) {
                        // Repeated calls while already in no-device mode commit nothing.
                        if (currentMode != ScreenMode.NoDevice) {
                            currentMode = ScreenMode.NoDevice;

                            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

                            // A fragment the manager already holds under this tag, such as one
                            // restored after recreation, is shown instead of being replaced.
                            Fragment existing = activity.getSupportFragmentManager().findFragmentByTag("NewNoDeviceFragment");
                            if (If.notNull(existing)) transaction.show(existing);
                            else {
                                if (If.isNull(noDeviceFragment))
                                    noDeviceFragment = new NoDeviceFragment();
                                transaction.replace(R.id.content_frame, noDeviceFragment, "NewNoDeviceFragment");
                            }
                            transaction.commit();
                        }
                    } else {
                        WatchDevice device = null;
                        // device ends up as the watch list's current watch. It is checked for null
                        // below, because the list may have no watch.
                        if (If.isNull(null))
                            device = deviceSource.getCurrentWatch();

                        // Type comes from the current name. For Selrozo9 types the variant of the
                        // current watch is reported instead, when a watch is present.
                        ISelrozoDeviceCapabilityInfo deviceTypeInfo = DeviceCapabilityFactory.createCapabilityInfo(deviceSource.getCurrentName());
                        String selrozoDeviceType = deviceTypeInfo.getSelrozoDeviceType().toString();
                        if (device != null && selrozoDeviceType.startsWith("Selrozo9")) {
                            AppboyHelper.setAppboyAttribute("WatchModels", device.variant);
                        } else {
                            AppboyHelper.setAppboyAttribute("WatchModels", selrozoDeviceType);
                        }

                        // A type recognized from the current name decides the fragment. Eon is
                        // checked first, then trainer, and everything else gets Ambit.
                        if (deviceTypeInfo.getSelrozoDeviceType() != DeviceModel.Unrecognized) {
                            new StringBuilder("Device name: ").append(deviceSource.getCurrentName());
                            if (deviceTypeInfo.isEon())
                                showEon(device);
                            else if (deviceTypeInfo.isTrainer())
                                showTrainer(device);
                            else
                                showAmbit(device);

                        } else {
                            // Device type not recognized from the current name
                            if (If.notNull(device)) {
                                new StringBuilder("Device name: ").append(device.getName());
                                // When the name gives no type, the model parsed from the watch's
                                // own name decides. EonSteel or EonCore show the Eon fragment,
                                // SpartanTrainer shows the trainer fragment, and any other model
                                // shows Ambit.
                                if (DeviceModel.fromName(device.name) == DeviceModel.EonSteel || DeviceModel.fromName(device.name) == DeviceModel.EonCore)
                                    showEon(device);
                                else if (DeviceModel.fromName(device.name) == DeviceModel.SpartanTrainer)
                                    showTrainer(device);
                                else
                                    showAmbit(device);
                            } else {
                                // With neither a recognized name nor a watch, the Ambit fragment
                                // is shown with a null device.
                                showAmbit(null);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Switches to the Ambit status fragment and hands it the device. A repeat call while
         * already in Ambit mode returns at once, so a new device is not pushed into the fragment.
         */
        private void showAmbit(WatchDevice device)
        {
            if(currentMode != ScreenMode.Ambit) {
                currentMode = ScreenMode.Ambit;
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

                DeviceStatusFragment existing = (DeviceStatusFragment)activity.getSupportFragmentManager().findFragmentByTag("AmbitFragment");
                if (If.notNull(existing)) {
                    // The device is set on the fragment before the transaction is committed, for
                    // both the found and the new fragment.
                    existing.currentDevice = device;
                    transaction.show(existing);
                } else {
                    if (If.isNull(ambitFragment)) ambitFragment = new DeviceStatusFragment();
                    ambitFragment.currentDevice = device;

                    transaction.replace(R.id.content_frame, ambitFragment, "AmbitFragment");
                }

                transaction.commit();
            }
        }

        /**
         * Same pattern as showAmbit for the Eon fragment under the tag EonFragment, passing the
         * device through setCurrentWatch. It is skipped while already in EON mode.
         */
        private void showEon(WatchDevice device)
        {
            if(currentMode != ScreenMode.EON) {
                currentMode = ScreenMode.EON;
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

                WatchStatusFragment existing = (WatchStatusFragment)activity.getSupportFragmentManager().findFragmentByTag("EonFragment");
                if (If.notNull(existing)) {
                    existing.setCurrentWatch(device);
                    transaction.show(existing);
                } else {
                    if (If.isNull(eonFragment)) { eonFragment = new WatchStatusFragment(); }
                    eonFragment.setCurrentWatch(device);
                    transaction.replace(R.id.content_frame, eonFragment, "EonFragment");

                }

                transaction.commit();
            }
        }

        /**
         * Same pattern for the trainer fragment, whose tag is TrainerWatchStatusFragment.TAG. It
         * is skipped while already in Trainer mode.
         */
        private void showTrainer(WatchDevice device)
        {
            if(currentMode != ScreenMode.Trainer) {
                currentMode = ScreenMode.Trainer;
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

                TrainerWatchStatusFragment existing = (TrainerWatchStatusFragment)activity.getSupportFragmentManager().findFragmentByTag(TrainerWatchStatusFragment.TAG);
                if (If.notNull(existing)) {
                    existing.setCurrentWatch(device);
                    transaction.show(existing);
                } else {
                    if (If.isNull(trainerFragment)) { trainerFragment = new TrainerWatchStatusFragment(); }
                    trainerFragment.setCurrentWatch(device);
                    transaction.replace(R.id.content_frame, trainerFragment, TrainerWatchStatusFragment.TAG);

                }

                transaction.commit();
            }
        }

        /**
         * Which fragment updateState last committed. Nothing is only the constructor's value and
         * is never assigned again.
         */
        enum ScreenMode
        {
            Nothing,
            NoDevice,
            Ambit,
            EON,
            Trainer
        }
    }

    private WatchScreenController screenController;

    WatchStateStore watchStateStore;
    WatchList watchList;
    DeviceCapabilityFactory deviceInfoProvider;
    CredentialStore credentialStore;

    /**
     * Static, so a request made through requestOpenSettings before this activity is created is
     * seen by the next onCreate. That onCreate clears the flag and opens settings once.
     */
    private static boolean openSettingsOnResume = false;
    private static final String logTag = WatchActivity.class.getSimpleName();

    /**
     * True from onPause until the next onResume. While it is set, fragment transactions and the
     * settings launch are logged and skipped.
     */
    boolean paused = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Fills the managers and credentialStore that the controller is built from; they are null before
        // this call.
        component.inject(this);

        // The controller is built after injection, so it holds the filled store, list, factory and
        // credential references.
        screenController = new WatchScreenController(this, watchStateStore, watchList, deviceInfoProvider, credentialStore);

        updateTitle();

        // Once the back stack empties, for example after leaving a pushed screen, the title is
        // reset and the screen is re-evaluated. While entries remain, nothing happens.
        final FragmentManager.OnBackStackChangedListener listener = new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                int i = getSupportFragmentManager().getBackStackEntryCount();
                if (i == 0) {
                    updateTitle();

                    screenController.updateState();
                }
            }
        };

        getSupportFragmentManager().addOnBackStackChangedListener(listener);

        // A pending settings request takes priority over choosing a fragment here. updateState
        // still runs later from onPostResume.
        if(credentialStore.loggedIn) {
            if(openSettingsOnResume) {

                openSettingsOnResume = false;
                openDeviceSettings();

            } else {
                screenController.updateState();
            }
        } else if(paused) {
            Analytics.logIgnoredFragment(logTag, "WatchGuideFragment");
        } else {

            // A guide fragment already held under its tag, as after recreation, is shown.
            // Otherwise a new one is added.
            WatchGuideFragment fragment = (WatchGuideFragment)getSupportFragmentManager().findFragmentByTag("WatchGuideFragment");
            FragmentTransaction fgTransaction = getSupportFragmentManager().beginTransaction();
            if(fragment == null) {

                fragment = WatchGuideFragment.newInstance();

                fgTransaction.add(R.id.content_frame, fragment, "WatchGuideFragment");
            } else {
                fgTransaction.show(fragment);
            }

            fgTransaction.commit();
        }

        // After recreation the listener is called once by hand. This syncs the title and screen
        // with the restored back stack without waiting for it to change.
        if(savedInstance != null){
            listener.onBackStackChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Subscribed on every resume. The filter drops state changes that leave Bluetooth, pairing
        // and connection unchanged. observeOn moves updateState onto the Android main thread,
        // where fragment transactions must run.
        screenController.subscription = screenController.connection
                .observeState()
                .filter(new WatchScreenStateFilter(screenController))
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new WatchScreenUpdateAction(screenController));

        // Runs once directly, so the screen matches the current state without waiting for a change
        // to pass the filter.
        screenController.updateState();
    }

    @Override
    public void onPause() {
        super.onPause();

        paused = true;
        // Pairs with the subscribe in onPostResume, so no further state change reaches the
        // controller until the next resume.
        screenController.subscription.unsubscribe();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Only sets the static flag read by the next onCreate. An instance that is already running
     * does not react to it.
     */
    public static void requestOpenSettings() {
        openSettingsOnResume = true;
    }

    /**
     * Picks the settings activity from the type of the current watch name, checked in the order
     * Eon, trainer, whiteboard, with legacy settings as the fallback. Nothing starts while paused.
     */
    private void openDeviceSettings() {
        if(paused) {
            Analytics.logIgnoredFragment(logTag, "LegacyWatchSettingsBaseFragment");
        } else {
            String currentDevice = watchList.getCurrentName();
            ISelrozoDeviceCapabilityInfo deviceTypeInfo = DeviceCapabilityFactory.createCapabilityInfo(currentDevice);
            if(deviceTypeInfo.isEon())
                startActivity(new Intent(this, EonSettingsActivity.class));
            else if(deviceTypeInfo.isTrainer())
                startActivity(new Intent(this, TrainerWatchSettingsActivity.class));
            else if(deviceTypeInfo.isWhiteboard())
                startActivity(new Intent(this, NgWatchSettingsActivity.class));
            else
                startActivity(new Intent(this, LegacyWatchSettingsActivity.class));
        }
    }

    public void onShowWatchSettingsClicked(View view) {
        // Shares the pause check and type-based choice of openDeviceSettings.
        openDeviceSettings();
    }

    public void onShowWatchSportModesClicked(View view) {
        // Opens the sport modes screen whatever the current watch type is.
        startActivity(new Intent(this, AmbitSportModesActivity.class));
    }

    public void onShowWorkoutPlannerClicked(View view) {

        String currentDevice = watchList.getCurrentName();
        ISelrozoDeviceCapabilityInfo deviceTypeInfo = DeviceCapabilityFactory.createCapabilityInfo(currentDevice);

        // The planner opens only when there is a current watch whose firmware version the type
        // info reports as supporting workouts. Otherwise the click does nothing.
        if(watchList.getCurrentWatch() != null && deviceTypeInfo.supportsWorkouts(watchList.getCurrentWatch().getFirmwareVersion())) {
            Intent intent = new Intent(this, WorkoutPlannerActivity.class);
            startActivity(intent);
        }
    }

    public void onInstructionsClicked(View view) {
        // The analytics event is logged before the instructions screen starts.
        AppboyHelper.logAppboyEvent("PairingInstructions");

        startActivity(new Intent(this, AmbitPairingInstructionsActivity.class));
    }

    public void onBuyButtonClicked(View view) {
        // The buy page address comes from a string resource. It is opened through an ACTION_VIEW
        // intent.
        String url = getString(R.string.watch_buy_url);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    public void onLoginButtonClicked(View view) {
        startActivity(new Intent(this, LoginActivity.class));
    }

    private void updateTitle() {
        // The action bar may be absent, so the title is set only when one exists.
        android.support.v7.app.ActionBar actionBar = getDelegate().getSupportActionBar();
        if(actionBar != null)
            actionBar.setTitle(R.string.title_activity_watch);
    }
}
