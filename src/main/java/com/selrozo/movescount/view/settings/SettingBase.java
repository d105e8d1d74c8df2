/*
 * Base of the setting rows: a FrameLayout that inflates its layout from styled attributes, binds
 * the title and summary views, and holds one typed value. Once the view is attached, clicks go to
 * onSettingClick. Subclasses change the value either silently through setValueSilently, or through
 * updateValue, which also notifies the single registered listener with the old and new values.
 * Both paths set the summary text together with the value.
 */
package com.selrozo.movescount.view.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrozo.movescount.Styleables;
import com.selrozo.movescount.android.R;

public abstract class SettingBase<T> extends FrameLayout {

    @BindView(android.R.id.summary)
    TextView summaryTextView;

    @BindView(android.R.id.title)
    TextView titleTextView;

    private String title;

    private String contentDescription;

    private String dialogTitle;

    private T value;

    public SettingBase(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    public SettingBase(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs);
    }

    private void initFromAttributes(final Context context, final AttributeSet attrs) {
        final TypedArray attributes = context.obtainStyledAttributes(attrs, Styleables.PreferenceStyleables.SettingBase);
        // Attribute indexes: 0 title, 1 layout, 2 content description, 3 dialog title. The layout
        // defaults to getLayoutResId(), which is called here during construction, before subclass
        // fields are initialized. Overrides must therefore return constants.
        int layoutResId = attributes.getResourceId(1, getLayoutResId());
        title = attributes.getString(0);
        dialogTitle = attributes.getString(3);
        contentDescription = attributes.getString(2);
        attributes.recycle();

        // Inflated into this view before binding, since the title and summary ids live in that
        // layout.
        LayoutInflater.from(context).inflate(layoutResId, this);
        ButterKnife.bind(this, this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        this.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(final View view) {
                onSettingClick();
            }
        });
        titleTextView.setText(title);
        if (contentDescription != null) {
            // Derives the summary's description from the row's own, so "Units" becomes "Units
            // summary".
            summaryTextView.setContentDescription(contentDescription + " summary");
        }
    }

    protected void onSettingClick() {

    }

    protected int getLayoutResId() {
        return R.layout.preference_selrozo_default;
    }

    /**
     * Unlike updateValue, this calls no listener.
     */
    protected final void setValueSilently(final T value, final String summary) {
        summaryTextView.setText(summary);
        this.value = value;
    }

    protected final void updateValue(final T value, final String summary) {
        summaryTextView.setText(summary);
        T oldValue = this.value;
        this.value = value;
        // With no listener registered, the change is stored and shown without any notice.
        if (valueChangeListener != null) {
            valueChangeListener.onValueChanged(this, oldValue, value);
        }
    }

    public T getValue() {
        return value;
    }

    protected String getDialogTitle() {
        return dialogTitle;
    }

    public abstract void setValue(T value);

    /**
     * Holds only one listener: a later setOnValueChangedListener replaces it, and null removes it.
     */
    private ValueChangeListener<T> valueChangeListener;

    public final void setOnValueChangedListener(final ValueChangeListener<T> listener) {
        valueChangeListener = listener;
    }

    public interface ValueChangeListener<T> {
        void onValueChanged(SettingBase<T> setting, T oldValue, T newValue);
    }
}
