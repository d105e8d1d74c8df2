/*
 * A setting whose value is picked from a single-choice dialog built from two parallel arrays:
 * display labels, and the values they stand for. setEntries keeps the two arrays the same length.
 * Picking an item stores the value at that index, shows its label as the summary and notifies
 * through updateValue. setValue only accepts values present in the list.
 */
package com.selrozo.movescount.view.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;

import com.selrozo.movescount.android.R;

public abstract class ListSetting<T> extends SettingBase<T> implements DialogInterface.OnClickListener {

    private String[] entries;
    private T[] entryValues;

    protected String[] getEntries() {
        return entries;
    }

    protected T[] getEntryValues() {
        return entryValues;
    }

    public ListSetting(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ListSetting(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected final void onSettingClick() {
        // A value missing from entryValues gives -1, so the dialog falls back to preselecting the
        // first item. Entries must be set before any click, since their length is read here.
        int selectedIndex = getSelectedValueIndex();
        if (selectedIndex < 0 || selectedIndex >= entries.length) {
            selectedIndex = 0;
        }

        new AlertDialog.Builder(getContext())
                .setTitle(getDialogTitle())
                .setNegativeButton(R.string.alert_button_cancel_text, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        //Cancel
                        dialog.cancel();
                    }
                })
                .setSingleChoiceItems(entries, selectedIndex, this)
                .show();
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // which indexes entries, and the equal-length rule makes it valid for entryValues as well.
        final T value = entryValues[which];
        String summary = entries[which];
        updateValue(value, summary);
        dialog.cancel();
    }

    @Override
    public void setValue(final T value) {
        // A value not in the list leaves the stored value and the summary unchanged. No listener
        // is called in either case.
        if (indexOfValue(value) >= 0) {
            setValueSilently(value, entries[indexOfValue(value)]);
        } else {
            new StringBuilder().append("value not found: ").append(value);
        }
    }

    public final void setEntries(final String[] entries, final T[] entryValues) {
        if (entries.length != entryValues.length) {
            throw new IllegalArgumentException("Invalid entries and values");
        }

        // Stored as given, not copied. The current value and its summary are not revisited.
        this.entries = entries;
        this.entryValues = entryValues;
    }

    private int getSelectedValueIndex() {
        return indexOfValue(getValue());
    }

    private int indexOfValue(final T value) {
        if (value != null && entryValues != null) {
            // Searched from the end, so with duplicates the last match wins: values {a, b, a} and
            // value a give 2.
            for (int i = entryValues.length - 1; i >= 0; i--) {
                if (entryValues[i].equals(value)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
