/*
 * Connects AddPhotoFragment's three view fields to the views in its inflated layout, and clears
 * them again on unbind. The constructor looks up each view by id and expected type, and the quoted
 * field name appears in the error when a required view is missing. unbind nulls the fields and
 * then the stored target, so a second call throws IllegalStateException.
 */
package com.selrozo.movescount.mainview.fragment;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selrozo.movescount.android.R;

public class AddPhotoFragment_ViewBinding<T extends AddPhotoFragment>
        implements Unbinder {
    /**
     * Null after unbind; this is what lets a repeated unbind be detected.
     */
    protected T target;

    public AddPhotoFragment_ViewBinding(T target,
                                        View source) {
        this.target = target;

        target.errorTextView = Utils.findRequiredViewAsType(source,
                                                 R.id.add_photos_error_text,
                                                 "field 'errorTextView'",
                                                 TextView.class);
        target.countTextView = Utils.findRequiredViewAsType(source,
                                                 R.id.add_photos_count_text,
                                                 "field 'countTextView'",
                                                 TextView.class);
        target.gridView = Utils.findRequiredViewAsType(source,
                                            R.id.add_photos_gridview,
                                            "field 'gridView'",
                                            GridView.class);
    }

    @Override
    public final void unbind() {
        T target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        target.errorTextView = null;
        target.countTextView = null;
        target.gridView = null;

        this.target = null;
    }
}
