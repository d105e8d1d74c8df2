/*
 * Maps a dive type index from 0 to 5 to its localized name from the app resources, in the order
 * air, nitrox, gauge, free, trimix and ccr. All six strings are loaded on each construction, a
 * null index gives a null value, and the unit keeps the base class default.
 */
package com.selrozo.movescount.format;

import android.content.res.Resources;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;

import java.security.InvalidParameterException;

/**
 * Class for diveType values.
 */
public final class DiveTypeValue extends FormattedValue {

    private Integer diveType;

    public DiveTypeValue(Integer diveType) {
        
        // This bound check keeps the array index below within the six entries, so an index of 6 or
        // -1 throws InvalidParameterException.
        if ((diveType != null) && ((diveType < 0) || (diveType >= 6))) {
            throw new InvalidParameterException();
        }
        this.diveType = diveType;
        
        String[] diveTypes = new String[6];
        Resources resources = SelrozoApplication.getAppResources();
        diveTypes[0] = resources.getString(R.string.metric_dive_type_air);
        diveTypes[1] = resources.getString(R.string.metric_dive_type_nitrox);
        diveTypes[2] = resources.getString(R.string.metric_dive_type_gauge);
        diveTypes[3] = resources.getString(R.string.metric_dive_type_free);
        diveTypes[4] = resources.getString(R.string.metric_dive_type_trimix);
        diveTypes[5] = resources.getString(R.string.metric_dive_type_ccr);       
        
        
        this.value = ((this.diveType == null) ? null : diveTypes[diveType.intValue()]);
    }
}
