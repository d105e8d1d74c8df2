/*
 * Describes one message by resource ids for its text and colours plus a duration code; subclasses
 * override getAction to attach an action.
 */
package com.selrozo.movescount.messages;

public class MessageConfig {

    /**
     * Duration codes read by SnackbarMessenger; any other value also shows the message
     * indefinitely.
     */
    public static int DURATION_SHORT = 0;
    public static int DURATION_LONG = 1;
    public static int DURATION_INDEFINITE = 2;

    public MessageConfig(int textResId, int duration, int backgroundColorRes, int textColorRes) {
        this.textResId = textResId;
        this.duration = duration;
        this.backgroundColorRes = backgroundColorRes;
        this.textColorRes = textColorRes;
    }

    public MessageAction getAction() {return null; };

    final int textResId;
    final int duration;
    final int backgroundColorRes;
    final int textColorRes;
}
