/*
 * Takes the resource id of a layout's android:contentDescription attribute and, on describe, sets
 * the matching string plus " summary" as the content description of the view's
 * android.R.id.summary child. A describer from empty() never changes anything.
 */
package com.selrozo.movescount.util.view;

import android.util.AttributeSet;
import android.view.View;

public class ContentDescriber {
    private final static String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";
    private final static String CONTENT_DESCRIPTION = "contentDescription";
    private static final String SUMMARY_POSTFIX = " summary";
    private final Integer contentDescriptionId;

    private ContentDescriber(Integer contentDescriptionId) {
        this.contentDescriptionId = contentDescriptionId;
    }

    public void describe(View view) {
        // A null id (from empty()) or -1 (the attribute was missing or not a resource reference)
        // skips describing.
        if (contentDescriptionId != null && contentDescriptionId != -1) {
            // For example, if the resource resolves to "Units", the summary child receives "Units
            // summary".
            trySetContentDescription(view, android.R.id.summary, view.getContext()
                    .getResources().getString(contentDescriptionId) + SUMMARY_POSTFIX);
        }
    }

    private void trySetContentDescription(View view, int id, String description) {
        // findViewById searches the view and its descendants; when no summary view exists, nothing
        // is set.
        View tryToFindView = view.findViewById(id);
        if (tryToFindView != null) {
            tryToFindView.setContentDescription(description);
        }
    }

    public static ContentDescriber fromAttributeSet(AttributeSet attrs) {
        // The -1 default is returned when the attribute is absent or is not a resource reference,
        // and describe then does nothing.
        Integer id = attrs.getAttributeResourceValue(ANDROID_NAMESPACE, CONTENT_DESCRIPTION, -1);
        return new ContentDescriber(id);
    }

    public static ContentDescriber empty() {
        return new ContentDescriber(null);
    }
}
