/*
 * Holds a parsed value with an explicit nil flag; through the two-argument constructor the flag
 * can disagree with whether the value is null.
 */
package com.selrozo.movescount.model.sml.util;

import com.selrozo.movescount.util.If;

public class Nillable<C> {
    private final C value;

    public C getValue() {
        return value;
    }

    public boolean isNil() {
        return isNil;
    }

    private final boolean isNil;

    public Nillable(C value, Boolean isNil) {
        this.value = value;
        // A null isNil throws NullPointerException when it is unboxed here.
        this.isNil = isNil;
    }

    public Nillable(C value) {
        this(value, If.isNull(value));
    }

    public boolean hasValue() {
        return !isNil;
    }
}
