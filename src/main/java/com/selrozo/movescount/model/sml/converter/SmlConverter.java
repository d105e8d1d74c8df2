package com.selrozo.movescount.model.sml.converter;

import com.selrozo.movescount.model.MoveData;
import com.selrozo.movescount.model.MoveSampleSet;
import com.selrozo.movescount.model.MoveSamples;
import com.selrozo.movescount.model.sml.SmlMessage;
import com.selrozo.movescount.model.sml.SmlSample;
import com.selrozo.movescount.util.If;

import java.util.List;

import org.joda.time.DateTime;

abstract class SmlConverter {
    public abstract MoveData convert(SmlMessage sml) throws SmlConversionException;

    public abstract MoveSampleSet convertSample(SmlSample smlSample, SmlMessage sml, DateTime sampleTime);

    /**
     * A null list gives null and an empty list an empty MoveSamples; the same sampleTime goes to
     * every convertSample call.
     */
    protected MoveSamples getMoveSamples(List<SmlSample> smlSamples, SmlMessage sml, DateTime sampleTime) {
        if (If.isNull(smlSamples)) {
            return null;
        }

        MoveSamples samples = new MoveSamples();
        for (SmlSample sample : smlSamples) {
            // Event and heading samples are not converted
            if (!If.notNull(sample.getEvents()) && !If.notNull(sample.getHeading())) {

                MoveSampleSet moveSample = convertSample(sample, sml, sampleTime);
                samples.addSample(moveSample);
            }
        }

        return samples;
    }

    /**
     * Returns min below the range, max above it, else value; e.g. 150 with -100..100 gives 100.
     */
    protected <T extends Comparable<T>> T clamp(final T value, final T min, final T max) {
        T clamped;
        if (value.compareTo(min) < 0) {
            clamped = min;
        } else if (value.compareTo(max) > 0) {
            clamped = max;
        } else {
            clamped = value;
        }
        return clamped;
    }

    protected Integer toInteger(final Float value) {
        return If.notNull(value) ? (new Float(value)).intValue() : null;
    }

    /**
     * Multiplies in float before the cast truncates toward zero: 1.25F with multiple 1000 gives
     * 1250, -0.7F with 1 gives 0.
     */
    protected Integer toInteger(final Float value, final int multiple) {
        return If.notNull(value) ? (int) (multiple * value) : null;
    }

    protected Double toDouble(final Float value) {
        return If.notNull(value) ? (new Float(value)).doubleValue() : null;
    }

    /**
     * Subtracts 273.15, then clamps to -100..100: 300F gives about 26.85 and 500F gives 100; value
     * must be non-null.
     */
    protected Float toCelcius(final Float value) {
        final float degreesCelsius = 273.15F;
        return clamp(value - degreesCelsius, -100F, +100F);
    }
}
