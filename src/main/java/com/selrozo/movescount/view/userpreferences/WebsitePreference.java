/*
 * An editable website field that always shows its current text as the summary. On start, the value
 * comes from the persisted string, or from the default, which is then persisted. setWebsite
 * changes the summary, text and stored value together. Confirming the dialog copies the new text
 * into the summary. A ContentDescriber, read from the layout attributes or left empty, is applied
 * to each bound view.
 */
package com.selrozo.movescount.view.userpreferences;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;

import com.selrozo.movescount.util.view.ContentDescriber;
import com.selrozo.movescount.view.SelrozoTextView;

public class WebsitePreference extends EditTextPreference {

    private final ContentDescriber mDescriber;

    public WebsitePreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mDescriber = ContentDescriber.fromAttributeSet(attrs);
    }

    public WebsitePreference(final Context context) {
        super(context);
        mDescriber = ContentDescriber.empty();
    }

    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);
        // The cast expects the summary view to be a SelrozoTextView. The summary is shown even
        // when its text is empty.
        final SelrozoTextView summary = (SelrozoTextView)view.findViewById(android.R.id.summary);
        summary.setVisibility(View.VISIBLE);
        mDescriber.describe(view);
    }

    @Override
    protected void onSetInitialValue(final boolean restoreValue, final Object defaultValue) {
        String website = null;

        if (restoreValue) {
            // An empty string is used when nothing has been stored.
            website = getPersistedString("");
        } else {
            website = defaultValue.toString();
            // Storing the default at once means a later restore finds a value.
            persistString(website);
        }
        setSummary(website);
    }

    public final void setWebsite(final String mWebsite) {
        setSummary(mWebsite);
        setText(mWebsite);
        persistString(mWebsite);
    }

    @Override
    public void onDialogClosed(final boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // The superclass has already taken the edited text on a positive result, so getText
            // returns the new value.
            this.setSummary(this.getText());
        }
    }
}
