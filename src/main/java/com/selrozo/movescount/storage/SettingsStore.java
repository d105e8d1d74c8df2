/*
 * Wraps one SharedPreferences with typed getters and setters for app settings: heart-rate belt
 * details, map service, session id, log index and sync markers. Some keys are exposed as
 * preference objects built in the constructor, and others are read and written directly by key.
 * Each setter writes through apply.
 */
package com.selrozo.movescount.storage;

import android.content.SharedPreferences;

import com.selrozo.movescount.maps.MapType;
import com.selrozo.movescount.storage.preferences.BooleanPreference;
import com.selrozo.movescount.storage.preferences.DateTimePreference;
import com.selrozo.movescount.storage.preferences.LongPreference;
import com.selrozo.movescount.storage.preferences.StringPreference;

import java.util.Locale;
import java.util.UUID;

public final class SettingsStore {
	public static enum HeartRateBeltMode {

		None(0), Smart(1), LimitedSmart(2), Direct(3);

		/**
		 * A stored value that matches no mode, including a missing key, falls back to None.
		 */
		public static HeartRateBeltMode fromValue(int value) {
			for (HeartRateBeltMode mode : HeartRateBeltMode.values())
				if (mode.value == value)
					return mode;
			return None;
		}

		public int value;

		private HeartRateBeltMode(int value) {
			this.value = value;
		}
	}
	public final SharedPreferences prefs;

	public StringPreference knownWatches;
	public LongPreference settingsSyncTime;
	public StringPreference selectedHeatmapsId;

	public DateTimePreference moveHeadersStartTime;
	public BooleanPreference firstTimeSyncDone;
	public DateTimePreference moveHeadersTimestamp;

	public SettingsStore(SharedPreferences prefs) {
		this.prefs = prefs;
		// Start time keeps only the date, while the timestamp pattern has no separators in the
		// time part, e.g. 2020-01-31T154500.
		moveHeadersStartTime = new DateTimePreference("MOVEHEADERS_STARTTIME", "yyyy-MM-dd", this.prefs);
		firstTimeSyncDone = new BooleanPreference("FIRST_TIME_SYNC_DONE", false, prefs);
		moveHeadersTimestamp = new DateTimePreference("MOVEHEADERS_TIMESTAMP", "yyyy-MM-dd'T'HHmmss", this.prefs);
		knownWatches = new StringPreference("KNOWNWATCHES", "", prefs);
		settingsSyncTime = new LongPreference("SETTINGS_SYNCTIME", 0L, prefs);
		selectedHeatmapsId = new StringPreference("SELECTED_HEATMAPS_ID", "", prefs);
		// Every construction resets the persistent connection to empty, so a stored watch model
		// name never survives a new SettingsStore.
		setPersistentConnection("");
	}

	public final HeartRateBeltMode getHrBeltMode() {
		return HeartRateBeltMode.fromValue(prefs.getInt("HRBELTMODE", HeartRateBeltMode.None.value));
	}

	public final void setHrBeltMode(HeartRateBeltMode mode) {
		prefs.edit().putInt("HRBELTMODE", mode.value).apply();
	}

	public final String getHrBeltName() {
		return prefs.getString("HRBELTNAME", "");
	}

	public final void setHrBeltName(String name) {
		prefs.edit().putString("HRBELTNAME", name).apply();
	}

	public final String getHrBeltAddress() {
		return prefs.getString("HRBELTADDRESS", "");
	}

	public final void setHrBeltAddress(String address) {
		prefs.edit().putString("HRBELTADDRESS", address).apply();
	}

	public final String getHrBeltSerialInternal() {
		return prefs.getString("HRBELTSERIALINTERNAL", "");
	}

	public final void setHrBeltSerialInternal(String serialInternal) {
		prefs.edit().putString("HRBELTSERIALINTERNAL", serialInternal).apply();
	}

	public final String getHrBeltSerialVisible() {
		return prefs.getString("HRBELTSERIALVISIBLE", "");
	}

	public final void setHrBeltSerialVisible(String serialVisible) {
		prefs.edit().putString("HRBELTSERIALVISIBLE", serialVisible).apply();
	}

	public final String getHrBeltFwVersion() {
		return prefs.getString("HRBELTFWVERSION", "");
	}

	public final void setHrBeltFwVersion(String fwVersion) {
		prefs.edit().putString("HRBELTFWVERSION", fwVersion).apply();
	}

	public final String getHrBeltBatteryLevel() {
		return prefs.getString("HRBELTBATTERYLEVEL", "");
	}

	public final void setHrBeltBatteryLevel(String batteryLevel) {
		prefs.edit().putString("HRBELTBATTERYLEVEL", batteryLevel).apply();
	}

	public final String getPersistentConnection() {
		return prefs.getString("PERSISTENTCONNECTION", "");
	}

	public final void setPersistentConnection(String watchModelName) {
		prefs.edit().putString("PERSISTENTCONNECTION", watchModelName).apply();
	}

	public final String getAppVersion() {
		return prefs.getString("APP_VERSION", "0.0.0");
	}

	/**
	 * "0" marks a missing session: the first call generates a 32-character uppercase hex UUID
	 * without dashes, saves it, and later calls return the same value.
	 */
	public final String getAppSession() {
		String session = prefs.getString("APP_SESSION", "0");
		if (session.equals("0")) {
			session = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
			prefs.edit().putString("APP_SESSION", session).apply();
		}
		return session;
	}

	public final void setMapService(MapType mapService) {
		prefs.edit().putString("MAPSERVICE", mapService.toString()).apply();

	}

	/**
	 * The default depends on the device language, AMAPS when it displays as Chinese and MAPBOX
	 * otherwise. That default is returned when no value is stored.
	 */
	public final MapType getMapService() {
		MapType mapType;
		MapType def;
		if (Locale.getDefault().getDisplayLanguage().equals(Locale.CHINESE.getDisplayLanguage())) {
			def = MapType.AMAPS;
		} else {
			def = MapType.MAPBOX;
		}
		String pref = prefs.getString("MAPSERVICE", def.toString());
		try {
			mapType = MapType.valueOf(pref);
		} catch (IllegalArgumentException e) {
			mapType = def;
			setMapService(mapType);
		}

		return mapType;
	}

	public final void setLogIndex(int index) {
		prefs.edit().putInt("LOG_INDEX", index).apply();
	}

	public final int getLogIndex() {
		return prefs.getInt("LOG_INDEX", 0);
	}

	public final boolean getNotificationSettingsFlag() {
		return prefs.getBoolean("NOTIFICATION_SETTINGS_FLAG", false);
	}

	/**
	 * Can only set the flag to true; nothing in this class clears it.
	 */
	public final void setNotificationSettingsFlag() {
		prefs.edit().putBoolean("NOTIFICATION_SETTINGS_FLAG", true).apply();
	}
}
