/*
 * Formats an elevation given in meters, either as meters or as feet when the metric flag is off.
 * It either rounds through NumberFormatter or applies a fixed one- or two-decimal pattern. Every
 * public constructor funnels into the private three-argument one: Float inputs are widened to
 * Double, and the byte overload asks for two decimals. A null elevation gives a null value, with
 * the unit still chosen.
 */
package com.selrozo.movescount.format;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.util.NumberFormatter;
import com.selrozo.movescount.util.UnitConversion;

import java.text.DecimalFormat;

public final class ElevationValue extends FormattedValue {

    private final boolean metric;
    private final Double  elevation;
    /**
     * A null pattern means no fixed decimals were requested, which sends formatting through
     * NumberFormatter.round.
     */
    private final DecimalFormat oneOrTwoDecimalFormat;
    
   
    public ElevationValue(Double elevation, boolean metric)  {
   	 	this(elevation, metric, 0);
       }
    
    private ElevationValue(Double elevation, boolean metric, int decimals)  
    {
    	this.metric  = metric;
        this.elevation  = elevation;
        // Only 1 and 2 pick a pattern, and any other count, including the 0 passed by the public
        // constructors, leaves it null.
        switch(decimals)
        {
        case 1:
        	oneOrTwoDecimalFormat=oneDecimalFormat;
        	break;
        case 2:
        	oneOrTwoDecimalFormat=twoDecimalFormat;
        	break;
        default:
        	oneOrTwoDecimalFormat=null;
        	break;
        }
        		
        
        this.unit    = this.metric ? SelrozoApplication.getStringRes(R.string.unit_symbol_meter) : SelrozoApplication.getStringRes(R.string.unit_symbol_feet);
        
        // If elevation == null, value == null
        if (this.elevation == null) {
            this.value = null;
        } else {
        	
            if (this.metric) {
            	if (oneOrTwoDecimalFormat != null)
            		this.value = oneOrTwoDecimalFormat.format(this.elevation.doubleValue());
            	else
            		this.value = String.valueOf(NumberFormatter.round(this.elevation.doubleValue()));
            } else {
                // The feet conversion takes the float value, so a Double elevation is narrowed
                // first.
                Float feet = UnitConversion.metersToFeet(this.elevation.floatValue());
                if (oneOrTwoDecimalFormat != null)
                {
                	this.value = oneOrTwoDecimalFormat.format(feet.floatValue());
                }
                else
                {
                	this.value = String.valueOf(NumberFormatter.round(feet.floatValue()));
                }
            }
        }
    }
    
    public ElevationValue(Float elevation, boolean metric)  {
    	 this((elevation == null) ? null : Double.valueOf(elevation.doubleValue()), metric);
    }
    
    public ElevationValue(Float elevation, boolean metric, byte twodecimals)  {
   	 // The byte argument's value is not read, and choosing this overload is what selects two
   	 // decimals, e.g. 12.346 m in metric gives "12.35".
   	 this((elevation == null) ? null : Double.valueOf(elevation.doubleValue()), metric,2);
    }
}
