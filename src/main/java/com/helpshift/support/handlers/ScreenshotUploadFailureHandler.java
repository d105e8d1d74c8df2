/*
 * Reacts to a failed screenshot upload by marking the message unsent and telling the listener to
 * retry. SupportHandlers turns that retry into Callback.onCancel. The handler then clears
 * is_reporting_issue and reports the flow as done.
 */
package com.helpshift.support.handlers;

import android.os.Handler;
import android.os.Message;

import com.helpshift.support.model.MessageStatus;
import com.helpshift.support.storage.KeyValueStorage;
import com.helpshift.util.LogUtil;

final class ScreenshotUploadFailureHandler extends Handler {
    private String issueId;

    private FailureListener listener;

    ScreenshotUploadFailureHandler(String id, FailureListener fu) {
        issueId = id;
        listener = fu;
    }

    @Override
    public final void handleMessage(Message err) {
        // The incoming message is ignored; every failure is handled the same way.
        MessageStatus.setSent(issueId, false);
        listener.onRetry();
        KeyValueStorage.Holder.getInstance().set("is_reporting_issue", false);
        LogUtil.log(2, "Screenshot upload failed.", null, null);
        listener.notifyDone();
    }

    interface FailureListener {
        public void notifyDone();

        public void onRetry();
    }
}
