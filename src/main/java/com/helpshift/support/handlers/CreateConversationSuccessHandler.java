/*
 * Handles the server's reply to a conversation-creation request. It takes the created conversation
 * from the message's "response" JSON, stores it with its creation time, and records the entered
 * name and email either in plain storage or on the logged-in profile. It then clears drafts and
 * sends the ConversationListener an empty message and a funnel event. Next it either starts a
 * screenshot upload for the new conversation, when initial text was given, or ends the reporting
 * flow. A data sync is requested last, and the screenshot's success or failure is reported by
 * handlers the listener supplies.
 */
package com.helpshift.support.handlers;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.helpshift.support.FunnelEvents;
import com.helpshift.support.ProfileManager;
import com.helpshift.support.SupportClient;
import com.helpshift.support.SupportStorage;
import com.helpshift.support.UserSessions;
import com.helpshift.support.builders.IssueMessageBuilder;
import com.helpshift.support.entities.IssueMessage;
import com.helpshift.support.model.Profile;
import com.helpshift.support.storage.KeyValueStorage;
import com.helpshift.util.LogUtil;

import java.util.HashMap;

public final class CreateConversationSuccessHandler extends Handler {
    private SupportClient store;

    private SupportStorage dataStore;

    private UserSessions.Session userSession;

    private String username;

    private String email;

    private String message;

    private ConversationListener listener;

    /**
     * The parameters map as name to username, profile to email and me to message; dataStore is
     * store.storage read once here, and the session is captured at construction rather than when
     * the reply arrives.
     */
    CreateConversationSuccessHandler(SupportClient store, String name, String profile, String me, ConversationListener li) {
        this.store = store;
        this.dataStore = store.storage;
        this.userSession = UserSessions.getCurrent();
        this.username = name;
        this.email = profile;
        this.message = me;
        this.listener = li;
    }

    @Override
    public final void handleMessage(Message convRes) {
        try {
            org.json.JSONObject convObj;
            // obj must be a HashMap holding the parsed reply under "response"; another type throws
            // ClassCastException, which the JSONException catch below does not handle.
            HashMap message = (HashMap) convRes.obj;
            message.get("message-text");

            convObj = (org.json.JSONObject) message.get("response");
            String newConvId = convObj.getString("id");

            // storeIssues receives the new conversation as a single-element JSONArray.
            org.json.JSONArray messages = new org.json.JSONArray();
            messages.put(convObj);

            // Two ids are used below: the conversation, its creation time and the reply draft go
            // under getProfileId, while the conversation and screenshot drafts are cleared under
            // getActiveProfileId.
            String prevProfileId = store.getProfileId();
            String profileId = store.getActiveProfileId();

            dataStore.storeCreatedAt(convObj.getString("created_at"), prevProfileId);
            dataStore.storeIssues(messages, prevProfileId, true, false);

            // Without a login identifier the value goes to storage, otherwise to the logged-in profile.
            String loginIdentifier = store.storage.getString("loginIdentifier");
            if (TextUtils.isEmpty(loginIdentifier)) {
                store.storage.putString("username", this.username);
            } else {
                ProfileManager profileManager = store.profileManager;
                Profile profile = profileManager.getProfile(loginIdentifier);
                profile.username = this.username;
                profileManager.profileStorage.save(profile);
            }

            // Same split as for the username, applied to the email with a fresh lookup of the
            // login identifier.
            loginIdentifier = store.storage.getString("loginIdentifier");
            if (TextUtils.isEmpty(loginIdentifier)) {
                store.storage.putString("email", this.email);
            } else {
                ProfileManager profileManager = store.profileManager;
                Profile profile = profileManager.getProfile(loginIdentifier);
                profile.email = this.email;
                profileManager.profileStorage.save(profile);
            }

            dataStore.setReplyDraft("", prevProfileId);
            dataStore.setConversationDraft("", profileId);
            dataStore.setScreenshotDraft("", profileId);
            // SupportHandlers forwards this empty text to Callback.onMessage.
            listener.notifyMessage("");

            org.json.JSONObject eventData = new org.json.JSONObject();
            try {
                // tt is "c" only when "chat?" is true in the response, and "i" otherwise,
                // including when the key is missing.
                eventData.put("tt", convObj.optBoolean("chat?", false) == true ? "c" : "i");
            } catch (org.json.JSONException e) {
                LogUtil.log(2, "CreateConversationSuccessHandler, error adding funnel events : ", e, null);
            }
            // The "p" event is added even if tt could not be set, carrying an empty object then.
            FunnelEvents.add("p", eventData);

            // With initial text, the new conversation becomes foregroundIssue and the
            // is_reporting_issue flag stays set, so the upload handlers end the flow; the failure
            // path clears the flag there.
            if (!TextUtils.isEmpty(this.message)) {
                dataStore.putString("foregroundIssue", newConvId);
                IssueMessage packet = IssueMessageBuilder.build(newConvId, this.message, true);
                // The success handler gets the conversation id and text, while the failure handler
                // gets the built packet's id, so a failure marks that one message unsent.
                store.uploadAttachment(
                        listener.createScreenshotHandler(newConvId, this.message),
                        listener.createFailureHandler(packet.id),
                        store.getProfileId(), newConvId, "", "sc", packet.id, packet.screenshot);
            } else {
                // Without text there is nothing to upload, so the flag is cleared and the listener
                // is told the flow is done right away.
                KeyValueStorage.Holder.getInstance().set("is_reporting_issue", false);
                listener.notifyDone();
            }

            // Runs on both branches, right after the upload has been started or the flow has
            // ended.
            store.syncData();
        } catch (org.json.JSONException e) {
            LogUtil.log(2, "CreateConversationSuccessHandler, error handling message", e, null);
        }
    }

    /**
     * Implemented by SupportHandlers; supplies the screenshot upload handlers and receives the
     * message and completion notifications.
     */
    interface ConversationListener {
        public ScreenshotUploadFailureHandler createFailureHandler(String id);

        public ScreenshotUploadSuccessHandler createScreenshotHandler(String id, String uri);

        public void notifyMessage(String message);

        public void notifyDone();
    }
}
