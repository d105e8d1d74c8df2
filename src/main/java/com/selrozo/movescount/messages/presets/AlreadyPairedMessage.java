/*
 * Long message on a blue background telling the user the device is already paired; its action
 * opens the Helpshift FAQ screen.
 */
package com.selrozo.movescount.messages.presets;

import android.app.Activity;

import com.helpshift.support.Support;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.messages.MessageAction;
import com.selrozo.movescount.messages.MessageConfig;

import java.util.HashMap;
import java.util.Map;

public final class AlreadyPairedMessage extends MessageConfig {

    public AlreadyPairedMessage() {
        super(R.string.notification_device_already_paired, DURATION_LONG,
                R.color.selrozo_notification_blue, android.R.color.white);
    }

    @Override
    public final MessageAction getAction() {
        // A new action is created on every call.
        return new MessageAction() {
            @Override
            public final void perform(Activity activity) {
                // open helpshift
                Map<String, Object> config = new HashMap<>();
                // With contact-us set to NEVER, the FAQ screen opens without an option to contact
                // support.
                config.put("enableContactUs", Support.EnableContactUs.NEVER);
                Support.showFAQs(activity, config);
            }
        };
    }
}
