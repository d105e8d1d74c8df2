package com.selrozo.movescount.format;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.util.UnitConversion;

public final class TemperatureValue extends FormattedValue {

    private Float temperature;
    private boolean celsius;

    /**
     * Initializes new instance of TemperatureValue
     *
     * @param value Temperature in degrees Celsius
     * @param celsius true if the value should be returned in degrees Celsius
     */
    public TemperatureValue(Float value, boolean celsius) {
        this.temperature = value;
        this.celsius = celsius;
        // The unit is set even when the temperature is null, so a missing reading still carries
        // its symbol.
        unit = this.celsius
                ? SelrozoApplication.getStringRes(R.string.unit_symbol_celsius)
                : SelrozoApplication.getStringRes(R.string.unit_symbol_fahrenheit);

        if (this.temperature == null) {
            this.value = null;
        } else {
            // Input is always Celsius, and only the Fahrenheit display converts. Both branches use
            // the same whole-number format.
            this.value = wholeNumberFormat.format(this.celsius ? (double) this.temperature.floatValue() : UnitConversion.celciusToFahrenheit(this.temperature.floatValue()));
        }
    }
}
