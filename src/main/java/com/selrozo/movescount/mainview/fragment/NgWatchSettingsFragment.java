/*
 * Edits the device settings of a connected watch: each setting type is mapped to a widget, the
 * current values are loaded from the watch into the widgets, and user edits are written back.
 * onCreateView injects the dependencies and wires the widgets to onValueChanged, some of them
 * through a ValueChangeDebouncer. onStart watches the connection state and leaves the screen
 * unless the watch is connected, paired and idle. It then forces the gateway offline and loads
 * every setting type in parallel under a progress overlay. onStop ends both subscriptions, lifts
 * the offline mode and asks deviceSettings for a full sync if settings changed.
 */
package com.selrozo.movescount.mainview.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selrozo.movescount.activity.NotificationSettingsActivity;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.ComponentSource;
import com.selrozo.movescount.manager.WatchDevice;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.connect.WatchState;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.manager.sdsmanager.InetGw;
import com.selrozo.movescount.model.NGDeviceSettings;
import com.selrozo.movescount.model.NGDeviceSettings.NGDeviceSettingType;
import com.selrozo.movescount.util.ProgressOverlay;
import com.selrozo.movescount.view.settings.CompassDeclinationSetting;
import com.selrozo.movescount.view.settings.ExpandableSettingsFragment;
import com.selrozo.movescount.view.settings.LanguageSetting;
import com.selrozo.movescount.view.settings.SettingBase;
import com.selrozo.movescount.view.settings.StringPickerSetting;
import com.selrozo.movescount.view.settings.ValueChangeDebouncer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Single;

public class NgWatchSettingsFragment extends ExpandableSettingsFragment implements SettingBase.ValueChangeListener {

    WatchStateStore watchStateStore;
    WatchList watchList;
    NGDeviceSettings deviceSettings;
    ProgressOverlay progressOverlay;
    InetGw inetGateway;
    
    /**
     * Last known value for each setting type, filled both by loads and by user edits, and cleared
     * at the start of each load.
     */
    Map<NGDeviceSettingType, String> pendingValues;
    /**
     * Keyed by setting type; onValueChanged searches it by widget identity to find which type a
     * change belongs to.
     */
    Map<NGDeviceSettingType, SettingBase<String>> settingViews;

    private rx.Subscription settingsSubscription;
    private rx.Subscription stateSubscription;

    /**
     * The types to load, taken from getSettingTypes each time a load starts.
     */
    private NGDeviceSettingType[] settingTypes;
    private List<ValueChangeDebouncer> settingItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressOverlay = new ProgressOverlay(getActivity());
        pendingValues = new HashMap<>();
        settingViews = new HashMap<>();
        settingItems = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // Injection must come before onStart, which reads watchList, watchStateStore, inetGateway
        // and deviceSettings.
        if (activity instanceof ComponentSource) {
            ((ComponentSource) activity).get().inject(this);
        } else {
            throw new IllegalArgumentException("Parent Activity does not implement ActivityComponentHolder!");
        }

        View view = inflater.inflate(R.layout.fragment_new_ng_watch_settings, container, false);
        ButterKnife.bind(this, view);
        
        // Eleven setting types get a widget here; a loaded type with no entry in this map is only
        // recorded in pendingValues.
        settingViews.put(NGDeviceSettingType.NGSettingLanguage, (SettingBase) view.findViewById(R.id.language_view));
        settingViews.put(NGDeviceSettingType.NGSettingBacklightMode, (SettingBase) view.findViewById(R.id.backlight_mode_view));
        settingViews.put(NGDeviceSettingType.NGSettingBacklightBrightness, (SettingBase) view.findViewById(R.id.backlight_brightness_view));
        settingViews.put(NGDeviceSettingType.NGSettingVibration, (SettingBase) view.findViewById(R.id.vibration_mode_view));
        settingViews.put(NGDeviceSettingType.NGSettingGpsPositionFormat, (SettingBase) view.findViewById(R.id.gps_position_format_view));
        settingViews.put(NGDeviceSettingType.NGSettingCompassDeclination, (SettingBase) view.findViewById(R.id.compass_declination_view));
        settingViews.put(NGDeviceSettingType.NGSettingUnitMode, (SettingBase) view.findViewById(R.id.unit_system_view));
        settingViews.put(NGDeviceSettingType.NGSettingDateFormat, (SettingBase) view.findViewById(R.id.date_format_view));
        settingViews.put(NGDeviceSettingType.NGSettingTimeFormat, (SettingBase) view.findViewById(R.id.time_format_view));

        settingViews.put(NGDeviceSettingType.NGSettingHrUnit, (SettingBase) view.findViewById(R.id.hr_format_view));
        settingViews.put(NGDeviceSettingType.NGSettingCompassUnit, (SettingBase) view.findViewById(R.id.compass_units_view));

        for (SettingBase<String> settingView : settingViews.values()) {
            // These two widget kinds report through a debouncer that calls this fragment; every
            // other widget calls onValueChanged directly.
            if (settingView instanceof CompassDeclinationSetting || settingView instanceof StringPickerSetting) {
                settingItems.add(new ValueChangeDebouncer(settingView, this));
            } else {
                settingView.setOnValueChangedListener(this);
            }
        }
        progressOverlay = new ProgressOverlay(getActivity());

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        WatchDevice watch = watchList.getCurrentWatch();
        boolean watchFound = (watch != null);
        // isC300 is true only for a known watch whose variant ends in "C"; a missing watch gives
        // false.
        boolean isC300 = watchFound && watch.variant.endsWith("C");
        LanguageSetting languageView = (LanguageSetting) getView().findViewById(R.id.language_view);
        languageView.filterChinese(isC300);

        progressOverlay.show();

        // Each state change is checked on the main thread. The activity finishes unless the watch
        // is connected, paired and idle, and the root view is disabled while the device is busy.
        settingsSubscription = watchStateStore.observeState().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object stateChange) {
                WatchState watchState = ((WatchStateStore.StateChange) stateChange).current;
                if (!watchState.isConnected()
                        || watchState.pairingState != WatchState.PairingState.PAIRED
                        || watchState.currentTask != WatchState.CurrentTask.IDLE) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
                View view = getView();
                if (view != null) {
                    view.setEnabled(!watchState.deviceBusy);
                }
            }
        });

        // Stops any earlier load before the new one starts.
        if (stateSubscription != null) {
            stateSubscription.unsubscribe();
        }

        // The watch answers on its own thread; the screen takes the answers on the main thread.
        stateSubscription = inetGateway.setForcedOffline(true).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).flatMapObservable(new rx.functions.Func1() {
            @Override
            public Object call(Object forcedOffline) {

                // Each load starts from an empty map, so values from an earlier visit do not
                // remain.
                pendingValues.clear();

                settingTypes = getSettingTypes();

                // Observable.from emits the types one at a time, and each type is turned into that
                // type's single loaded value.
                Observable types = Observable.from(settingTypes);
                rx.functions.Func1 loadValue = new rx.functions.Func1() {
                    @Override
                    public Object call(Object typeObject) {
                        final NGDeviceSettingType settingType = (NGDeviceSettingType) typeObject;
                        return deviceSettings.loadSettingValue(settingType).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).toObservable()
                                .doOnNext(new rx.functions.Action1() {
                                    @Override
                                    public void call(Object valueObject) {
                                        String value = (String) valueObject;
                                        // The value is recorded even when it is null; a null value
                                        // makes the activity handle back instead of updating a
                                        // widget.
                                        pendingValues.put(settingType, value);
                                        if (value == null) {
                                            getActivity().onBackPressed();
                                        } else {
                                            SettingBase<String> view = settingViews.get(settingType);

                                            if (view != null) {
                                                view.setValue(value);
                                            }
                                        }
                                    }
                                });
                    }
                };

                // Flat-maps every setting type to its loaded value, taking the shortcut for a scalar source
                return (types.getClass() == rx.internal.util.ScalarSynchronousObservable.class
                        ? ((rx.internal.util.ScalarSynchronousObservable) types).scalarFlatMap(loadValue)
                        : Observable.merge(types.map(loadValue)))
                        .doOnSubscribe(new rx.functions.Action0() {
                            @Override
                            public void call() {
                                // The overlay shows when the merged loads are subscribed and hides
                                // on unsubscribe, which happens when all loads complete, when one
                                // fails, or when onStop unsubscribes.
                                progressOverlay.show();
                            }
                        }).doOnUnsubscribe(new rx.functions.Action0() {
                            @Override
                            public void call() {
                                progressOverlay.hide();
                            }
                        });
            }
        }).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object value) {
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                // An error from enabling offline mode or from any load ends the whole chain, and
                // the overlay is hidden.
                progressOverlay.hide();
            }
        });
    }

    @Override
    public void onValueChanged(SettingBase widget, Object oldValue, Object newValue) {
        String oldStringValue = (String) oldValue;
        String newStringValue = (String) newValue;

        // Walks the map to find the type whose widget is the one that changed, comparing widgets
        // by reference.
        for (NGDeviceSettingType type : settingViews.keySet()) {
            if (settingViews.get(type) == widget) {
                // An unchanged value is not saved: an old value of "12h" with a new value of "12h"
                // is skipped, while a null old value always leads to a save.
                if (oldStringValue != null && oldStringValue.equals(newStringValue)) {
                    continue;
                }
                // The save is started and its outcome is ignored; pendingValues is updated whether
                // or not the save succeeds.
                deviceSettings.saveSettingValue(type, newStringValue)
                        .subscribe(new rx.Subscriber() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed save leaves the widget showing the edited value.
                            }

                            @Override
                            public void onNext(Object result) {
                            }
                        });
                pendingValues.put(type, newStringValue);
                // Only the first matching type is saved.
                break;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Every onStart sets settingsSubscription, so it is non-null here; unsubscribing
        // stateSubscription also hides the overlay through doOnUnsubscribe if loads are still
        // running.
        settingsSubscription.unsubscribe();
        if (stateSubscription != null) {
            stateSubscription.unsubscribe();
        }
        // Lifts the offline mode set in onStart; the result is not observed.
        inetGateway.setForcedOffline(false).subscribe();
        deviceSettings.forceFullSyncIfSettingsChanged();
    }

    @OnClick(R.id.notifications_button)
    public void onNotificationsClicked(View v) {
        Intent notificationSettings = new Intent(getActivity(), NotificationSettingsActivity.class);
        startActivity(notificationSettings);
    }

    /**
     * Subclasses can narrow the types to load; by default every NGDeviceSettingType value is
     * loaded.
     */
    protected NGDeviceSettingType[] getSettingTypes() {
        return NGDeviceSettingType.values();
    }
}
