package com.selrozo.movescount.format;

import java.text.DecimalFormat;

/**
 * Base class for formatted values.
 */
public abstract class FormattedValue {
    
    /**
     * Shared by all subclasses. "#" rounds half-even to a whole number, so 2.5 gives "2".
     */
    protected static final DecimalFormat wholeNumberFormat = new DecimalFormat("#");
    protected static final DecimalFormat oneDecimalFormat = new DecimalFormat("#0.0");
    protected static final DecimalFormat twoDecimalFormat = new DecimalFormat("#0.00");

    /**
     * Subclasses overwrite both in their constructors. The value may become null for missing
     * input.
     */
    protected String value = "";
    protected String unit  = "";
    
    /**
     * Get the value for display.
     * @return Value string for display.
     */
    final public String getValue()  {
        return value;
    }
    
    /**
     * Get the unit for display.
     * @return Unit string for display.
     */
    final public String getUnit() {
        return this.unit;
    }
}
