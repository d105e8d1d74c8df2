/*
 * Shows an integer as its decimal string with an empty unit, so the argument must not be null.
 */
package com.selrozo.movescount.format;

/**
 * Class for unitless values.
 */
public final class UnitlessValue extends FormattedValue {

    public UnitlessValue(Integer integer)  {
        this.unit    = "";
        this.value = integer.toString();
    }
}
