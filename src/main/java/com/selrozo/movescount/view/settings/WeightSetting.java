/*
 * A weight setting whose value is stored in kilograms and shown on the picker in kilograms or
 * pounds. setUnitType sets the label, the range (30–200 kg converted) and the displayed value. It
 * must be called before setValue or a picker change, because both read unitType through convert.
 * Picker changes in pounds are converted back to kilograms before updateValue.
 */
package com.selrozo.movescount.view.settings;

import android.content.Context;
import android.util.AttributeSet;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.storage.preferences.UnitSystem;
import com.selrozo.movescount.util.NumberFormatter;
import com.selrozo.movescount.util.UnitConversion;

public class WeightSetting extends NumberSetting<Double> {

    private UnitSystem unitType;

    public WeightSetting(Context context, AttributeSet attributes) {
        super(context, attributes);

    }

    public WeightSetting(Context context, AttributeSet attributes, int defStyleAttr) {
        super(context, attributes, defStyleAttr);
    }

    public void setUnitType(UnitSystem unitType) {
        this.unitType = unitType;

        this.setPickerLabel(unitType.isMetric() ? getContext().getString(R.string.unit_symbol_kilogram) : getContext().getString(R.string.unit_symbol_pound));
        this.setRange(NumberFormatter.round(convert((double) 30)), NumberFormatter.round(convert((double) 200)));
        // Reapplies the stored kilogram value so the picker shows it in the new unit.
        this.setValue(this.getValue()); // set immediate value again -> it does conversion for display
    }


    @Override
    public void setValue(Double value) {
        // A null value changes nothing.
        if (value != null) {
            this.setPickerValue(NumberFormatter.round(convert(value)));
            // The stored value stays in kilograms, rounded with NumberFormatter to 0 places, while
            // the picker gets the converted figure.
            this.setValueSilently(Double.valueOf(NumberFormatter.round(value, 0)), this.formatValue());
        }
    }

    @Override
    protected final void onValueChanged(int value) {
        // The picker works in whole display units, so an imperial reading is turned back into
        // kilograms, and a metric one is used as it is.
        this.updateValue(unitType.isMetric() ? (double) value : UnitConversion.poundsToKilogragms((double) value), this.formatValue());
    }

    private double convert(double valueInKg) {
        return unitType.isMetric() ? valueInKg : UnitConversion.kilogramsToPounds(valueInKg);
    }

}
