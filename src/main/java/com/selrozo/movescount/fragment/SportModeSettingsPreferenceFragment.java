/*
 * Shows the settings of one watch sport mode as a preference screen and writes each edit straight
 * into a custom mode object taken from the hosting activity's device settings. onCreate reads the
 * mode id, loads that object, looks up the capabilities of the current watch, inflates the
 * preferences, caches the categories and pickers that get shown and hidden later, and removes
 * entries the watch lacks. onCreateView then fills each category from the custom mode through
 * setupCategory. onSharedPreferenceChanged parses every changed value back into the custom mode
 * and shows or hides dependent categories. While resumed, a watch state subscription closes the
 * activity once the watch is disconnected or unpaired.
 */
package com.selrozo.movescount.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrozo.movescount.activity.AmbitSportModesActivity;
import com.selrozo.movescount.activity.BaseActivity;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.dagger.InjectablePreferenceFragment;
import com.selrozo.movescount.format.FormattedValue;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.connect.WatchState;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.manager.deviceid.DeviceCapabilityFactory;
import com.selrozo.movescount.manager.deviceid.ISelrozoDeviceCapabilityInfo;
import com.selrozo.movescount.model.MetricTypes;
import com.selrozo.movescount.model.UserDeviceCustomMode;
import com.selrozo.movescount.util.SelrozoFormatter;
import com.selrozo.movescount.view.sportmodesettings.ActivityPreference;
import com.selrozo.movescount.view.sportmodesettings.AutoLapPreference;
import com.selrozo.movescount.view.sportmodesettings.AutoScrollPreference;
import com.selrozo.movescount.view.sportmodesettings.SpinningListPreference;

import org.joda.time.Period;

import javax.inject.Inject;

/**
 * Listens to its own shared preferences, so each value the user picks comes back through
 * onSharedPreferenceChanged keyed by the preference key.
 */
public class SportModeSettingsPreferenceFragment extends InjectablePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
	// -- Fields
    @Inject
    SelrozoFormatter formatter;
    @Inject
    WatchStateStore watchStateStore;
    @Inject
    WatchList watchList;

    /**
     * Created in onResume and released in onPause, so one subscription exists per resumed period.
     */
    private rx.Subscription subscription;

    /**
     * Read from the "sport_mode_id" argument in onCreate and used to pick the custom mode out of
     * the device settings.
     */
    private Integer sportModeId;
	/**
	 * The model being edited in place; every change handler writes here, and it is reloaded in
	 * onCreate and onResume.
	 */
	UserDeviceCustomMode customMode = null;
	/**
	 * Null when the factory gives nothing for the current watch name; onCreate then removes no
	 * entries, while onCreateView hides the interval timer categories.
	 */
	ISelrozoDeviceCapabilityInfo capabilityInfo = null;
	/**
	 * Kept as fields because a category or picker removed from its parent can no longer be found
	 * with findPreference, and the change handler has to add it back later.
	 */
	private PreferenceCategory heartRateLimitCategory;
	private PreferenceCategory intervalTimer1Category;
	private PreferenceCategory intervalTimer2Category;
	/**
	 * Each interval timer category holds at most one of its time or distance pickers at a time;
	 * these fields let the handler swap them.
	 */
	private SpinningListPreference intervalTimer1Time;
	private SpinningListPreference intervalTimer2Time;
	private SpinningListPreference intervalTimer1Distance;
	private SpinningListPreference intervalTimer2Distance;
	private SpinningListPreference lowHeartRateLimit;
	private SpinningListPreference highHeartRateLimit;

	// -- Construction
	public static SportModeSettingsPreferenceFragment newInstance(final Integer sportModeId) {
		// The key must match the one read in onCreate.
		final SportModeSettingsPreferenceFragment fragment = new SportModeSettingsPreferenceFragment();
		final Bundle bundle = new Bundle();
		bundle.putInt("sport_mode_id", sportModeId);
		fragment.setArguments(bundle);
		return fragment;
	}

    @Override
    protected final void inject(final AppComponent2 applicationComponent) {
        // Fills the three @Inject fields from the application component.
        applicationComponent.inject(this);
    }

	private void loadCustomMode() {
		// Casts the host to AmbitSportModesActivity, so this fragment works only inside that
		// activity; the mode is taken from its user device settings by id.
		customMode = ((AmbitSportModesActivity) getActivity()).userDevice.Settings.getCustomMode(sportModeId);
	}

	// -- Layout
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// The super call builds the list view for the preference screen already inflated in
		// onCreate.
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		
		final PreferenceScreen preferenceScreen = getPreferenceScreen();
		// Categories are looked up again here; one removed from the screen in onCreate is no
		// longer found by this lookup.
		final PreferenceCategory category1 = (PreferenceCategory) preferenceScreen.findPreference("CATEGORY1");
		final PreferenceCategory category2 = (PreferenceCategory) preferenceScreen.findPreference("CATEGORY2");
		final PreferenceCategory heartRateLimitCategory = (PreferenceCategory) preferenceScreen
				.findPreference("SPORTMODE_HEART_RATE_LIMIT_CATEGORY");
		final PreferenceCategory intervalTimer1Category = (PreferenceCategory) preferenceScreen
				.findPreference("SPORTMODE_INTERVAL_TIMER_1_CATEGORY");
		final PreferenceCategory intervalTimer2Category = (PreferenceCategory) preferenceScreen
				.findPreference("SPORTMODE_INTERVAL_TIMER_2_CATEGORY");

		// Copies the custom mode values into every widget of the first category.
		setupCategory(category1);
		// The heart rate limit category is filled only when the watch reports support for limits.
		if (capabilityInfo != null && capabilityInfo.supportsHeartRateLimits()) {
			setupCategory(heartRateLimitCategory);
		}

		setupCategory(category2);
		// Without capability info, or without interval timer support, both timer categories leave
		// the screen; otherwise their pickers are filled.
		if (capabilityInfo == null || !capabilityInfo.supportsIntervalTimer()) {
			preferenceScreen.removePreference(intervalTimer1Category);
			preferenceScreen.removePreference(intervalTimer2Category);
		} else {
			setupCategory(intervalTimer1Category);
			setupCategory(intervalTimer2Category);
		}
		
		return view;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set before loadCustomMode, which looks the mode up by this id.
		this.sportModeId = getArguments().getInt("sport_mode_id");
		loadCustomMode();

        // Capabilities depend on the name of the current watch from the injected watch list.
        capabilityInfo = DeviceCapabilityFactory.createCapabilityInfo(watchList.getCurrentName());

		setHasOptionsMenu(true);
		// Every findPreference call below depends on this inflation having happened.
		addPreferencesFromResource(R.xml.sportmode_settings);

		PreferenceScreen screen = getPreferenceScreen();
		// Cached before any removal below, so the change handler can still reach these items after
		// they are taken off the screen.
		heartRateLimitCategory = (PreferenceCategory) screen.findPreference("SPORTMODE_HEART_RATE_LIMIT_CATEGORY");
		lowHeartRateLimit = (SpinningListPreference) screen.findPreference("SPORTMODE_LOW_HEART_RATE_LIMIT");
		highHeartRateLimit = (SpinningListPreference) screen.findPreference("SPORTMODE_HIGH_HEART_RATE_LIMIT");
		intervalTimer1Category = (PreferenceCategory) screen.findPreference("SPORTMODE_INTERVAL_TIMER_1_CATEGORY");
		intervalTimer2Category = (PreferenceCategory) screen.findPreference("SPORTMODE_INTERVAL_TIMER_2_CATEGORY");
		intervalTimer1Time = (SpinningListPreference) screen.findPreference("SPORTMODE_INTERVAL_TIMER_1_TIME");
		intervalTimer2Time = (SpinningListPreference) screen.findPreference("SPORTMODE_INTERVAL_TIMER_2_TIME");
		intervalTimer1Distance = (SpinningListPreference) screen.findPreference("SPORTMODE_INTERVAL_TIMER_1_DISTANCE");
		intervalTimer2Distance = (SpinningListPreference) screen.findPreference("SPORTMODE_INTERVAL_TIMER_2_DISTANCE");
		// Registered here and unregistered in onDestroy, covering the whole life of the fragment.
		screen.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		// With no capability info every entry stays; otherwise each unsupported sensor pod,
		// feature toggle or category is removed.
		if(capabilityInfo != null){
			PreferenceGroup preferenceCategory1 = (PreferenceGroup)findPreference("CATEGORY1");
			PreferenceGroup preferenceCategory2 = (PreferenceGroup)findPreference("CATEGORY2");

			if(!capabilityInfo.supportsBikePod()){
				preferenceCategory1.removePreference(screen.findPreference("SPORTMODE_BIKE_POD"));
			}
			if(!capabilityInfo.supportsCadencePod()){
				preferenceCategory1.removePreference(screen.findPreference("SPORTMODE_CADENCE_POD"));
			}
			if(!capabilityInfo.supportsFootPod()){
				preferenceCategory1.removePreference(screen.findPreference("SPORTMODE_FOOT_POD"));
			}
			if(!capabilityInfo.supportsPowerPod()){
				preferenceCategory1.removePreference(screen.findPreference("SPORTMODE_POWER_POD"));
			}

			// Without heart rate limit support both the on/off toggle and the whole limits
			// category go.
			if(!capabilityInfo.supportsHeartRateLimits()){
				preferenceCategory1.removePreference(screen.findPreference("SPORTMODE_HEART_RATE_LIMITS"));
				screen.removePreference((PreferenceCategory)findPreference("SPORTMODE_HEART_RATE_LIMIT_CATEGORY"));
			}

			if(!capabilityInfo.supportsBarometricAltitude()){
				preferenceCategory2.removePreference(screen.findPreference("SPORTMODE_ALTIBARO_MODE"));
			}

			if(!capabilityInfo.supportsAutoScroll()){
				preferenceCategory2.removePreference(screen.findPreference("SPORTMODE_AUTO_SCROLL"));
			}

			if(!capabilityInfo.supportsIntervalTimer()){
				preferenceCategory2.removePreference(screen.findPreference("SPORTMODE_INTERVAL_TIMERS"));
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics are logged only when the fragment is marked visible to the user.
		if (getUserVisibleHint()) {
			Analytics.logEvent("Did navigate to SportModeSettingsView");
		}

		// Reloads the mode so edits keep going into the object currently held by the activity.
		loadCustomMode();

		((BaseActivity) getActivity()).setTitleResource(R.string.title_fragment_watch_settings);

		// State changes are handled on the main thread; any change to a disconnected or not paired
		// watch closes the host activity.
		this.subscription = watchStateStore
                .observeState()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<WatchStateStore.StateChange>() {
                    @Override
                    public final void call(WatchStateStore.StateChange stateChange) {
                        WatchState state = stateChange.current;

                        // Either condition alone is enough to close the screen.
                        if (!state.isConnected() || state.pairingState == WatchState.PairingState.NOT_PAIRED) {
                            if (getActivity() != null) {
                                // getActivity will be null when activity is destroyed, can't close fragment in this case.
                                getActivity().finish();
                            }
                        }
                    }
                });
	}

	@Override
	public void onPause() {
		super.onPause();
        // Each onResume subscribes anew, so each pause must unsubscribe to stop callbacks while
        // paused.
        subscription.unsubscribe();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		final PreferenceScreen screen = getPreferenceScreen();
		// Matches the registration in onCreate.
		screen.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	// -- Callbacks
	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {

		// Keys of preferences no longer on the screen give null, and their changes are ignored
		// below.
		final Preference preference = getPreferenceScreen().findPreference(key);

		// A preference may match more than one of these checks; later checks below overwrite
		// value, so the more specific types win.
		final ListPreference listPreference = (preference instanceof ListPreference) ? (ListPreference) preference
				: null;
		final ActivityPreference activityPreference = preference instanceof ActivityPreference ? (ActivityPreference) preference
				: null;
		final AutoLapPreference autoLapPreference = preference instanceof AutoLapPreference ? (AutoLapPreference) preference
				: null;

		final AutoScrollPreference autoScrollPreference = preference instanceof AutoScrollPreference ? (AutoScrollPreference) preference
				: null;

		if (preference != null) {
			String value = "";

			if (listPreference != null) {
				value = listPreference.getValue();
			}

			if (activityPreference != null) {
				value = activityPreference.getValue();
			}

			if (autoLapPreference != null) {
				// Auto lap and auto scroll preferences supply their numeric fields as text, parsed
				// again in the switch.
				value = String.valueOf(autoLapPreference.lapDistance);
			}

			if (autoScrollPreference != null) {
				value = String.valueOf(autoScrollPreference.scrollSeconds);
			}

			final PreferenceScreen screen = getPreferenceScreen();

			// Each case parses value into the matching custom mode field; for most numeric fields,
			// text that cannot be parsed clears the field to null.
			switch (key) {
			case "SPORTMODE_ACTIVITY":
				try {
					customMode.ActivityID = Integer.valueOf(value);
				} catch (NumberFormatException e) {
					customMode.ActivityID = null;
				}
				break;
			case "SPORTMODE_RECORDING_INTERVAL":
				try {
					customMode.RecordingInterval = Integer.valueOf(value);
				} catch (NumberFormatException e) {
					customMode.RecordingInterval = null;
				}
				break;
			case "SPORTMODE_GPS_ACCURACY":
				try {
					customMode.GPSInterval = Integer.valueOf(value);
				} catch (NumberFormatException e) {
					customMode.GPSInterval = null;
				}
				break;
			case "SPORTMODE_HR_BELT":
				// Boolean.valueOf gives true only for "true", ignoring case, so any other text
				// turns the option off.
				customMode.UseHRBelt = Boolean.valueOf(value);
				break;
			case "SPORTMODE_BIKE_POD":
				customMode.UseBikePOD = Boolean.valueOf(value);
				break;
			case "SPORTMODE_CADENCE_POD":
				customMode.UseCadencePOD = Boolean.valueOf(value);
				break;
			case "SPORTMODE_FOOT_POD":
				customMode.UseFootPOD = Boolean.valueOf(value);
				break;
			case "SPORTMODE_POWER_POD":
				customMode.UsePowerPOD = Boolean.valueOf(value);
				break;
			case "SPORTMODE_HEART_RATE_LIMITS":
				customMode.UseHRLimits = Boolean.valueOf(value);

				// Shows the limits category only when limits are switched on and the watch
				// supports them; otherwise it is removed.
				if (customMode.UseHRLimits && capabilityInfo != null && capabilityInfo.supportsHeartRateLimits()) {
					screen.addPreference(heartRateLimitCategory);
				} else {
					screen.removePreference(heartRateLimitCategory);
				}
				break;
			case "SPORTMODE_LOW_HEART_RATE_LIMIT":
				try {
					// Low limit is held at 253 or less and kept below the high limit; for example
					// low 210 with high 200 moves high to 211 and updates its picker.
					customMode.HRLimitLow = Integer.valueOf(value);
					if (customMode.HRLimitLow >= 254) {
						customMode.HRLimitLow = 253;
						lowHeartRateLimit.setSelectedValue(customMode.HRLimitLow);
					}
					if (customMode.HRLimitLow >= customMode.HRLimitHigh) {
						customMode.HRLimitHigh = customMode.HRLimitLow + 1;
						highHeartRateLimit.setSelectedValue(customMode.HRLimitHigh);
					}
				} catch (NumberFormatException e) {
					customMode.HRLimitLow = null;
				}
				break;
			case "SPORTMODE_HIGH_HEART_RATE_LIMIT":
				try {
					// High limit is held at 31 or more and kept above the low limit; for example
					// high 170 with low 180 moves low to 169 and updates its picker.
					customMode.HRLimitHigh = Integer.valueOf(value);

					if (customMode.HRLimitHigh <= 30) {
						customMode.HRLimitHigh = 31;
						highHeartRateLimit.setSelectedValue(customMode.HRLimitHigh);
					}
					if (customMode.HRLimitLow >= customMode.HRLimitHigh) {
						customMode.HRLimitLow = customMode.HRLimitHigh - 1;
						lowHeartRateLimit.setSelectedValue(customMode.HRLimitLow);
					}
				} catch (NumberFormatException e) {
					customMode.HRLimitHigh = null;
				}
				break;
			case "SPORTMODE_AUTOLAP":
				// Distances from 100 to 16904 turn auto lap on with that distance; anything else,
				// such as 50, turns it off and stores 100.
				final int lapDistance = Integer.valueOf(value);
				customMode.UseAutolap = lapDistance >= 100 && lapDistance <= 16904;
				customMode.AutolapDistance = customMode.UseAutolap ? lapDistance : 100;

				break;
			case "SPORTMODE_AUTO_SCROLL":
				try {
					// Takes the seconds read from the auto scroll preference above.
					customMode.AutoScrolling = Integer.valueOf(value);
				} catch (NumberFormatException e) {
					customMode.AutoScrolling = null;
				}
				break;

			case "SPORTMODE_AUTO_PAUSE":
				// Auto pause is stored as 1 when on and 0 when off.
				customMode.AutoPause = Boolean.valueOf(value) ? 1 : 0;
				break;

			case "SPORTMODE_ALTIBARO_MODE":
				try {
					// Null text stores 0, and any exception during parsing stores 2.
					customMode.AltiBaroMode = value != null ? Integer.valueOf(value) : 0;
				} catch (Exception e) {
					customMode.AltiBaroMode = 2;
				}
				break;

			case "SPORTMODE_INTERVAL_TIMERS":
				// Turning timers on shows both categories but sets the flag only when at least one
				// timer already has a time or distance; turning off clears the flag and hides
				// both.
				if (Boolean.valueOf(value)) {
					if (null != customMode.Interval1Time || null != customMode.Interval1Distance
							|| null != customMode.Interval2Time || null != customMode.Interval2Distance) {
						customMode.UseIntervals = true;
					}
					screen.addPreference(intervalTimer1Category);
					screen.addPreference(intervalTimer2Category);
				} else {
					customMode.UseIntervals = false;
					screen.removePreference(intervalTimer1Category);
					screen.removePreference(intervalTimer2Category);
				}
				break;
			case "SPORTMODE_INTERVAL_TIMER_1_TYPE":
				// Time shows only the time picker, refills its entries, clears the distance and
				// defaults the time to 10; distance mirrors this with a default of 100.
				if ("time".equals(value)) {
					intervalTimer1Category.addPreference(intervalTimer1Time);
					intervalTimer1Category.removePreference(intervalTimer1Distance);
					setIntervalTimeEntries(intervalTimer1Time, customMode.Interval1Time);
					customMode.UseIntervals = true;
					customMode.Interval1Distance = null;
					if (customMode.Interval1Time == null) {
						customMode.Interval1Time = 10;
					}
				} else if ("distance".equals(value)) {
					intervalTimer1Category.removePreference(intervalTimer1Time);
					intervalTimer1Category.addPreference(intervalTimer1Distance);
					setIntervalDistanceEntries(intervalTimer1Distance, customMode.Interval1Distance);
					customMode.UseIntervals = true;
					customMode.Interval1Time = null;
					if (customMode.Interval1Distance == null) {
						customMode.Interval1Distance = 100;
					}
				} else {
					// Off removes both pickers and clears both values; the flag is cleared only if
					// timer 2 is also off.
					intervalTimer1Category.removePreference(intervalTimer1Distance);
					intervalTimer1Category.removePreference(intervalTimer1Time);
					customMode.Interval1Time = null;
					customMode.Interval1Distance = null;
					if (customMode.Interval2Time == null && customMode.Interval2Distance == null) {
						customMode.UseIntervals = false;
					}
				}
				break;
			case "SPORTMODE_INTERVAL_TIMER_2_TYPE":
				// Mirrors the timer 1 type handling; off clears the flag only if timer 1 is also
				// off.
				if ("time".equals(value)) {
					intervalTimer2Category.addPreference(intervalTimer2Time);
					intervalTimer2Category.removePreference(intervalTimer2Distance);
					setIntervalTimeEntries(intervalTimer2Time, customMode.Interval2Time);
					customMode.UseIntervals = true;
					customMode.Interval2Distance = null;
					if (customMode.Interval2Time == null) {
						customMode.Interval2Time = 10;
					}
				} else if ("distance".equals(value)) {
					intervalTimer2Category.removePreference(intervalTimer2Time);
					intervalTimer2Category.addPreference(intervalTimer2Distance);
					setIntervalDistanceEntries(intervalTimer2Distance, customMode.Interval2Distance);
					customMode.UseIntervals = true;
					customMode.Interval2Time = null;
					if (customMode.Interval2Distance == null) {
						customMode.Interval2Distance = 100;
					}
				} else {
					intervalTimer2Category.removePreference(intervalTimer2Distance);
					intervalTimer2Category.removePreference(intervalTimer2Time);
					customMode.Interval2Time = null;
					customMode.Interval2Distance = null;
					if (customMode.Interval1Time == null && customMode.Interval1Distance == null) {
						customMode.UseIntervals = false;
					}
				}
				break;
			case "SPORTMODE_INTERVAL_TIMER_1_TIME":
				// Picking a time clears the distance and the reverse, so each timer holds at most
				// one kind, which setupCategory relies on when it derives the type.
				customMode.Interval1Time = Integer.valueOf(value);
				customMode.Interval1Distance = null;
				break;
			case "SPORTMODE_INTERVAL_TIMER_1_DISTANCE":
				customMode.Interval1Distance = Integer.valueOf(value);
				customMode.Interval1Time = null;
				break;
			case "SPORTMODE_INTERVAL_TIMER_2_TIME":
				customMode.Interval2Time = Integer.valueOf(value);
				customMode.Interval2Distance = null;
				break;
			case "SPORTMODE_INTERVAL_TIMER_2_DISTANCE":
				customMode.Interval2Distance = Integer.valueOf(value);
				customMode.Interval2Time = null;
				break;
			case "SPORTMODE_INTERVAL_TIMER_REPETITIONS":
				// Zero means no repetitions; the picker labels it as off.
				customMode.IntervalRepetitions = Integer.valueOf(value);
				break;
			case "SPORTMODE_BACKLIGHT_MODE":
				try {
					// Unparseable text clears the backlight mode to null.
					customMode.BacklightMode = Integer.valueOf(value);
				} catch (NumberFormatException e) {
					customMode.BacklightMode = null;
				}
				break;
			}
		}
	}

	// -- UI Methods
	private void setupCategory(final PreferenceCategory category) {

		// Precondition: the category is not null; Java asserts are checked only when assertions
		// are enabled.
		assert category != null;

		// Visits direct children only; the count is read once before the loop.
		for (int i = 0, l = category.getPreferenceCount(); i < l; ++i) {

			final Preference preference = category.getPreference(i);
			final String key = preference.getKey();

			// Only these widget types are filled; any other preference is left as inflated.
			if (preference instanceof ListPreference || preference instanceof ActivityPreference
					|| preference instanceof AutoLapPreference || preference instanceof AutoScrollPreference
					|| preference instanceof SpinningListPreference) {

				switch (key) {
				case "SPORTMODE_ACTIVITY":
					((ActivityPreference) preference).setSelectedValue(customMode.ActivityID);
					break;
				case "SPORTMODE_RECORDING_INTERVAL":
					((SpinningListPreference) preference).setSelectedValue(customMode.RecordingInterval);
					break;
				case "SPORTMODE_GPS_ACCURACY":

					final SpinningListPreference preference2 = (SpinningListPreference) preference;
					final CharSequence[] entries2 = preference2.getEntries();
					// With exactly four entries and known capabilities, the first three labels are
					// used as format strings and filled with the watch's GPS hour counts; the
					// fourth is left alone.
					if (entries2.length == 4 && capabilityInfo != null) {
						entries2[0] = String.format(entries2[0].toString(),
								Integer.toString(capabilityInfo.gpsHoursBest()));
						entries2[1] = String.format(entries2[1].toString(),
								Integer.toString(capabilityInfo.gpsHoursGood()));
						entries2[2] = String.format(entries2[2].toString(),
								Integer.toString(capabilityInfo.gpsHoursOK()));
					}
					preference2.setEntries(entries2);

					preference2.setSelectedValue(customMode.GPSInterval);
					break;
				case "SPORTMODE_HR_BELT":
					((SpinningListPreference) preference).setSelectedValue(customMode.UseHRBelt);
					break;
				case "SPORTMODE_BIKE_POD":
					((SpinningListPreference) preference).setSelectedValue(customMode.UseBikePOD);
					break;
				case "SPORTMODE_CADENCE_POD":
					((SpinningListPreference) preference).setSelectedValue(customMode.UseCadencePOD);
					break;
				case "SPORTMODE_FOOT_POD":
					((SpinningListPreference) preference).setSelectedValue(customMode.UseFootPOD);
					break;
				case "SPORTMODE_POWER_POD":
					((SpinningListPreference) preference).setSelectedValue(customMode.UsePowerPOD);
					break;
				case "SPORTMODE_LOW_HEART_RATE_LIMIT":
					// A missing low limit defaults to 125, written into the model as well as
					// shown.
					if (customMode.HRLimitLow == null) {
						customMode.HRLimitLow = 125;
					}
					setHeartRateEntries((SpinningListPreference) preference, customMode.HRLimitLow);
					break;
				case "SPORTMODE_HIGH_HEART_RATE_LIMIT":
					// A missing high limit defaults to 165 in the model and the picker.
					if (customMode.HRLimitHigh == null) {
						customMode.HRLimitHigh = 165;
					}
					setHeartRateEntries((SpinningListPreference) preference, customMode.HRLimitHigh);
					break;
				case "SPORTMODE_HEART_RATE_LIMITS":
					((SpinningListPreference) preference).setSelectedValue(customMode.UseHRLimits);
					// Limits switched off hide the whole limits category.
					if (!customMode.UseHRLimits) {
						final PreferenceScreen screen = getPreferenceScreen();
						screen.removePreference(heartRateLimitCategory);
					}
					break;
				case "SPORTMODE_AUTOLAP":
					final Boolean useAutolap = customMode.UseAutolap;
                    final Integer autoLapDistance = customMode.AutolapDistance;

					final AutoLapPreference autoLapPrefence = (AutoLapPreference) preference;
					// Missing values show as disabled with distance 0.
					autoLapPrefence.lapEnabled = useAutolap != null ? useAutolap : false;
					autoLapPrefence.lapDistance = autoLapDistance != null ? autoLapDistance : 0;
					autoLapPrefence.updateSummary();

					break;

				case "SPORTMODE_AUTO_PAUSE":
					final boolean autoPause = customMode.AutoPause != null && customMode.AutoPause != 0;
					((SpinningListPreference) preference).setSelectedValue(autoPause);
					break;

				case "SPORTMODE_ALTIBARO_MODE":
					final SpinningListPreference prefs = (SpinningListPreference) preference;
					// Altibaro mode comes from the preference's own stored value, not from the
					// custom mode; a missing value selects 0.
					Object prefValue = prefs.getValue();
					if (null == prefValue) {
						prefValue = Integer.valueOf(0);
					}
					prefs.setSelectedValue(prefValue);
					break;

				case "SPORTMODE_INTERVAL_TIMERS":
					// A null flag counts as off and hides both timer categories.
					final boolean useIntervalTimers = customMode.UseIntervals != null && customMode.UseIntervals;
					((SpinningListPreference) preference).setSelectedValue(useIntervalTimers);
					final PreferenceScreen screen = getPreferenceScreen();
					if (customMode.UseIntervals == null || !customMode.UseIntervals) {
						screen.removePreference(intervalTimer1Category);
						screen.removePreference(intervalTimer2Category);
					}
					// Each picker whose value is null is removed, so at most the configured kind
					// stays in each timer category.
					if (customMode.Interval1Time == null) {
						intervalTimer1Category.removePreference(intervalTimer1Time);
					}
					if (customMode.Interval1Distance == null) {
						intervalTimer1Category.removePreference(intervalTimer1Distance);
					}
					if (customMode.Interval2Time == null) {
						intervalTimer2Category.removePreference(intervalTimer2Time);
					}
					if (customMode.Interval2Distance == null) {
						intervalTimer2Category.removePreference(intervalTimer2Distance);
					}
					break;
				case "SPORTMODE_INTERVAL_TIMER_1_TYPE":
					// Distance wins when both values are set; neither set gives "off".
					String type = "off";
					if (customMode.Interval1Time != null) {
						type = "time";
					}
					if (customMode.Interval1Distance != null) {
						type = "distance";
					}
					((SpinningListPreference) preference).setSelectedValue(type);
					break;
				case "SPORTMODE_INTERVAL_TIMER_2_TYPE":
					// Reuses the type variable declared in the timer 1 case, since switch cases
					// share one scope.
					type = "off";
					if (customMode.Interval2Time != null) {
						type = "time";
					}
					if (customMode.Interval2Distance != null) {
						type = "distance";
					}
					((SpinningListPreference) preference).setSelectedValue(type);
					break;
				case "SPORTMODE_INTERVAL_TIMER_1_TIME":
					setIntervalTimeEntries(intervalTimer1Time, customMode.Interval1Time);
					break;
				case "SPORTMODE_INTERVAL_TIMER_2_TIME":
					setIntervalTimeEntries(intervalTimer2Time, customMode.Interval2Time);
					break;
				case "SPORTMODE_INTERVAL_TIMER_1_DISTANCE":
					setIntervalDistanceEntries(intervalTimer1Distance, customMode.Interval1Distance);
					break;
				case "SPORTMODE_INTERVAL_TIMER_2_DISTANCE":
					setIntervalDistanceEntries(intervalTimer2Distance, customMode.Interval2Distance);
					break;
				case "SPORTMODE_INTERVAL_TIMER_REPETITIONS":
					// Builds 100 choices with values 0 to 99; 0 is labelled with the off string,
					// the rest with their own number.
					final String values[] = new String[100];
					final String labels[] = new String[100];
					for (int x = 0; x < 100; x++) {
						values[x] = Integer.toString(x);
						labels[x] = x == 0 ? getText(R.string.sportmode_settings_interval_timer_value_off).toString()
								: Integer.toString(x);
					}
					// A missing repetition count selects 0.
					Integer value = customMode.IntervalRepetitions == null ? 0 : customMode.IntervalRepetitions;
					SpinningListPreference prefrerence = (SpinningListPreference) preference;
					prefrerence.setEntries(labels);
					prefrerence.setEntryValues(values);
					prefrerence.setSelectedValue(value);
					break;
				case "SPORTMODE_BACKLIGHT_MODE":
					Integer backlightMode = customMode.BacklightMode;
					((SpinningListPreference) preference).setSelectedValue(backlightMode);
					break;
				}
			}
		}
	}

	private void setHeartRateEntries(final SpinningListPreference heartLimit, final Integer value) {
		// Builds 225 choices from 30 to 254 beats per minute; i = 0 gives "30" and i = 224 gives
		// "254", each label followed by the unit symbol.
		final String[] entryValues = new String[225];
		final String[] entries = new String[225];
		for (int i = 0; i < 225; i++) {
			entryValues[i] = Integer.toString(30 + i);
			entries[i] = Integer.toString(30 + i) + " " + getText(R.string.unit_symbol_beats_per_minute);
		}
		heartLimit.setEntries(entries);
		heartLimit.setEntryValues(entryValues);
		// The value must match one of the entry values built above to be selected.
		heartLimit.setSelectedValue(value);
	}

	private void setIntervalTimeEntries(final SpinningListPreference timePreference, Integer value) {
		// Builds 360 choices in steps of 10 seconds; i = 0 gives 10 and i = 359 gives 3600.
		String[] entryValues = new String[360];
		String[] entries = new String[360];
		for (int i = 0; i <= 359; i++) {
			int seconds = (i + 1) * 10;
			entryValues[i] = Integer.toString(seconds);
			// The Period is given in milliseconds, so 60 seconds becomes 60000.
			final FormattedValue formatted = formatter.format(MetricTypes.MetricType.TIME,
                    5,
                    new Period(seconds * 1000));
			entries[i] = formatted.getValue() + " " + formatted.getUnit();
		}
		timePreference.setEntries(entries);
		timePreference.setEntryValues(entryValues);
		// A missing value selects 10 seconds.
		timePreference.setSelectedValue(value == null ? 10 : value);
	}

	private void setIntervalDistanceEntries(final SpinningListPreference distancePreference, Integer value) {
		// Builds 160 choices in steps of 100; i = 0 gives 100 and i = 159 gives 16000.
		String[] entryValues = new String[160];
		String[] entries = new String[160];
		for (int i = 0; i < 160; i++) {
			int distance = (i + 1) * 100;
			entryValues[i] = Integer.toString(distance);
			FormattedValue formatted = formatter.format(MetricTypes.MetricType.DISTANCE,
                    4,
                    distance);
			entries[i] = formatted.getValue() + " " + formatted.getUnit();
		}
		distancePreference.setEntries(entries);
		distancePreference.setEntryValues(entryValues);
		// A missing value selects 100.
		distancePreference.setSelectedValue(value == null ? 100 : value);
	}

}
