package com.selrozo.movescount.format;

/**
 * Class for integer values.
 */
public final class IntegerValue extends FormattedValue {

    private final Integer number;
    
    /**
     * Null gives a null value, and the unit stays the empty default.
     */
    public IntegerValue(Integer integer) {
        this.number = integer;
        
        // If number == null, value == null
        if (this.number == null) {
            this.value = null;
        } else {
            this.value = String.valueOf(this.number);
        }
    }
}
