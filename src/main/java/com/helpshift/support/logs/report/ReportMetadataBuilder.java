/*
 * Turns a list of log entries and device facts into a map of string fields for a log report. Each
 * log becomes a JSON object with short keys, and each metadata value becomes its own one-key
 * object in an array. Both arrays are serialized to strings in the returned map, next to a random
 * report id, the SDK version and a creation time. An entry whose serialization fails is dropped on
 * its own without aborting the report.
 */
package com.helpshift.support.logs.report;

import android.os.Build;
import android.text.TextUtils;

import com.helpshift.deviceinfo.DeviceInfoProvider;
import com.helpshift.deviceinfo.DeviceInfoRegistry;
import com.helpshift.logging.model.LogEntry;
import com.helpshift.support.SupportStorage;
import com.helpshift.util.DateUtil;
import com.helpshift.util.TimeUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the report metadata from logs.
 */
public final class ReportMetadataBuilder {

    /**
     * logs must be non-null; an empty list yields "[]" for the logs field.
     */
    public static HashMap buildReportMetadata(SupportStorage sessionData, List<LogEntry> logs, String profileId, String domain, String sdkVersion){
        JSONArray logArray = new JSONArray();

        for(LogEntry log: logs){
            try {
                JSONObject jsonLog = new JSONObject();

                jsonLog.put("dt", log.timestamp);
                jsonLog.put("l", log.level);
                jsonLog.put("ct", log.category);
                jsonLog.put("msg", log.message);
                jsonLog.put("st", log.stackTrace);

                logArray.put(jsonLog);
            } catch (JSONException e) {
                // NOOP
            }
        }

        // Metadata is a list of single-key objects, e.g. [{"domain":"d"},{"dm":"m"},{"os":"o"}],
        // not one combined object.
        final JSONArray mdArray = new JSONArray();

        try {
            final JSONObject mdObject = new JSONObject();
            mdObject.put("domain", domain);
            mdArray.put(mdObject);
        } catch (JSONException e) {
            // NOOP
        }

        try {
            final JSONObject mdObject = new JSONObject();
            mdObject.put("dm", Build.MODEL);
            mdArray.put(mdObject);
        } catch (JSONException e) {
            // NOOP
        }

        try {
            // profId, did and uid are left out when null or empty, so the array holds between
            // three and six objects.
            if(!TextUtils.isEmpty(profileId)){
                final JSONObject mdObject = new JSONObject();
                mdObject.put("profId", profileId);
                mdArray.put(mdObject);
            }
        } catch (JSONException e) {
            // NOOP
        }

        try {
            DeviceInfoProvider deviceInfo = DeviceInfoRegistry.provider;
            // Without a registered provider, both the device id and the user id are skipped.
            if(deviceInfo != null){
                String deviceId = deviceInfo.getDeviceId();
                String userId = deviceInfo.getUserId();

                if(!TextUtils.isEmpty(deviceId)){
                    final JSONObject mdObject = new JSONObject();
                    mdObject.put("did", deviceId);
                    mdArray.put(mdObject);
                }

                if(!TextUtils.isEmpty(userId)){
                    final JSONObject mdObject = new JSONObject();
                    mdObject.put("uid", userId);
                    mdArray.put(mdObject);
                }
            }
        } catch (JSONException e) {
            // NOOP
        }

        try {
            final JSONObject mdObject = new JSONObject();
            mdObject.put("os", Build.VERSION.RELEASE);
            mdArray.put(mdObject);
        } catch (JSONException e) {
            // NOOP
        }

        HashMap data = new HashMap();
        data.put("id", UUID.randomUUID().toString());
        data.put("v", sdkVersion);
        // The creation time is the current time adjusted with the server time delta held in
        // sessionData, formatted by DateUtil.dateFormat.
        data.put("ctime", DateUtil.dateFormat.format(new Date(TimeUtil.getAdjustedTime(sessionData.getServerTimeDelta()))));
        data.put("src", "sdk.android.4.9.1");
        // Both arrays go in as JSON text, so every value in the returned map is a string.
        data.put("md", mdArray.toString());
        data.put("logs", logArray.toString());

        return data;
    }
}
