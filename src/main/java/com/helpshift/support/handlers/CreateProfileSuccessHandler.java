/*
 * Handles the server's reply to a profile-creation request, storing the new profile id as the
 * identity in plain storage or on the logged-in profile. It then asks SupportClient to prepare a
 * conversation, and it creates the conversation only when that preparation reports back, with a
 * handler from the ProfileFactory. The conversation request therefore always follows profile
 * creation. Last, it registers the device push token for the current profile id through a retrying
 * handler, without waiting for the conversation.
 */
package com.helpshift.support.handlers;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.helpshift.support.ProfileManager;
import com.helpshift.support.SupportClient;
import com.helpshift.support.model.Profile;
import com.helpshift.util.LogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class CreateProfileSuccessHandler extends Handler {
    SupportClient store;

    String requestKey;

    String name;

    String email;

    String phone;

    HashMap extraData;

    ProfileFactory factory;

    /**
     * Only stores its arguments; name, email and phone are passed later to
     * createConversationHandler in that order, where SupportHandlers receives the third as its
     * message parameter.
     */
    public CreateProfileSuccessHandler(SupportClient me, String req, String username, String userid, String userphone, HashMap userdata, ProfileFactory fact) {
        store = me;
        requestKey = req;
        name = username;
        email = userid;
        phone = userphone;
        extraData = userdata;
        factory = fact;
    }

    @Override
    public final void handleMessage(Message res) {
        try {
            HashMap message = ((HashMap) res.obj);
            JSONObject serverResponse = (JSONObject) message.get("response");
            // get("id").toString() accepts a numeric or string id; a missing id throws
            // JSONException and nothing after it runs.
            String newIdentity = serverResponse.get("id").toString();
            // Without a login identifier the identity goes to storage, otherwise to the logged-in profile.
            String loginIdentifier = store.storage.getString("loginIdentifier");
            if (TextUtils.isEmpty(loginIdentifier)) {
                store.storage.putString("identity", newIdentity);
            } else {
                ProfileManager profileManager = store.profileManager;
                Profile profile = profileManager.getProfile(loginIdentifier);
                profile.identity = newIdentity;
                profileManager.profileStorage.save(profile);
            }

            // Any message delivered to this inner handler, whatever its content, triggers
            // createConversation with the stored fields and requestKey.
            store.prepareConversation(new Handler() {
                @Override
                public final void handleMessage(Message res) {
                    try {
                        store.createConversation(factory.createConversationHandler(name, email, phone), factory.createCallback(), requestKey, extraData);
                    } catch (com.helpshift.exceptions.InstallException ex) {
                        LogUtil.log(2, "Something really foul has happened", ex, null);
                    }

                }
            }, factory.createCallback());

            // Read after the identity was stored above.
            String profileId = store.getProfileId();
            JSONObject tokenObj = new JSONObject();
            String deviceToken = store.storage.getString("deviceToken");
            try {
                tokenObj.put("profile-id", profileId);
                tokenObj.put("device-token", deviceToken);
            } catch (JSONException e1) {
                LogUtil.log(2, "Error updating UA token", e1, null);
            }
            // The retry key is "push_token_" plus the profile id, e.g. "push_token_42" for id 42,
            // and it carries the token payload built above.
            Handler tokenReq = store.createRetryHandler(new Handler(), "push_token_" + profileId, 1, tokenObj);
            store.updateDeviceToken(new Handler(), tokenReq, profileId, deviceToken);
        } catch (org.json.JSONException e) {
            LogUtil.log(2, "CreateProfileSuccessHandler, error handling message", e, null);
        }
    }

    /**
     * createCallback is called once for prepareConversation and once for createConversation, so
     * each request gets its own failure handler.
     */
    public interface ProfileFactory {
        public CreateConversationSuccessHandler createConversationHandler(String me, String you, String us);

        public RequestFailureHandler createCallback();
    }
}
