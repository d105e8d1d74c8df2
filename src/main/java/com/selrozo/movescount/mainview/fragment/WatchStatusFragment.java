/*
 * Shows the connection, pairing and sync status of the current watch and reacts to taps on it.
 * Dependencies arrive through the hosting activity's component in onCreateView, and views are
 * bound in onViewCreated. onResume subscribes to watch-state changes and sync progress, both
 * delivered on the main thread, and onPause drops those subscriptions. Every redraw ends in
 * updateUi, which picks images, texts and button visibility from the current WatchState and may
 * start a reconnect as a side effect. The inner BusyIndicator animates five dots from a background
 * loop thread that stop wakes and ends.
 */
package com.selrozo.movescount.mainview.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.analytics.AppLogger;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.ComponentSource;
import com.selrozo.movescount.manager.WatchDevice;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.connect.DeviceConnector;
import com.selrozo.movescount.manager.connect.SyncManager;
import com.selrozo.movescount.manager.connect.WatchState;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.manager.sync.SyncProgress;
import com.selrozo.movescount.model.SmlDeviceSettings;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.suuntoconnectivity.ble.DeviceModel;
import com.selrozo.movescount.util.If;

import java.util.ArrayList;
import java.util.List;

public final class WatchStatusFragment extends Fragment {
    /**
     * Delay in milliseconds between the starts of consecutive dots' up animations; with five dots
     * the offsets are 0, 150, 300, 450 and 600.
     */
    private static final long DOT_ANIMATION_SPAN = 150;
    /**
     * These fields are package-visible so the injector can assign them, and they stay null until
     * onCreateView has run the injection.
     */
    WatchStateStore deviceStateManager;
    DeviceConnector watchConnector;
    SyncManager syncManager;
    WatchList watchManager;
    SelrozoDeviceServiceWrapper deviceService;
    SettingsStore settingsStorage;
    SmlDeviceSettings deviceSettings;
    Context context;
    /**
     * Set in onResume and unsubscribed in onPause, so the fragment reacts to state and sync events
     * only while resumed.
     */
    private rx.Subscription watchSubscription;
    private rx.Subscription syncSubscription;
    private Context hostActivity = null;
    private ImageView statusImage;
    private ImageView eonBackgroundImage;
    private TextView statusText;
    private TextView statusSubText;
    private BusyIndicator busyIndicator;
    private Button doneButton;
    private Button detailsButton;
    private Button forgetButton;
    private Button instructionsButton;
    private Button settingsButton;
    /**
     * When true, updateUi replaces the action buttons with the done button and shows name, serial
     * and firmware; the details and done buttons toggle it, and each onCreate resets it.
     */
    private boolean showDetails;
    private View rootView;
    /**
     * Watch set by setCurrentWatch or refreshed from the watch list in updateUi; the forget button
     * removes it, and the details and settings buttons are shown only when it is non-null.
     */
    private WatchDevice currentWatch;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        hostActivity = getActivity();
        // Details start hidden each time the fragment is created, including after recreation.
        showDetails = false;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        FragmentActivity activity = getActivity();
        // Injection runs before the layout is inflated, so every field is set before onViewCreated
        // calls refreshState; an activity without a component cannot host this fragment.
        if ( (activity instanceof ComponentSource) ) {
            ( (ComponentSource) activity ).get().inject( this );
        } else {
            throw new IllegalArgumentException( "Parent Activity does not implement ActivityComponentHolder!" );
        }
        return inflater.inflate( R.layout.fragment_eon, container, false );
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );
        rootView = view;
        eonBackgroundImage = (ImageView)view.findViewById( R.id.image_eon_bg );
        // Tapping the watch image runs refreshStatus, which can reconnect or start a sync, not
        // just redraw.
        eonBackgroundImage.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                refreshStatus( "onEonClicked" );
            }
        } );
        statusImage = (ImageView)view.findViewById( R.id.image_eon_status );
        statusText = (TextView)view.findViewById( R.id.text_watch_status );
        statusSubText = (TextView)view.findViewById( R.id.text_watch_status2 );
        doneButton = (Button)view.findViewById( R.id.button_done );
        detailsButton = (Button)view.findViewById( R.id.button_details );
        forgetButton = (Button)view.findViewById( R.id.button_watch_forget );
        instructionsButton = (Button)view.findViewById( R.id.button_watch_instructions );
        settingsButton = (Button)view.findViewById( R.id.button_watch_settings );
        // The indicator starts hidden; it needs the activity for runOnUiThread and for loading the
        // animations.
        busyIndicator = new BusyIndicator( getActivity(), view.findViewById( R.id.busy_indicator ) );
        detailsButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                showDetails = true;
                refreshState();
            }
        } );
        doneButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                showDetails = false;
                refreshState();
            }
        } );
        forgetButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {

                // Without a current watch the button still leaves the screen, just without
                // removing anything.
                if ( currentWatch != null ) {
                    watchManager.removeWatch( currentWatch );

                }

                getActivity().onBackPressed();
            }
        } );

        // Draws the initial state from the stored WatchState; if that state is disconnected,
        // updateUi already calls connectWatch.
        refreshState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // Stopping the indicator ends its loop thread, which would otherwise keep posting
        // animations for the destroyed view.
        busyIndicator.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if ( getUserVisibleHint() ) {
            Analytics.logEvent( "Did navigate to DeviceStatusView" );
            Analytics.logEventWithDeviceDetails( "Device Sync Details Navigate" );
            AppLogger.log( "ViewWatchOnResume" );
        }
        // Only changes in connection state, busy flag or current task pass this filter, so changes
        // to other WatchState fields do not redraw the screen.
        watchSubscription = deviceStateManager.observeState().filter( new rx.functions.Func1<WatchStateStore.StateChange, Boolean>() {
            @Override
            public Boolean call( WatchStateStore.StateChange stateChange ) {
                return stateChange.current.connectionState != stateChange.previous.connectionState
                    || stateChange.current.deviceBusy != stateChange.previous.deviceBusy
                    || stateChange.current.currentTask != stateChange.previous.currentTask;
            }
        } ).observeOn( rx.android.schedulers.AndroidSchedulers.mainThread() ).subscribe( new rx.functions.Action1<WatchStateStore.StateChange>() {
            @Override
            public void call( WatchStateStore.StateChange stateChange ) {
                updateUi( stateChange );
            }
        } );

        // Each progress event rewrites the status text; for example, current 3 and total 10 shows
        // the synchronizing text followed by (3/10).
        syncSubscription = syncManager.syncResults.observeOn( rx.android.schedulers.AndroidSchedulers.mainThread() ).subscribe( new rx.functions.Action1<SyncProgress>() {
            @Override
            public void call( SyncProgress progress ) {
                showSyncProgress( progress );
            }
        } );

        // Unlike refreshState, this can start a connection or a sync, depending on the stored
        // state.
        refreshStatus( "onResume" );
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLogger.log( "ViewWatchOnPause" );
        // Relies on onResume having set both subscriptions; the next resume creates new ones.
        watchSubscription.unsubscribe();
        syncSubscription.unsubscribe();
    }

    public void setCurrentWatch( WatchDevice watch ) {
        new StringBuilder( "current watch set to " ).append( watch );
        currentWatch = watch;
    }

    /**
     * Acts only on a paired watch: a disconnected one is reconnected, one already syncing just
     * shows progress, and an idle, connected one gets a new sync tagged with the caller name. An
     * unpaired watch leaves the screen untouched.
     */
    final void refreshStatus( String caller ) {
        final WatchState state = deviceStateManager.getState();
        if ( state.pairingState == WatchState.PairingState.PAIRED ) {
            if ( state.connectionState == WatchState.ConnectionState.DISCONNECTED ) {
                // reconnect watch
                connectWatch();
            } else if ( state.connectionState == WatchState.ConnectionState.CONNECTING ) {
                // attempting to pair watch
            } else {
                if ( state.currentTask == WatchState.CurrentTask.SYNCING ) {
                    showSyncProgress( null );
                } else {
                    if ( state.currentTask == WatchState.CurrentTask.IDLE && state.isConnected() ) {
                        // Supplying an error action keeps a failed sync from raising RxJava's
                        // OnErrorNotImplementedException.
                        syncManager.startSync( caller ).subscribe( rx.functions.Actions.empty(), new rx.functions.Action1<Throwable>() {
                            @Override
                            public void call( Throwable throwable ) {
                                new StringBuilder( "Sync failed: " ).append( throwable );
                            }
                        } );
                    }
                }
            }
            // Redraws for every paired state, including the connecting state, where nothing else
            // is done.
            refreshState();
        }
    }

    /**
     * Because current and previous are the same state, the sync-failed branch in updateUi, which
     * needs a change from SYNCING to another task, is never reached from here.
     */
    private void refreshState() {
        WatchState state = deviceStateManager.getState();
        updateUi( new WatchStateStore.StateChange( state, state ) );
    }

    private void updateUi(WatchStateStore.StateChange stateChange) {
        // Events can arrive after onDestroyView has cleared rootView; the view fields then belong
        // to a discarded layout, so nothing is touched.
        if (rootView == null) {
            return;
        }
        // Read again on each call because most drawables below are loaded from the host activity.
        hostActivity = getActivity();

        WatchState state = stateChange.current;
        forgetButton.setVisibility( View.GONE ); //hide developing help buttons
        settingsButton.setVisibility( View.GONE );
        // This local variable shadows the field: the Eon Core background and the sync-failure
        // check use the watch list's current watch, while the button visibility tests use the
        // field.
        WatchDevice currentWatch = watchManager.getCurrentWatch();
        if ( currentWatch != null && DeviceModel.fromName( currentWatch.name ) == DeviceModel.EonCore ) {
            eonBackgroundImage.setImageDrawable( ContextCompat.getDrawable( context, R.drawable.status_eoncorebg ) );
        }
        // A busy device gets a fixed message and no actions; otherwise the connection state picks
        // one branch below, and showDetails may then override that branch's result.
        if ( !state.deviceBusy ) {
            final String watchName = watchManager.getCurrentName();
            // Default texts that the branches below overwrite; the subtext is cleared so details
            // from an earlier redraw do not remain.
            statusText.setText( String.format( "%s\n%s", watchName, getText( R.string.watch_connected ) ) );
            statusSubText.setText( "" );
            doneButton.setVisibility( View.GONE );
            if ( state.connectionState == WatchState.ConnectionState.DISCONNECTED ) {
                statusImage.setImageDrawable( ContextCompat.getDrawable( hostActivity, R.drawable.status_eonnotconnected ) );
                statusText.setText( getText( R.string.watch_disconnected ) );
                statusSubText.setVisibility( View.GONE );
                instructionsButton.setVisibility( View.GONE );
                detailsButton.setVisibility( If.notNull( this.currentWatch ) ? View.VISIBLE : View.GONE );
                setBusy( false );
                // Drawing a disconnected state also triggers a reconnect, so every redraw while
                // disconnected tries to connect again.
                connectWatch();
            } else if ( state.connectionState == WatchState.ConnectionState.CONNECTING ) {
                final WatchState watchState = deviceStateManager.getState();
                statusImage.setImageDrawable( ContextCompat.getDrawable( hostActivity, R.drawable.status_eondiscovered ) );
                // Reads the store again instead of using stateChange, so the pairing text follows
                // the latest stored state.
                if ( watchState.pairingState == WatchState.PairingState.PAIRED ) {
                    statusText.setText( getText( R.string.watch_preparing_to_sync ) );
                } else {
                    statusText.setText( getText( R.string.watch_pairing ) );
                }
                statusSubText.setVisibility( View.GONE );
                instructionsButton.setVisibility( View.VISIBLE );
                detailsButton.setVisibility( If.notNull( this.currentWatch ) ? View.VISIBLE : View.GONE );
                setBusy( true );
            } else {
                if ( state.currentTask == WatchState.CurrentTask.SYNCING ) {
                    detailsButton.setVisibility( View.GONE );
                    showSyncProgress( null );
                } else if ( state.currentTask == WatchState.CurrentTask.SENDING_LOGS ) {
                    this.currentWatch = watchManager.getCurrentWatch();
                    statusImage.setImageDrawable( ContextCompat.getDrawable( hostActivity, R.drawable.status_eonconnected ) );
                    statusText.setText( getText( R.string.watch_sending_logs ) );
                    statusSubText.setVisibility( View.GONE );
                    instructionsButton.setVisibility( View.GONE );
                    detailsButton.setVisibility( If.notNull( this.currentWatch ) ? View.VISIBLE : View.GONE );
                    setBusy( true );
                } else {
                    // Shown only right after a sync ends (previous task SYNCING) with a non-OK
                    // result on the current watch; a null code is treated as a generic error and
                    // gets the try-again text.
                    if ( stateChange.previous.currentTask == WatchState.CurrentTask.SYNCING && currentWatch != null && currentWatch.lastSyncResultCode != SelrozoDeviceServiceWrapper.SyncResultCode.SYNC_RESULT_OK ) {

                        CharSequence statusTextstring;

                        SelrozoDeviceServiceWrapper.SyncResultCode code = currentWatch.lastSyncResultCode;
                        if ( code == null ) {
                            code = SelrozoDeviceServiceWrapper.SyncResultCode.SYNC_RESULT_ERROR;
                        }
                        switch ( code ){
                            case SYNC_RESULT_SERVICE_NOT_AVAILABLE:
                                statusTextstring = getText( R.string.watch_synchronization_failed_movescount_unavailable );
                                break;
                            case SYNC_RESULT_NOT_AUTHORIZED:
                                statusTextstring = getText( R.string.watch_synchronization_failed_unauthorized );
                                break;
                            default:
                                statusTextstring = getText( R.string.watch_synchronization_failed_please_try_again );
                                break;
                        }
                        statusImage.setImageDrawable( ContextCompat.getDrawable( hostActivity, R.drawable.status_eonsynchronizationfailed ) );
                        statusText.setText( statusTextstring );
                        statusSubText.setVisibility( View.GONE );
                        instructionsButton.setVisibility( View.GONE );
                        detailsButton.setVisibility( If.notNull( this.currentWatch ) ? View.VISIBLE : View.GONE );
                        setBusy( false );
                    } else {
                        // Refreshing the field here is what makes the details and settings buttons
                        // appear once the watch list has a current watch.
                        this.currentWatch = watchManager.getCurrentWatch();
                        statusImage.setImageDrawable( ContextCompat.getDrawable( hostActivity, R.drawable.status_eonconnected ) );
                        statusText.setText( getText( R.string.watch_connected ) );
                        statusSubText.setVisibility( View.GONE );
                        instructionsButton.setVisibility( View.GONE );
                        detailsButton.setVisibility( If.notNull( this.currentWatch ) ? View.VISIBLE : View.GONE );
                        settingsButton.setVisibility( If.notNull( this.currentWatch ) ? View.VISIBLE : View.GONE );
                        setBusy( false );
                    }
                }
            }
            // Runs after every non-busy branch, hiding the other actions and showing the name plus
            // serial and firmware read from the currentWatch field.
            if ( showDetails ) {
                instructionsButton.setVisibility( View.GONE );
                detailsButton.setVisibility( View.GONE );
                doneButton.setVisibility( View.VISIBLE );
                String watchName2 = watchManager.getCurrentName();
                String watchVersion = String.format( getString( R.string.watch_fragment_serial_number_software_version_text ), this.currentWatch.getSerialVisible(), this.currentWatch.getFirmwareVersion() );
                statusSubText.setVisibility( View.VISIBLE );
                statusSubText.setText( String.format( "%s\n%s", watchName2, watchVersion ) );
                setBusy( false );
            }
        } else {
            statusImage.setImageDrawable( ContextCompat.getDrawable( hostActivity, R.drawable.status_eonnotconnected ) );
            statusText.setText( getText( R.string.watch_busy_settings_cannot_be_modified ) );
            statusSubText.setVisibility( View.GONE );
            instructionsButton.setVisibility( View.GONE );
            doneButton.setVisibility( View.GONE );
            setBusy( false );
        }
    }

    /**
     * The dots and the status image occupy the same spot: one is shown and the other is gone.
     */
    private void setBusy( boolean busy ) {
        if ( busy ) {
            busyIndicator.start();
            statusImage.setVisibility( View.GONE );
        } else {
            busyIndicator.stop();
            statusImage.setVisibility( View.VISIBLE );
        }
    }

    /**
     * A null progress shows only the base text; the count is appended once a progress event
     * carries current and total.
     */
    private void showSyncProgress( SyncProgress progress ) {
        new StringBuilder( "Updating sync status: " ).append( progress );
        statusImage.setVisibility( View.GONE );
        String base = getString( R.string.watch_synchronizing );
        String progressText = base;
        if ( progress != null ) {
            progressText += " (" + progress.current + "/" + progress.total + ")";
        }
        statusText.setText( progressText );
        setBusy( true );
    }

    /**
     * Compares the current watch's BLE MAC with the persisted connection. A full connect runs when
     * the MAC is empty, differs from the stored one, or the first sync is not done, and any stored
     * value is cleared first; otherwise the service is only asked to ensure the link. Example:
     * stored aa and watch aa with the first sync done calls ensureConnection; stored aa and watch
     * bb clears aa and connects to bb.
     */
    private void connectWatch() {

        // Null values become empty strings so that the equals checks below cannot throw.
        String persistentConnection = settingsStorage.getPersistentConnection();
        if ( persistentConnection == null ) {
            persistentConnection = "";
        }
        WatchDevice watchDevice = watchManager.getCurrentWatch();
        String blemac;
        if ( watchDevice != null ) {
            blemac = watchDevice.getBleMac();
        } else {
            blemac = "";
        }

        if ( blemac.equals( "" ) || !blemac.equals( persistentConnection ) || !deviceStateManager.getState().firstSyncDone ) {
            if ( !persistentConnection.equals( "" ) ) {
                settingsStorage.setPersistentConnection( "" );
            }
            watchConnector.connect( blemac ).subscribe( rx.functions.Actions.empty(), new rx.functions.Action1<Throwable>() {
                @Override
                public void call( Throwable throwable ) {
                    new StringBuilder( "Connecting watch failed: " ).append( throwable.toString() );
                }
            } );
        } else {
            // Always true on this path, since the condition above fails only when blemac equals
            // persistentConnection.
            if ( blemac.equals( persistentConnection ) ) {
                deviceService.ensureConnection();
            }
        }
    }

    /**
     * Defines the "busy" indicator animation view.
     */
    final class BusyIndicator {

        final Activity activity;
        final View indicatorView;
        final List<Pair<ImageView, Animation>> dotAnimations;
        /**
         * Guards running and currentRun, and is the monitor the loop thread waits on, so stop can
         * wake it early.
         */
        final Object lock;
        long totalDuration;
        boolean running;
        boolean hidden;
        /**
         * Token of the active loop. A loop thread exits when this no longer matches its own token,
         * so a stop followed quickly by a start leaves only the new loop animating.
         */
        Object currentRun;

        private BusyIndicator(Activity activity, View indicatorView) {
            this.activity = activity;
            this.indicatorView = indicatorView;
            // Five dot views in fixed order; their list position sets each dot's delay in the
            // wave.
            this.dotAnimations = createDotAnimations(indicatorView, R.id.image_loader_1, R.id.image_loader_2, R.id.image_loader_3, R.id.image_loader_4, R.id.image_loader_5);
            this.lock = new Object();
            this.running = false;
            this.hidden = false;
            // hidden starts false, so this hide really posts the change and the indicator begins
            // gone.
            hide();
        }

        private List<Pair<ImageView, Animation>> createDotAnimations(View indicatorView, int... resourceIds) {
            List<Pair<ImageView, Animation>> animations = new ArrayList<Pair<ImageView, Animation>>();

            long startOffset = 0;
            // Always reads exactly five ids, so passing fewer would throw
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < 5; i++) {
                final ImageView button = (ImageView) indicatorView.findViewById(resourceIds[i]);

                final Animation upAnimation = AnimationUtils.loadAnimation(activity, R.anim.eon_busy_dot_up);
                final Animation downAnimation = AnimationUtils.loadAnimation(activity, R.anim.eon_busy_dot_down);

                upAnimation.setStartOffset(startOffset);
                // Fill-after keeps the dot raised until the chained down animation starts.
                upAnimation.setFillAfter(true);

                // So that the button can switch between animations, the following listener is used.
                // When the animation has ended, just start the next one.
                upAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        downAnimation.setFillAfter(true);
                        button.startAnimation(downAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                animations.add(new Pair<ImageView, Animation>(button, upAnimation));

                // Overwritten on each pass, so it ends as the last dot's offset plus one up and
                // one down duration, for example 600 plus both durations.
                totalDuration = startOffset + upAnimation.getDuration() + downAnimation.getDuration();
                startOffset += DOT_ANIMATION_SPAN;
            }

            return animations;
        }

        final void hide() {
            if (!hidden) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        indicatorView.setVisibility(View.GONE);
                    }
                });
                // The flag flips at once, before the posted runnable runs, so a start right after
                // this sees hidden and posts a show that runs after the hide.
                hidden = true;
            }
        }

        void start() {
            // Unlocked check for the already-running case, repeated under the lock so that only
            // one caller installs a run token.
            if (!running) {
                final Object runToken = new Object();
                synchronized (lock) {
                    if (!running) {
                        running = true;
                        currentRun = runToken;
                    } else {
                        return;
                    }
                }
                Thread loopThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each pass posts one round of all five dot animations to the UI thread,
                        // then pauses before posting the next round.
                        while (running && currentRun == runToken) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    for (Pair<ImageView, Animation> pair : dotAnimations) {
                                        pair.first.startAnimation(pair.second);
                                    }
                                }
                            });

                            // Wait until the animations have run, or until stop() wakes us up
                            long waitTime = totalDuration + 250;
                            // Waits totalDuration plus 250 ms; notifyAll from stop ends the wait
                            // at once, and the loop condition then fails. An interrupt subtracts
                            // the time already waited and waits again for the remainder.
                            while (waitTime > 0) {
                                long waitStart = System.currentTimeMillis();
                                try {
                                    synchronized (lock) {
                                        lock.wait(waitTime);
                                    }
                                    break;
                                } catch (InterruptedException returnToLock) {
                                    waitTime -= System.currentTimeMillis() - waitStart;
                                }
                            }
                        }
                    }
                });
                loopThread.start();
                // Made visible only when hidden, so repeated starts post no extra visibility
                // changes.
                if (hidden) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            indicatorView.setVisibility(View.VISIBLE);
                        }
                    });
                    hidden = false;
                }
            }
        }

        /**
         * Clears running under the lock and wakes the waiting loop so it exits without finishing
         * its pause, then hides the view.
         */
        void stop() {
            synchronized (lock) {
                running = false;
                lock.notifyAll();
            }
            hide();
        }
    }
}
