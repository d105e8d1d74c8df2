/*
 * Reads and writes single trainer watch settings through the SDS manager, addressing each setting
 * by a URI built from the current watch serial and the setting's path. loadSettingValue sends a
 * GET and unwraps the content of the parsed SdsSettingValue. saveSettingValue wraps the value as
 * an integer in a one-key JSON object named after the setting and sends a PUT. Errors emitted by
 * either request chain are turned into a plain result, null for loads and false for saves.
 */
package com.selrozo.movescount.model;

import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.sdsmanager.SdsManager;
import com.selrozo.movescount.manager.sdsmanager.model.SdsCallback;
import com.selrozo.movescount.manager.sdsmanager.model.SdsEvent;
import com.selrozo.movescount.manager.sdsmanager.model.SdsSettingValue;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Func1;
import rx.internal.util.ScalarSynchronousSingle;
import rx.Single;

public class TrainerDeviceSettings {

    private static final String URI_WATCH_SETTINGS = "selrozo://%s/Settings/%s";
    private static final String TAG = "TrainerDeviceSettings";

    private final SdsManager sdsManager;
    private final WatchList knownDevices;

    public TrainerDeviceSettings(SdsManager sdsManager, WatchList knownDevices) {
        this.sdsManager = sdsManager;
        this.knownDevices = knownDevices;
    }

    /**
     * Emits the setting's content string, or null when the body parses to null or the request
     * fails.
     */
    public Single<String> loadSettingValue(TrainerDeviceSettingType setting) {
        final String uri = getSettingUri(setting);
        return sdsManager.callSdsEnsureSuccess(SdsEvent.Method.GET, uri)
                .map(new Func1<SdsCallback, String>() {
                    @Override
                    public String call(SdsCallback sdsCallback) {
                        SdsSettingValue value = sdsManager.parseData(sdsCallback.getBody(), SdsSettingValue.class);
                        // parseData returning null yields null rather than an exception.
                        return value != null ? value.getContent() : null;
                    }
                })
                .onErrorReturn(new Func1<Throwable, String>() {
                    @Override
                    public String call(Throwable t) {
                        new StringBuilder("Failed to load setting value from SDS. Uri = ").append(uri).append(", error = ")
                                .append(t.toString());
                        // Every failure maps to null, so callers cannot tell a failed load from an
                        // absent value.
                        return null;
                    }
                });
    }

    /**
     * The value must be a decimal integer string. For example, TrainerSettingBacklightBrightness
     * with "80" sends the body {"Percent":80} to .../Settings/General/BacklightBrightness.
     */
    public Single<Boolean> saveSettingValue(TrainerDeviceSettingType setting, final String value) {
        final String uri = getSettingUri(setting);

        JSONObject settings = new JSONObject();
        try {
            settings.put(setting.getName(), parseValue(value));
        } catch (JSONException | NumberFormatException e) {
            new StringBuilder("Failed to convert setting value to JSON: value = ").append(value).append(", error = ")
                    .append(e.toString());
            // A value that cannot be converted returns an already-completed false, and no request
            // is sent.
            return ScalarSynchronousSingle.create(false);
        }

        return sdsManager.callSdsEnsureSuccess(SdsEvent.Method.PUT, uri, settings.toString())
                .map(new Func1<SdsCallback, Boolean>() {
                    @Override
                    public Boolean call(SdsCallback sdsCallback) {
                        // Any successful response counts as saved; the response body is ignored.
                        return true;
                    }
                })
                .onErrorReturn(new Func1<Throwable, Boolean>() {
                    @Override
                    public Boolean call(Throwable t) {
                        new StringBuilder("Failed to save setting value to SDS. Uri = ").append(uri).append(", error = ")
                                .append(t.toString());
                        return false;
                    }
                });
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, empty or non-numeric text, and the
     * caller catches it.
     */
    private Object parseValue(String value) {
        return Integer.parseInt(value);
    }

    private String getSettingUri(TrainerDeviceSettingType s) {
        // The serial is read on each call, so the URI follows whichever watch is current at that
        // moment.
        return String.format(URI_WATCH_SETTINGS, knownDevices.getCurrentSerialInternal(), s.getPath());
    }

    /**
     * Each constant pairs a path, which becomes the URI suffix, with a name, which becomes the
     * JSON key for writes.
     */
    public enum TrainerDeviceSettingType {
        TrainerSettingLanguage("General/Language", "Value"),
        TrainerSettingBacklightMode("General/BacklightMode", "Mode"),
        TrainerSettingBacklightBrightness("General/BacklightBrightness", "Percent"),
        TrainerSettingVibration("General/VibrationMode", "Mode"),
        TrainerSettingGpsPositionFormat("General/GPSPositionFormat", "Format"),
        TrainerSettingUnitMode("Unit/UnitsMode", "Unit"),
        TrainerSettingDateFormat("User/Time/DateFormat", "DateFormat"),
        TrainerSettingTimeFormat("User/Time/TimeFormat", "TimeFormat"),
        TrainerSettingHrUnit("Unit/HRUnit", "Unit");

        private final String path;
        private final String name;

        private TrainerDeviceSettingType(String path, String name) {
            this.path = path;
            this.name = name;
        }

        public final String getPath() {
            return path;
        }

        public final String getName() {
            return name;
        }
    }

}
