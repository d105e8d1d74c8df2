/*
 * Reads and writes watch settings through SdsManager calls addressed by the current device serial
 * from WatchList and each setting's path. A load maps a GET reply to the setting's content, and a
 * save sends a one-key JSON body with PUT; both turn any error into a null or false result rather
 * than an error signal. Each save raises a shared changed flag, which
 * forceFullSyncIfSettingsChanged later reads to send one full-sync request and then clear.
 */
package com.selrozo.movescount.model;

import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.sdsmanager.SdsManager;
import com.selrozo.movescount.manager.sdsmanager.model.SdsCallback;
import com.selrozo.movescount.manager.sdsmanager.model.SdsEvent;
import com.selrozo.movescount.manager.sdsmanager.model.SdsSettingValue;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;
import rx.functions.Actions;
import rx.functions.Func1;
import rx.internal.util.ScalarSynchronousSingle;
import rx.Single;

public class NGDeviceSettings {

    private static final String TAG = "NGDeviceSettings";

    private static final String URI_WATCH_SETTINGS = "selrozo://%s/Settings/%s";

    private static final String URI_FULL_SYNC = "selrozo://%s/Settings/StartFullSync";

    private final SdsManager mSdsManager;

    private final WatchList mKnownDevices;
    /**
     * Raised by every saveSettingValue call, even one that fails, and cleared by
     * forceFullSyncIfSettingsChanged or by setSettingsChanged(false).
     */
    private       boolean   settingsChanged;

    public NGDeviceSettings(final SdsManager sdsManager, final WatchList knownDevices) {
        this.mSdsManager = sdsManager;
        this.mKnownDevices = knownDevices;
    }

    /**
     * The serial is read when the URI is built, at the time of this call, so the load targets
     * whichever device is current then. The Single emits null on any error or when parseData
     * returns null, and the setting's content otherwise, so callers cannot tell those cases apart.
     */
    public Single<String> loadSettingValue(final NGDeviceSettingType settingType) {
        final String uri = this.getSettingUri(settingType);
        return this.mSdsManager
                .callSdsEnsureSuccess(SdsEvent.Method.GET, uri)
                .map(new Func1<SdsCallback, String>() {
                    @Override
                    public String call(final SdsCallback sdsCallback) {
                        final SdsSettingValue setting = NGDeviceSettings.this.mSdsManager.parseData(
                                sdsCallback.getBody(), SdsSettingValue.class);
                        return setting != null ? setting.getContent() : null;
                    }
                })
                .onErrorReturn(new Func1<Throwable, String>() {
                    @Override
                    public String call(final Throwable e) {
                        new StringBuilder("Failed to load setting value from SDS. Uri = ").append(uri)
                                .append(", error = ").append(e.toString());
                        return null;
                    }
                });
    }

    public Single<Boolean> saveSettingValue(final NGDeviceSettingType settingType,
                                               final String value) {
        final String uri = this.getSettingUri(settingType);

        // The flag is raised before the value is converted or sent, so a failed save still
        // triggers the next full sync.
        this.settingsChanged = true;

        final JSONObject json = new JSONObject();
        try {
            // Uses the setting's name as the key: NGSettingBacklightBrightness with "80" gives
            // {"Percent":80}, and NGSettingCompassDeclination with "0.5" gives {"Radians":0.5}.
            json.put(settingType.getName(), this.parseValue(settingType, value));
        } catch (JSONException | NumberFormatException e) {
            new StringBuilder("Failed to convert setting value to JSON: value = ").append(value)
                    .append(", error = ").append(e.toString());
            // A value that does not parse returns false without contacting the device.
            return ScalarSynchronousSingle.create(false);
        }

        final String parsedValue = json.toString();
        return this.mSdsManager
                .callSdsEnsureSuccess(SdsEvent.Method.PUT, uri, parsedValue)
                .map(new Func1<SdsCallback, Boolean>() {
                    // Any successful callback counts as saved; the reply body is not read.
                    @Override
                    public Boolean call(final SdsCallback sdsCallback) {
                        return true;
                    }
                })
                .onErrorReturn(new Func1<Throwable, Boolean>() {
                    @Override
                    public Boolean call(final Throwable e) {
                        new StringBuilder("Failed to save setting value to SDS. Uri = ").append(uri)
                                .append(", error = ").append(e.toString());
                        return false;
                    }
                });
    }

    public void setSettingsChanged(final boolean enabled) {
        this.settingsChanged = enabled;
    }

    /**
     * The full-sync PUT with an empty JSON object is started and not awaited. The flag is cleared
     * right after subscribing, so a failed sync is not retried on the next call.
     */
    public void forceFullSyncIfSettingsChanged() {
        if (this.settingsChanged) {
            final String uri = String.format(URI_FULL_SYNC,
                    this.mKnownDevices.getCurrentSerialInternal());
            this.mSdsManager
                    .callSdsEnsureSuccess(SdsEvent.Method.PUT, uri, "{}")
                    .subscribe(Actions.empty(), new Action1<Throwable>() {
                        @Override
                        public void call(final Throwable throwable) {
                            new StringBuilder("Full sync failed: ").append(throwable.toString());
                        }
                    });
            this.settingsChanged = false;
        }
    }

    private String getSettingUri(final NGDeviceSettingType settingType) {
        return String.format(URI_WATCH_SETTINGS, this.mKnownDevices.getCurrentSerialInternal(),
                settingType.getPath());
    }

    /**
     * Only compass declination is sent as a Float; every other type is parsed as an Integer, so
     * "1.5" for those throws NumberFormatException.
     */
    private Object parseValue(final NGDeviceSettingType settingType, final String value) {
        Object parsed;
        switch (settingType) {
            case NGSettingCompassDeclination:
                parsed = Float.parseFloat(value);
                break;

            default:
                parsed = Integer.parseInt(value);
                break;
        }
        return parsed;
    }

    /**
     * Each constant pairs the URI suffix under Settings with the JSON key used in the save body.
     */
    public enum NGDeviceSettingType {
        NGSettingLanguage("General/Language", "Value"),
        NGSettingBacklightMode("General/BacklightMode", "Mode"),
        NGSettingBacklightBrightness("General/BacklightBrightness", "Percent"),
        NGSettingVibration("General/VibrationMode", "Mode"),
        NGSettingGpsPositionFormat("General/GPSPositionFormat", "Format"),
        NGSettingCompassDeclination("General/CompassDeclination", "Radians"),
        NGSettingUnitMode("Unit/UnitsMode", "Unit"),
        NGSettingDateFormat("User/Time/DateFormat", "DateFormat"),
        NGSettingTimeFormat("User/Time/TimeFormat", "TimeFormat"),
        NGSettingHrUnit("Unit/HRUnit", "Unit"),
        NGSettingCompassUnit("Unit/CompassUnit", "Unit");

        private final String path;
        private final String name;

        NGDeviceSettingType(final String path, final String name) {
            this.path = path;
            this.name = name;
        }

        public final String getPath() {
            return this.path;
        }

        public final String getName() {
            return this.name;
        }
    }
}
