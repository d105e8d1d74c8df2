/*
 * Short message with no action, shown on a red background in the app's text colour, for a failed
 * shout.
 */
package com.selrozo.movescount.messages.presets;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.messages.MessageConfig;

public final class ShoutFailedMessage extends MessageConfig {

    public ShoutFailedMessage() {
        super(R.string.notification_shout_failed,
                DURATION_SHORT, R.color.selrozo_notification_red, R.color.selrozo_text);
    }

}
