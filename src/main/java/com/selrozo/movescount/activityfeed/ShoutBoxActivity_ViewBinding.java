/*
 * Assigns the shout list and the message field from a source view to a ShoutBoxActivity and clears
 * them again on unbind. A second unbind throws IllegalStateException.
 */
package com.selrozo.movescount.activityfeed;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selrozo.movescount.android.R;

public class ShoutBoxActivity_ViewBinding<T extends ShoutBoxActivity> implements Unbinder {
    protected T target;

    public ShoutBoxActivity_ViewBinding(T target, View source) {
        this.target = target;

        // Either lookup throws if its id is absent or the view has another type.
        target.shoutListView = Utils.findRequiredViewAsType(source, R.id.shout_list, "field 'shoutListView'", ListView.class);
        target.messageEditText = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageEditText'", EditText.class);
    }

    @Override
    public final void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.shoutListView = null;
        target.messageEditText = null;

        this.target = null;
    }
}
