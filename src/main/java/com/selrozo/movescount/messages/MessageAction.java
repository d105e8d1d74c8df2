/*
 * A callback run against an activity when a message's action is tapped.
 */
package com.selrozo.movescount.messages;

import android.app.Activity;

public interface MessageAction {
    void perform(Activity activity);
}
