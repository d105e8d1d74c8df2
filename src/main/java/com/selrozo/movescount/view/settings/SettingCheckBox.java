/*
 * A setting row holding a Boolean shown by a checkbox. A click on the row flips the value, updates
 * the box and notifies through updateValue, with an empty summary.
 */
package com.selrozo.movescount.view.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrozo.movescount.android.R;

public class SettingCheckBox extends SettingBase<Boolean> {

    @BindView(android.R.id.checkbox)
    CheckBox checkBox;

    public SettingCheckBox(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        ButterKnife.bind(this, this);
    }

    public SettingCheckBox(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ButterKnife.bind(this, this);
    }

    @Override
    public void setValue(final Boolean value) {
        // value must be non-null, since setChecked unboxes it.
        checkBox.setChecked(value);
        super.setValueSilently(value, "");
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.setting_checkbox;
    }

    @Override
    protected final void onSettingClick() {
        super.onSettingClick();
        // setValue must have run before the first click, because a null value would fail when
        // unboxed.
        Boolean oldValue = getValue();
        boolean newValue = !oldValue;
        checkBox.setChecked(newValue);
        updateValue(newValue, "");
    }

}
