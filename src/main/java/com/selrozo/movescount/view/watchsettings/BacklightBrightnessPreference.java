/*
 * Shows a picker for backlight brightness from 5 to 100 and keeps the chosen value as an int whose
 * string form is persisted. Values arrive through onSetInitialValue or setBrightness and are
 * edited through BrightnessChangeListener. BrightnessPersistTask saves them later. These classes
 * coordinate through the package-visible brightness and timer fields.
 */
package com.selrozo.movescount.view.watchsettings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.view.PickerPreference;

import java.util.Timer;

/**
 * Preference for setting brightness of watch's backlight.
 *
 */
public class BacklightBrightnessPreference
     extends PickerPreference {

    /**
     * Current brightness, written by the picker listener and the setters and read by
     * BrightnessPersistTask on its timer thread.
     */
    int brightness = 0;
    /**
     * Pending delayed save, replaced on each picker change.
     */
    Timer timer = null;

    public BacklightBrightnessPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the brightness from its string form.
     *
     * @param brightness to set
     */
    public final void setBrightness(final String brightness) {
        // Integer.valueOf throws NumberFormatException for non-numeric text.
        this.brightness = Integer.valueOf(brightness);
        updateSummary();
    }

    private static final int MIN_BRIGHTNESS = 5;
    private static final int MAX_BRIGHTNESS = 100;
    private static final int DEFAULT_BRIGHTNESS = 50;

    final void updateSummary() {
        setSummary(String.valueOf(this.brightness));
    }

    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);
        if (rootView != null) {
            NumberPicker brightnessPicker = (NumberPicker) rootView.findViewById(R.id.brightnessPicker);
            brightnessPicker.setMinValue(MIN_BRIGHTNESS);
            brightnessPicker.setMaxValue(MAX_BRIGHTNESS);
            brightnessPicker.setWrapSelectorWheel(false);

            // A stored value outside 5 to 100 is shown as 50 on the picker, but the brightness
            // field and the summary keep the stored value until the user moves the picker.
            if (this.brightness >= MIN_BRIGHTNESS && this.brightness <= MAX_BRIGHTNESS) {
                brightnessPicker.setValue(this.brightness);
            } else {
                brightnessPicker.setValue(DEFAULT_BRIGHTNESS);
            }

            brightnessPicker.setOnValueChangedListener(new BrightnessChangeListener(this));
        }

        updateSummary();
    }

    @Override
    protected Object onGetDefaultValue(final TypedArray a, final int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(final boolean restorePersistedValue, final Object defaultValue) {
        if (restorePersistedValue) {
            // When nothing has been persisted yet, the string "50" is used.
            this.brightness = Integer.valueOf(this.getPersistedString(String.valueOf(DEFAULT_BRIGHTNESS)));
        } else {
            // The default value comes from onGetDefaultValue as a string
            this.brightness = Integer.valueOf(String.valueOf(defaultValue));
            // Saving the default right away means later restores find a stored value.
            this.persistString(String.valueOf(this.brightness));
        }

        updateSummary();
    }

    /** Open to this package's persist tasks, which run on a timer. */
    @Override
    protected boolean persistString(final String value) {
        return super.persistString(value);
    }

    /**
     * Overridden in this package so BrightnessPersistTask can notify change listeners.
     */
    @Override
    protected boolean callChangeListener(final Object newValue) {
        return super.callChangeListener(newValue);
    }
}
