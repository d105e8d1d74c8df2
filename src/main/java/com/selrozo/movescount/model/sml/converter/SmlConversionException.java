/*
 * Checked exception, holding only a message, that SmlConverter.convert declares.
 */
package com.selrozo.movescount.model.sml.converter;

public class SmlConversionException extends Throwable {
    public SmlConversionException(final String message) {
        super(message);
    }
}
