/*
 * A free-text setting that uses the same text as both value and summary. Tapping the row opens a
 * dialog with an EditText prefilled with the current value. OK commits the edited text through
 * updateValue, and Cancel leaves the value as it was.
 */
package com.selrozo.movescount.view.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

public class StringSetting extends SettingBase<String> {

    public StringSetting(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    public StringSetting(Context context, AttributeSet attributes, int defStyleAttr) {
        super(context, attributes, defStyleAttr);
    }

    @Override
    public void setValue(String value) {
        setValueSilently(value, value);
    }

    @Override
    protected final void onSettingClick() {
        final EditText editText = new EditText(getContext());
        editText.setText(getValue());
        // Places the cursor after the existing text so typing appends to it.
        editText.setSelection(editText.getText().length());
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        new AlertDialog.Builder(getContext())
            .setTitle(getDialogTitle())
            .setView(editText)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String value = editText.getText().toString();
                    // The raw text, including an empty string, is committed as both the value and
                    // its summary.
                    updateValue(value, value);
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // nothing
                }
            })
            .show();
    }

}
