/*
 * ListPreference whose summary shows the entry label of the current value. The summary is updated
 * on initial load, after the dialog closes positively, and through updateValue. It also applies a
 * ContentDescriber to its bound view.
 */
package com.selrozo.movescount.view;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;

import com.selrozo.movescount.util.view.ContentDescriber;

public class SelrozoListPreference extends ListPreference {

  private final ContentDescriber contentDescriber;

  public SelrozoListPreference(Context context, AttributeSet attrs) {
    super(context, attrs);

    // The describer is built from the XML attributes; the code-only constructor uses an empty one
    // instead.
    contentDescriber = ContentDescriber.fromAttributeSet(attrs);
  }

  public SelrozoListPreference(Context context) {
    super(context);

    contentDescriber = ContentDescriber.empty();
  }

  @Override
  public void onBindView(View view) {

    // The summary view must be a SelrozoTextView or the cast throws. It is forced visible even when
    // the summary is empty.
    super.onBindView(view);

    ((SelrozoTextView) view.findViewById(android.R.id.summary)).setVisibility(View.VISIBLE);
    
    contentDescriber.describe(view);
  }

  @Override
  protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {

    String value = "";

    if (restoreValue) {
      // Falls back to "" when nothing is persisted. A value that matches no entry leaves the
      // summary unchanged.
      value = getPersistedString(value);
    } else {
      // defaultValue must be non-null here, or toString throws.
      value = defaultValue.toString();
      persistString(value);
    }

    updateSummary(value);
  }

  @Override
  public void onDialogClosed(boolean positiveResult) {
    super.onDialogClosed(positiveResult);
    if (positiveResult) {
      updateSummary(getValue());
    }
  }

  public final void updateValue(String value) {
    // Sets the summary, then the value, then persists it explicitly.
    updateSummary(value);
    setValue(value);
    persistString(value);
  }

  public final void updateSummary(String value) {
    int index = findIndexOfValue(value);
    // findIndexOfValue returns -1 when nothing matches, and in that case the summary is left as it
    // was.
    if (index < 0 || index >= getEntries().length) {
      String.format("Could not find matching preference value \"%s\" for preference \"%s\"", value, getKey());
    } else {
      setSummary(getEntries()[index]);
    }
  }
}
