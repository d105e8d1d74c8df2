/*
 * Connects a MoveCommentView to its child views. The constructor looks up each required id under
 * source and assigns the view to the matching field of target, and fails when a view is missing or
 * of the wrong type. unbind clears those fields and may run only once.
 */
package com.selrozo.movescount.activityfeed.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selrozo.movescount.android.R;

public class MoveCommentView_ViewBinding<T extends MoveCommentView> implements Unbinder {

    protected T target;

    public MoveCommentView_ViewBinding(T target, View source) {
        this.target = target;

        target.profileImageView = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'profileImageView'", ImageView.class);
        target.profileNameTextView = Utils.findRequiredViewAsType(source, R.id.profile_name, "field 'profileNameTextView'", TextView.class);
        target.timeTextView = Utils.findRequiredViewAsType(source, R.id.time_text_view, "field 'timeTextView'", TimeTextView.class);
        target.messageTextView = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageTextView'", TextView.class);
    }

    /**
     * A second call throws, because the first call already cleared target.
     */
    @Override public final void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.profileImageView = null;
        target.profileNameTextView = null;
        target.timeTextView = null;
        target.messageTextView = null;

        this.target = null;
    }
}
