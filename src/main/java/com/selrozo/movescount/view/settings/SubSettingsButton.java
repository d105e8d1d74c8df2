/*
 * A LinearLayout that inflates a button layout into itself and shows the android:text given in XML
 * in its title view.
 */
package com.selrozo.movescount.view.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrozo.movescount.android.R;

/**
 * Simple view that represents a button with a title.
 */
public class SubSettingsButton extends LinearLayout {

    @BindView(android.R.id.title)
    TextView titleTextView;

    public SubSettingsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SubSettingsButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // The text is read from the XML attributes before inflating, and the array is recycled
        // right after reading.
        TypedArray textAttribute = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
        CharSequence text = textAttribute.getText(0);
        textAttribute.recycle();

        LayoutInflater.from(context).inflate(R.layout.layout_sub_settings_button, this);
        // Binding must come after inflate, because the title view only exists once the layout has
        // been added to this view.
        ButterKnife.bind(this, this);

        titleTextView.setText(text);
    }
}
