/*
 * Shows short messages to the user. A snackbar anchored to a given view is preferred, and a toast
 * on the application context is used when no view is passed; with neither, the message is dropped.
 * showErrorMessage turns an integer error type into a localized string through getErrorMessage,
 * resolved against whichever context is used for display.
 */
package com.helpshift.support.helpers;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.helpshift.R;
import com.helpshift.common.domain.network.NetworkErrors.SupportInternal;
import com.helpshift.util.ContextHolder;
import com.helpshift.views.SnackbarFactory;
import com.helpshift.views.ToastFactory;

public final class Toaster {
    // -1 is the snackbar's short duration
    public static void showMessage(View presentationView, String message, int length) {
        if (presentationView != null) {
            SnackbarFactory.make(presentationView, message, length).show();
        }
        else if (ContextHolder.getApplicationContext() != null) {
            // Toast has only a short and a long duration, so -1 maps to short and any other
            // length, such as 0 or a millisecond count, becomes long.
            int actualLength = length == -1 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
            ToastFactory.make(ContextHolder.getApplicationContext(), message, actualLength).show();
        }
    }

    public static void showMessageResource(View presentationView, int message) {
        if (presentationView != null) {
            // Resource messages always use the short snackbar length. The toast fallback below
            // uses ToastFactory's two-argument form instead.
            SnackbarFactory.make(presentationView, message, -1).show();
        }
        else if (ContextHolder.getApplicationContext() != null) {
            ToastFactory.make(ContextHolder.getApplicationContext(), message).show();
        }
    }

    public static void showErrorMessage(int errorType, View presentationView) {
        // An errorType of -1 is ignored and nothing is shown.
        if (errorType != -1) {
            Context context = ContextHolder.getApplicationContext();
            // With neither a view nor an application context there is nothing to show on.
            if (presentationView == null && context == null) return;

            if (presentationView != null) {
                // The string is resolved with the view's own context, so a view takes priority
                // even when an application context exists.
                SnackbarFactory.make(presentationView, getErrorMessage(errorType, presentationView.getContext()), -1).show();
            } else {
                ToastFactory.make(context, getErrorMessage(errorType, context), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Picks the string by comparing errorType first with SupportInternal codes and then with the
     * literal codes 100 to 103. Any unmatched value, for example 999, falls through to the generic
     * network error message.
     */
    private static String getErrorMessage(int errorType, Context context) {
        String error;
        if (errorType == SupportInternal.NETWORK_UNAVAILABLE.intValue()) {
            error = context.getResources().getString(R.string.hs__network_unavailable_msg);
        } else if (errorType == SupportInternal.DATA_NOT_FOUND.intValue()) {
            error = context.getResources().getString(R.string.hs__data_not_found_msg);
        } else if (errorType == SupportInternal.IMAGE_ATTACHMENT_FAILED.intValue()) {
            error = context.getResources().getString(R.string.hs__screenshot_upload_error_msg);
        } else if (errorType == SupportInternal.DEVICE_TIME_ERROR.intValue()) {
            error = context.getResources().getString(R.string.hs__could_not_reach_support_msg);
        } else if (errorType == 100) {
            error = context.getResources().getString(R.string.hs__could_not_open_attachment_msg);
        } else if (errorType == 101) {
            error = context.getResources().getString(R.string.hs__file_not_found_msg);
        } else if (errorType == SupportInternal.PEER_UNVERIFIED_ERROR.intValue()) {
            error = context.getResources().getString(R.string.hs__ssl_peer_unverified_error);
        } else if (errorType == SupportInternal.HANDSHAKE_ERROR.intValue()) {
            error = context.getResources().getString(R.string.hs__ssl_handshake_error);
        } else if (errorType == 102) {
            error = context.getResources().getString(R.string.hs__invalid_faq_publish_id_error);
        } else if (errorType == 103) {
            error = context.getResources().getString(R.string.hs__invalid_section_publish_id_error);
        } else {
            error = context.getResources().getString(R.string.hs__network_error_msg);
        }
        return error;
    }
}
