/*
 * Hosts the watch screen and picks which fragment fills the content frame from the login state,
 * the offline flag, the watch connection state and the detected device family. onCreate builds a
 * FragmentSwitcher, then does one of three things: it opens watch settings when requestSettings
 * was called earlier, asks the switcher to choose a screen, or shows a guide fragment to
 * logged-out users. onResume subscribes to connection state changes and re-runs the switcher on
 * each one, and onPause ends that subscription, so the two calls stay paired. The switcher
 * remembers the last screen it showed, which keeps repeated updates from committing the same
 * transaction again.
 */
package com.selrozo.movescount.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.controller.AccountController;
import com.selrozo.movescount.dagger.ActivityComponent;
import com.selrozo.movescount.dagger.ActivityInjector;
import com.selrozo.movescount.dagger.ActivityModule;
import com.selrozo.movescount.dagger.AppInjector;
import com.selrozo.movescount.dagger.ComponentProvider;
import com.selrozo.movescount.fragment.AmbitFragment;
import com.selrozo.movescount.fragment.EonFragment;
import com.selrozo.movescount.fragment.NoDeviceFragment;
import com.selrozo.movescount.fragment.TrainerFragment;
import com.selrozo.movescount.fragment.WatchGuideFragment;
import com.selrozo.movescount.manager.DeviceInfo;
import com.selrozo.movescount.manager.DeviceManager;
import com.selrozo.movescount.manager.connection.ConnectionState;
import com.selrozo.movescount.manager.connection.WatchConnectionManager;
import com.selrozo.movescount.manager.deviceid.DeviceCapabilityFactory;
import com.selrozo.movescount.manager.deviceid.ISelrozoDeviceCapabilityInfo;
import com.selrozo.movescount.manager.session.WatchSessionManager;
import com.selrozo.movescount.suuntoconnectivity.device.DeviceType;
import com.selrozo.movescount.util.If;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class AmbitActivity extends BaseActivity implements ComponentProvider {
    private static final String TAG = AmbitActivity.class.getSimpleName();

    /**
     * Static, so it outlives any single instance, and it is read only in the logged-in branch of
     * onCreate. It is reset there as soon as it is read, so each request opens settings once.
     */
    private static boolean settingsRequested = false;

    @Inject
    WatchConnectionManager watchManager;
    @Inject
    DeviceManager deviceManager;
    @Inject
    AccountController accountController;
    @Inject
    DeviceCapabilityFactory deviceCapabilities;
    @Inject
    WatchSessionManager sessionManager;

    /**
     * Created in onCreate; onResume and onPause use it without a null check.
     */
    private FragmentSwitcher switcher;
    /**
     * Built in inject and handed out through getComponent.
     */
    private ActivityComponent component;

    @Override
    protected final void inject(final ActivityInjector injector) {
        // Builds a component scoped to this activity through an ActivityModule wrapping it, then
        // fills the @Inject fields. onCreate reads those fields, so they must be set before it
        // runs.
        component = AppInjector.INSTANCE.activityComponentFactory.create(new ActivityModule(this));
        component.inject(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ambit);

        switcher = new FragmentSwitcher(this, watchManager, deviceManager, deviceCapabilities);

        setActionBarTitle(R.string.title_activity_watch);
        // Runs only when the back stack becomes empty, for example after the last pushed fragment
        // is popped. It then restores the base title and lets the switcher choose the screen
        // again.
        final FragmentManager.OnBackStackChangedListener onBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    setActionBarTitle(R.string.title_activity_watch);
                    switcher.update();
                }
            }
        };

        getFragmentManager().addOnBackStackChangedListener(onBackStackChangedListener);

        if (accountController.loggedIn) {
            if (settingsRequested) {
                settingsRequested = false;
                showWatchSettings();
            } else {
                switcher.update();
            }
        } else {
            // Offline and logged out: the event is only logged and no fragment is added.
            if (isOffline) {
                Analytics.logEvent(TAG, "WatchGuideFragment");
            } else {
                // Reuses a guide fragment the manager already holds under this tag, such as one
                // restored after recreation, so a second copy is not added.
                final WatchGuideFragment fragment = (WatchGuideFragment) getFragmentManager().findFragmentByTag("WatchGuideFragment");
                final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                if (fragment == null) {
                    fragmentTransaction.add(R.id.content_frame, WatchGuideFragment.newInstance(), "WatchGuideFragment");
                } else {
                    fragmentTransaction.show(fragment);
                }
                fragmentTransaction.commit();
            }
        }

        // After recreation the listener is run once by hand so that the title and screen are
        // restored when the back stack is empty.
        if (savedInstanceState != null) {
            onBackStackChangedListener.onBackStackChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Local copy so the anonymous classes below can capture it.
        final FragmentSwitcher switcher = this.switcher;
        // Refresh the shown screen whenever the watch connection state changes
        switcher.subscription = switcher.watchManager.observeState()
                .map(new Func1<WatchConnectionManager.StatePair, Boolean>() {
                    @Override
                    public Boolean call(final WatchConnectionManager.StatePair statePair) {
                        // True when availability, bonding or phase differ between the two states
                        // of the pair. The subscriber ignores this value, so update runs on every
                        // emitted pair, and its screen guard skips identical screens.
                        return statePair.first.available != statePair.second.available
                                || statePair.first.bonded != statePair.second.bonded
                                || statePair.first.phase != statePair.second.phase;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(final Boolean aBoolean) {
                        switcher.update();
                    }
                });
        // Updates once right away so the screen matches the current state without waiting for the
        // next change.
        switcher.update();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the subscription made in onResume, which must have run first.
        switcher.subscription.unsubscribe();
    }

    @SuppressWarnings("PMD")
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    /**
     * Set before this activity starts so its next onCreate opens watch settings, provided the user
     * is logged in.
     */
    public static void requestSettings() {
        settingsRequested = true;
    }

    /**
     * Maps the connection state and the device to one of the Screen values and keeps one lazily
     * created fragment per screen.
     */
    static class FragmentSwitcher {
        public static final String TAG = FragmentSwitcher.class.getSimpleName();
        private final AmbitActivity activity;
        final WatchConnectionManager watchManager;
        private final DeviceManager deviceManager;
        /**
         * Assigned by the activity in onResume and unsubscribed in onPause.
         */
        Subscription subscription;
        /**
         * Starts at Nothing, which matches none of the guards, so the first update always commits
         * a transaction.
         */
        private Screen screen;
        private NoDeviceFragment noDeviceFragment;
        private final DeviceCapabilityFactory deviceCapabilities;
        private AmbitFragment ambitFragment;
        private EonFragment eonFragment;
        private TrainerFragment trainerFragment;

        public FragmentSwitcher(final AmbitActivity activity, final WatchConnectionManager watchManager, final DeviceManager deviceManager, final DeviceCapabilityFactory deviceCapabilities) {
            this.activity = activity;
            this.watchManager = watchManager;
            this.deviceManager = deviceManager;
            screen = Screen.Nothing;
            this.deviceCapabilities = deviceCapabilities;
        }

        final void update() {
            // Offline: logs an event only and leaves the screen and the screen field untouched.
            if (activity.isOffline) {
                Analytics.logEvent(TAG, "AmbitFragment");
            } else {

                final ConnectionState state = watchManager.getState();
                // A device screen is chosen when the connection is available and either bonded or
                // in any phase other than DISCONNECTED. For example, available, unbonded and
                // DISCONNECTED falls through to the no-device branch.
                if (state.available && (state.bonded || state.phase != ConnectionState.ConnectionPhase.DISCONNECTED)) {
                    final Intent intent = activity.getIntent();
                    DeviceInfo selectedWatch = null;
                    // A watch address passed in the intent takes priority. When the extra is
                    // missing or findDevice yields null, the selected device is used instead.
                    if (intent.hasExtra("selected_watch_address")) {
                        final String watchAddress = intent.getStringExtra("selected_watch_address");
                        selectedWatch = deviceManager.findDevice(watchAddress);
                    }
                    if (If.isNull(selectedWatch)) {
                        selectedWatch = deviceManager.getSelectedDevice();
                    }

                    // Capabilities come from the device name. A recognized type decides the screen
                    // by its Eon and trainer flags, and only an unrecognized one falls back to the
                    // stored device type.
                    final ISelrozoDeviceCapabilityInfo caps = DeviceCapabilityFactory.getCapabilityInfo(deviceManager.getDeviceName());

                    if (caps.getSelrozoDeviceType() != DeviceType.Unrecognized) {
                        new StringBuilder("Device name: ").append(deviceManager.getDeviceName());
                        if (caps.isEon()) {
                            showEon(selectedWatch);
                        } else if (caps.isTrainer()) {
                            showTrainer(selectedWatch);
                        } else {
                            showAmbit(selectedWatch);
                        }
                    } else if (If.notNull(selectedWatch)) {
                        new StringBuilder("Device name: ").append(selectedWatch.getName());
                        // EonSteel and EonCore go to the Eon screen, SpartanTrainer to the trainer
                        // screen, and every other type to the Ambit screen.
                        if (DeviceType.from(selectedWatch.type) == DeviceType.EonSteel
                                || DeviceType.from(selectedWatch.type) == DeviceType.EonCore) {
                            showEon(selectedWatch);
                        } else if(DeviceType.from(selectedWatch.type) == DeviceType.SpartanTrainer) {
                            showTrainer(selectedWatch);
                        } else {
                            showAmbit(selectedWatch);
                        }
                    } else {
                        // Neither the name nor a stored device identifies the watch, so the Ambit
                        // screen is shown with a null device.
                        showAmbit(null);
                    }
                } else if (screen != Screen.NoDevice) {
                    screen = Screen.NoDevice;
                    final FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
                    // Shows a fragment the manager already holds under the tag. Otherwise it
                    // replaces the content frame with the cached instance, creating that instance
                    // on first use.
                    final Fragment fragment = activity.getFragmentManager().findFragmentByTag("NoDeviceFragment");
                    if (If.notNull(fragment)) {
                        fragmentTransaction.show(fragment);
                    } else {
                        if (If.isNull(noDeviceFragment)) {
                            noDeviceFragment = new NoDeviceFragment();
                        }
                        fragmentTransaction.replace(R.id.content_frame, noDeviceFragment, "NoDeviceFragment");
                    }
                    fragmentTransaction.commit();
                }
            }
        }

        /**
         * Same pattern as the no-device case. The device is assigned only when the screen changes,
         * so a later call with a different watch while Ambit is already showing leaves the
         * fragment's device as it was.
         */
        private void showAmbit(final DeviceInfo selectedWatch) {
            if (screen != Screen.Ambit) {
                screen = Screen.Ambit;
                final FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
                final AmbitFragment fragment = (AmbitFragment) activity.getFragmentManager().findFragmentByTag("AmbitFragment");
                if (If.notNull(fragment)) {
                    fragment.device = selectedWatch;
                    fragmentTransaction.show(fragment);
                } else {
                    if (If.isNull(ambitFragment)) {
                        ambitFragment = new AmbitFragment();
                    }
                    ambitFragment.device = selectedWatch;
                    fragmentTransaction.replace(R.id.content_frame, ambitFragment, "AmbitFragment");
                }
                fragmentTransaction.commit();
            }
        }

        /**
         * Mirrors showAmbit for the Eon screen, passing the device through setDevice.
         */
        private void showEon(final DeviceInfo selectedWatch) {
            if (screen != Screen.EON) {
                screen = Screen.EON;
                final FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
                final EonFragment fragment = (EonFragment) activity.getFragmentManager().findFragmentByTag("EonFragment");
                if (If.notNull(fragment)) {
                    fragment.setDevice(selectedWatch);
                    fragmentTransaction.show(fragment);
                } else {
                    if (If.isNull(eonFragment)) {
                        eonFragment = new EonFragment();
                    }
                    eonFragment.setDevice(selectedWatch);
                    fragmentTransaction.replace(R.id.content_frame, eonFragment, "EonFragment");
                }
                fragmentTransaction.commit();
            }
        }

        private void showTrainer(final DeviceInfo selectedWatch) {
            if (screen != Screen.Trainer) {
                screen = Screen.Trainer;
                final FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
                // The tag here is the fragment's own TAG constant, and the same value is used in
                // replace below, so the lookup and the insertion agree.
                final TrainerFragment fragment = (TrainerFragment) activity.getFragmentManager().findFragmentByTag(TrainerFragment.TAG);
                if (If.notNull(fragment)) {
                    fragment.setDevice(selectedWatch);
                    fragmentTransaction.show(fragment);
                } else {
                    if (If.isNull(trainerFragment)) {
                        trainerFragment = new TrainerFragment();
                    }
                    trainerFragment.setDevice(selectedWatch);
                    fragmentTransaction.replace(R.id.content_frame, trainerFragment, TrainerFragment.TAG);
                }
                fragmentTransaction.commit();
            }
        }

        /**
         * Nothing is only the initial value; update never assigns it.
         */
        enum Screen {
            Nothing,
            NoDevice,
            Ambit,
            EON,
            Trainer
        }

    }

    /**
     * Null until inject has run.
     */
    @Override
    public final ActivityComponent getComponent() {
        return component;
    }

    /**
     * Offline, only an event is logged. Otherwise the settings activity is chosen from the device
     * name's capabilities: Eon first, then whiteboard, then the generic settings activity.
     */
    private void showWatchSettings() {
        if (isOffline) {
            Analytics.logEvent(TAG, "AmbitSettings");
        } else {
            final ISelrozoDeviceCapabilityInfo caps = DeviceCapabilityFactory.getCapabilityInfo(deviceManager.getDeviceName());
            if (caps.isEon()) {
                startActivity(new Intent(this, EonSettingsActivity.class));
            } else if (caps.isWhiteboard()) {
                startActivity(new Intent(this, NGWatchSettingsActivity.class));
            } else {
                final Intent intent = new Intent(this, WatchSettingsActivity.class);
                startActivity(intent);
            }
        }
    }

    public void onShowWatchSettingsClicked(final View view) {
        showWatchSettings();
    }

    public void onShowWatchSportModesClicked(final View view) {
        openActivity(AmbitSportModesActivity.class);
    }

    public void onInstructionsClicked(final View view) {
        openActivity(AmbitPairingInstructionsActivity.class);
    }
    /**
     * Opens the buy URL from string resources in whatever app handles ACTION_VIEW for it.
     */
    public void onBuyButtonClicked(final View v) {
        final String url = getString(R.string.watch_buy_url);
        final Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Opens the planner only when a device is selected and the capabilities support its model id;
     * otherwise the click does nothing.
     */
    public void onShowWorkoutPlannerClicked(final View view) {
        final ISelrozoDeviceCapabilityInfo caps = DeviceCapabilityFactory.getCapabilityInfo(deviceManager.getDeviceName());
        if (deviceManager.getSelectedDevice() != null &&
                caps.supportsWorkouts(deviceManager.getSelectedDevice().getModelId())) {
            openActivity(WorkoutPlannerActivity.class);
        }
    }
}
