/*
 * Reacts to a successful screenshot upload. It logs a funnel "m" event with the uploaded
 * attachment's URL and the issue id, records which message the upload referred to, and fetches
 * issues again. The two steps sit in separate try blocks, so a response without an attachment URL
 * still reaches the fetch.
 */
package com.helpshift.support.handlers;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.helpshift.support.FunnelEvents;
import com.helpshift.support.SupportClient;
import com.helpshift.support.UserSessions;
import com.helpshift.support.storage.MessageStorage;
import com.helpshift.util.LogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class ScreenshotUploadSuccessHandler extends Handler {
    private SupportClient store;

    private UserSessions.Session userSession;

    private String issueId;

    private String description;

    private ResultProvider listener;

    ScreenshotUploadSuccessHandler(SupportClient me, String id, String msg, ResultProvider fu) {
        store = me;
        userSession = UserSessions.getCurrent();
        issueId = id;
        description = msg;
        listener = fu;
    }

    @Override
    public final void handleMessage(Message res) {
        HashMap message = (HashMap) res.obj;
        JSONObject datas = (JSONObject) message.get("response");

        try {
            JSONObject eventData = new JSONObject();
            eventData.put("type", "url");
            // Only the first attachment's url under meta.attachments is used.
            eventData.put("body", datas.getJSONObject("meta").getJSONArray("attachments").getJSONObject(0).getString("url"));
            eventData.put("id", issueId);
            FunnelEvents.add("m", eventData);
        } catch (JSONException e) {
            LogUtil.log(2, "ScreenshotUploadSuccessHandler, error adding event", e, null);
        }

        try {
            // A missing "refers" throws here and skips fetchIssues too; an empty value only skips
            // setReferredMessage.
            String identifier = datas.getJSONObject("meta").getString("refers");
            if(!TextUtils.isEmpty(identifier))
                MessageStorage.setReferredMessage(identifier);

            // Both arguments are fresh ProfileUpdateHandler instances from the provider.
            store.fetchIssues(listener.createProfileHandler(), listener.createProfileHandler());
        } catch (JSONException e) {
            LogUtil.log(2, "ScreenshotUploadSuccessHandler, error handling message.", e, null);
        }
    }

    interface ResultProvider {
        ProfileUpdateHandler createProfileHandler();
    }
}
