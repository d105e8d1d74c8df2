/*
 * A Runnable that fetches a Firebase Cloud Messaging token, which is a blocking call and must run
 * off the main thread, and registers it with Appboy for push messages; any exception skips the
 * registration.
 */
package com.selrozo.movescount.analytics;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.firebase.iid.FirebaseInstanceId;

public final class FcmTokenRegistrar implements Runnable {
    final Context context;

    public FcmTokenRegistrar(@NonNull final Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            String token = FirebaseInstanceId.getInstance().getToken(
                    "YOUR_FCM_SENDER_ID",
                    "FCM");
            com.appboy.Appboy.getInstance(context).registerAppboyPushMessages(token);
        } catch (final Exception e) {
            // Token registration failures are ignored.
        }
    }

}
