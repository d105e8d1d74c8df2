/*
 * Connects a MoveEventView to its child views and click handlers. The constructor assigns each
 * required child under source to the matching field of target, and wires the shouts and thumbs
 * views to onShoutsClicked and onThumbsClicked. unbind nulls every field, removes both listeners
 * and may run only once.
 */
package com.selrozo.movescount.activityfeed.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selrozo.movescount.android.R;

public class MoveEventView_ViewBinding<T extends MoveEventView> implements Unbinder {

    protected T target;

    /**
     * Kept so that unbind can remove the click listeners set here.
     */
    private View shoutsView;
    private View thumbsView;

    public MoveEventView_ViewBinding(final T target, View source) {
        this.target = target;

        // Each lookup fails at once if the id is absent or the view has the wrong type, so the
        // layout and the fields must stay in step.
        target.profileImageView = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'profileImageView'", ImageView.class);
        target.profileNameTextView = Utils.findRequiredViewAsType(source, R.id.profile_name, "field 'profileNameTextView'", TextView.class);
        target.activityNameTextView = Utils.findRequiredViewAsType(source, R.id.activity_name, "field 'activityNameTextView'", TextView.class);
        target.timeTextView = Utils.findRequiredViewAsType(source, R.id.time_text_view, "field 'timeTextView'", TimeTextView.class);
        target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.description_text_view, "field 'descriptionTextView'", TextView.class);

        target.moveTotalTimeTextView = Utils.findRequiredViewAsType(source, R.id.move_total_time_text_view, "field 'moveTotalTimeTextView'", TextView.class);
        target.moveDetailValueTextView = Utils.findRequiredViewAsType(source, R.id.move_detail_value_text_view, "field 'moveDetailValueTextView'", TextView.class);
        target.moveDetailUnitsTextView = Utils.findRequiredViewAsType(source, R.id.move_detail_units_text_view, "field 'moveDetailUnitsTextView'", TextView.class);

        target.shoutCountTextView = Utils.findRequiredViewAsType(source, R.id.shout_count_text_view, "field 'shoutCountTextView'", TextView.class);
        target.thumbCountIcon = Utils.findRequiredViewAsType(source, R.id.thumb_count_icon, "field 'thumbCountIcon'", ImageView.class);
        target.thumbCountTextView = Utils.findRequiredViewAsType(source, R.id.thumb_count_text_view, "field 'thumbCountTextView'", TextView.class);

        target.latestCommentView = Utils.findRequiredViewAsType(source, R.id.latest_comment, "field 'latestCommentView'", MoveCommentView.class);

        View view;
        // The description string names the handler method in the error raised when the id is
        // missing.
        view = Utils.findRequiredView(source, R.id.shouts, "method 'onShoutsClicked'");
        shoutsView = view;
        // DebouncingOnClickListener suppresses rapid repeated clicks, so a double tap normally
        // posts one signal.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public final void doClick(View v) {
                // target is a final parameter so that the anonymous listener can capture it.
                target.onShoutsClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.thumbs, "method 'onThumbsClicked'");
        thumbsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public final void doClick(View v) {
                target.onThumbsClicked();
            }
        });
    }

    @Override public final void unbind() {
        T target = this.target;
        // A second call throws, because the first call already cleared target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.profileImageView = null;
        target.profileNameTextView = null;
        target.activityNameTextView = null;
        target.timeTextView = null;
        target.descriptionTextView = null;

        target.moveTotalTimeTextView = null;
        target.moveDetailValueTextView = null;
        target.moveDetailUnitsTextView = null;

        target.shoutCountTextView = null;
        target.thumbCountIcon = null;
        target.thumbCountTextView = null;

        target.latestCommentView = null;

        // The listeners are removed before the references are dropped, so the child views no
        // longer hold the target.
        shoutsView.setOnClickListener(null);
        shoutsView = null;
        thumbsView.setOnClickListener(null);
        thumbsView = null;

        this.target = null;
    }
}
