/*
 * Turns a non-negative distance in meters into a short display value and unit, either meters and
 * kilometers or, converted, feet and miles, with the number of decimals chosen by size. A maximum
 * length of 4 tightens the thresholds so the value fits four characters, and any other limit uses
 * wider ones. A null distance gives a null value, but the unit is still set to meters or feet
 * according to the metric flag.
 */
package com.selrozo.movescount.format;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.util.UnitConversion;

import java.security.InvalidParameterException;

public final class DistanceValue extends FormattedValue {

    private Integer meters   = null;
    private Integer maxLength = null;
    private boolean metric    = true;

    
    public DistanceValue(Integer distance, Integer maxLength, boolean metric)  {
        if ((distance != null) && (distance < 0)) {
            throw new InvalidParameterException();
        }
        
        if (maxLength == null || maxLength == 4) {
            // Does nothing
        } else {
            new StringBuilder().append(getClass().getName()).append(" does not support character limitation of ").append(maxLength);
        }
        
        this.maxLength = maxLength;
        this.meters = distance;
        this.metric = metric;
        
        // If meters == null, value == null
        if (this.meters == null) {
            this.value = null;
            
            // Set unit
            this.unit = this.metric ? SelrozoApplication.getStringRes(R.string.unit_symbol_meter) : SelrozoApplication.getStringRes(R.string.unit_symbol_feet);
            
        } else {
            if (this.metric) {
                // Conversion factors for Metric
                if (this.maxLength != null && this.maxLength == 4) {
                    if (this.meters >= 100000) {
                        // Dividing by 1000.0 keeps the fraction, so Math.round goes to the nearest
                        // kilometer, e.g. 150600 m becomes "151".
                        this.value = String.valueOf(Math.round(this.meters / 1000.0));
                        this.unit  = SelrozoApplication.getStringRes(R.string.unit_symbol_kilometer);
                    } else if (this.meters >= 10000) {
                        this.value = oneDecimalFormat.format(this.meters / 1000.0);
                        this.unit  = SelrozoApplication.getStringRes(R.string.unit_symbol_kilometer);
                    } else if (this.meters >= 1000) {
                        this.value = twoDecimalFormat.format(this.meters / 1000.0);
                        this.unit  = SelrozoApplication.getStringRes(R.string.unit_symbol_kilometer);
                    } else {
                        // Below 1000 m the integer meters are shown unchanged, so 850 gives "850"
                        // m.
                        this.value = String.valueOf(this.meters);
                        this.unit  = SelrozoApplication.getStringRes(R.string.unit_symbol_meter);
                    }
                } else {
                    // Without the limit, kilometers keep two decimals up to 1000 km and one
                    // decimal up to 10000 km. So 1234567 m gives "1234.6" and 12345678 m gives
                    // "12346".
                    if (this.meters >= 10000000) {
                        this.value = String.valueOf(Math.round(this.meters / 1000.0));
                        this.unit  = SelrozoApplication.getStringRes(R.string.unit_symbol_kilometer);
                    } else if (this.meters >= 1000000) {
                        this.value = oneDecimalFormat.format(this.meters / 1000.0);
                        this.unit  = SelrozoApplication.getStringRes(R.string.unit_symbol_kilometer);
                    } else if (this.meters >= 1000) {
                        this.value = twoDecimalFormat.format(this.meters / 1000.0);
                        this.unit  = SelrozoApplication.getStringRes(R.string.unit_symbol_kilometer);
                    } else {
                        this.value = String.valueOf(this.meters);
                        this.unit  = SelrozoApplication.getStringRes(R.string.unit_symbol_meter);
                    }
                }
                
            } else {
                // Conversion factors for Imperial
                Float feet  = UnitConversion.metersToFeet(this.meters);
                Float miles = UnitConversion.feetToMiles(feet);
                
                if (this.maxLength != null && this.maxLength == 4) {
                    // These are the same four-character bands as in the metric branch, measured in
                    // miles: 12.34 mi gives "12.3", and anything under one mile shows rounded
                    // feet.
                    if (miles >= 100) {
                        this.value = String.valueOf(Math.round(miles));
                        this.unit  = SelrozoApplication.getStringRes(R.string.unit_symbol_mile);
                    } else if (miles >= 10) {
                        this.value = oneDecimalFormat.format(miles);
                        this.unit  = SelrozoApplication.getStringRes(R.string.unit_symbol_mile);
                    } else if (miles >= 1) {
                        this.value = twoDecimalFormat.format(miles);
                        this.unit  = SelrozoApplication.getStringRes(R.string.unit_symbol_mile);
                    } else {
                        this.value = String.valueOf(Math.round(feet));
                        this.unit  = SelrozoApplication.getStringRes(R.string.unit_symbol_feet);
                    }
                    
                } else {
                    // The wide imperial bands mirror the metric ones, with the one-decimal band
                    // starting at 1000 miles and whole miles from 10000.
                    if (miles >= 10000) {
                        this.value = String.valueOf(Math.round(miles));
                        this.unit  = SelrozoApplication.getStringRes(R.string.unit_symbol_mile);
                    } else if (miles >= 1000) {
                        this.value = oneDecimalFormat.format(miles);
                        this.unit  = SelrozoApplication.getStringRes(R.string.unit_symbol_mile);
                    } else if (miles >= 1) {
                        this.value = twoDecimalFormat.format(miles);
                        this.unit  = SelrozoApplication.getStringRes(R.string.unit_symbol_mile);
                    } else {
                        this.value = String.valueOf(Math.round(feet));
                        this.unit  = SelrozoApplication.getStringRes(R.string.unit_symbol_feet);
                    }
                }
            }
        }
    }
}
