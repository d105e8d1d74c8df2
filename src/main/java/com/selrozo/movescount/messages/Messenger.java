/*
 * Shows a message described by a MessageConfig to the user.
 */
package com.selrozo.movescount.messages;

public interface Messenger {

    void show(MessageConfig config);

}
