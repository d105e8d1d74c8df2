/*
 * Draws one metric of a move as a line graph inside a custom view: value labels on the left, time
 * labels along the bottom, horizontal grid lines, and the sample line, all painted once into an
 * off-screen bitmap whenever the view gets a size. onDraw only copies that bitmap, so nothing is
 * recomputed per frame. The constructor picks the unit system, builds the list of sample entries
 * and fetches the raw value range. onSizeChanged then draws the value labels first, because their
 * measured width sets where the time axis and plot area start. Static caches keyed by the move's
 * storage id keep value ranges and bottom temperatures across instances.
 */
package com.selrozo.movescount.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Pair;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.dagger.InjectableView;
import com.selrozo.movescount.diagnostics.events.SampleSetMissingLocalTime;
import com.selrozo.movescount.model.MetricTypes;
import com.selrozo.movescount.model.MoveHeader;
import com.selrozo.movescount.model.MoveMark;
import com.selrozo.movescount.model.MoveSampleSet;
import com.selrozo.movescount.model.MoveSamples;
import com.selrozo.movescount.storage.profile.UserProfile;
import com.selrozo.movescount.storage.util.StorageId;
import com.selrozo.movescount.util.ActivitiesManifest;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.util.FontUtils;
import com.selrozo.movescount.util.If;
import com.selrozo.movescount.util.Range;
import com.selrozo.movescount.util.UnitConversion;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.joda.time.DateTime;

/**
 * The constructor reads the injected storage and activityHelper right after super(context), so
 * injection must already have filled them by then.
 */
public class MoveGraph extends InjectableView {

    /**
     * The constructor only ever assigns Metric or Imperial. Every conversion tests for Metric
     * alone, so any other value is treated as imperial.
     */
    private enum UnitSystem {
        MeasurementType_Undefined,
        MeasurementType_Metric,
        MeasurementType_Imperial
    }

    @Inject
    Context context;

    @Inject
    UserProfile storage;

    @Inject
    ActivityHelper activityHelper;

    /**
     * Wraps a sample set so that the filtered entry list, and not the raw sample list, sets the
     * index that drawSampleLines turns into an x position.
     */
    private static final class SampleEntry {

        public final MoveSampleSet sampleSet;
        public final MoveMark mark;
        public SampleEntry(MoveSampleSet sampleSet) {
            this.sampleSet = sampleSet;
            this.mark = null;
        }
    }

    /**
     * The last size seen by onSizeChanged; onAttachedToWindow reuses it to rebuild the bitmap, and
     * onDraw centers the bitmap against width.
     */
    private int width, height;
    private Bitmap cachedBitmap;
    private int activityId = -1;
    /**
     * The widest value label drawn so far, in pixels. It only grows through Math.max, and
     * onSizeChanged uses it to place the left edge of the time axis and the plot.
     */
    private double labelWidth = 0;

    private MoveHeader header;
    private MoveSamples samples;

    private ActivitiesManifest.ActivityMetricGraph graphConfig;

    private MetricTypes.GraphType graphType;

    private UnitSystem unitSystem;

    private Paint bitmapPaint;
    private Paint backgroundPaint, textPaint, gridPaint, linePaint;
    private List<SampleEntry> sampleEntries;
    /**
     * Min and max of the raw, unconverted sample values for this graph type, possibly served from
     * the static range cache.
     */
    Range<Float> valueRange;

    /**
     * These start equal to the valueRange bounds; clampToRange enforces them only when forceMin or
     * forceMax is set.
     */
    private float rangeMin, rangeMax;
    /**
     * When flipped, larger values are drawn lower: y is measured down from the top of the rect
     * instead of up from the bottom.
     */
    private boolean forceMin, forceMax, flipped;

    public MoveGraph(Context context, ActivitiesManifest.ActivityMetricGraph graphType, MoveHeader header, MoveSamples samples) {
        super(context);

        this.header = header;
        this.samples = samples;
        this.graphConfig = graphType;

        this.graphType = graphType.id;
        this.activityId = header.ActivityID;
        // Units are read once, so a later profile change does not affect an existing view.
        this.unitSystem = storage.getUnits().isMetric() ?
                UnitSystem.MeasurementType_Metric : UnitSystem.MeasurementType_Imperial;

        this.bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        this.backgroundPaint = new Paint(0);
        this.backgroundPaint.setColor(getResources().getColor(R.color.selrozo_background));
        this.backgroundPaint.setStyle(Paint.Style.FILL);

        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setTextSize(SelrozoApplication.dpToPx(16));
        this.textPaint.setColor(getResources().getColor(R.color.selrozo_text_secondary));
        this.textPaint.setTypeface(Typeface.create("Selrozo_UI_Condensed-Medium.otf", Typeface.NORMAL));

        this.gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.gridPaint.setColor(getResources().getColor(R.color.selrozo_text_secondary));
        this.gridPaint.setStrokeWidth(SelrozoApplication.dpToPx(1));

        this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Line color comes from the activity id passed as a string.
        this.linePaint.setColor(activityHelper.getActivityColor(String.valueOf(activityId)));
        this.linePaint.setStrokeWidth(SelrozoApplication.dpToPx(2));

        // Entries are built before the range, but valueRangeFor builds its own entry list from
        // samples. Only line drawing and the duration range use this one.
        this.sampleEntries = buildSampleEntries(samples, this.graphType);
        this.valueRange = getValueRangeInSamples();

        this.rangeMin = this.valueRange.getLower();
        this.rangeMax = this.valueRange.getUpper();
        // A missing (null) config flag counts as false.
        this.forceMin = this.graphConfig.forcemin != null ? this.graphConfig.forcemin : false;
        this.forceMax = this.graphConfig.forcemax != null ? this.graphConfig.forcemax : false;
        this.flipped = this.graphConfig.flipped != null ? this.graphConfig.flipped : false;
    }

    @Override
    protected final void inject(AppComponent2 component) {
        component.inject(this);
    }

    public MoveGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoveGraph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * For the two swim pace types, only sets with a distance or a speed are kept; every other type
     * keeps all sets, including ones with no value for the metric, which drawSampleLines then
     * bridges with the previous value.
     */
    private static List<SampleEntry> buildSampleEntries(MoveSamples samples, MetricTypes.GraphType graphType) {
        List<SampleEntry> sampleEntries = new ArrayList<SampleEntry>();

        switch (graphType) {
        case SWIM_PACE_DISTANCE:
        case SWIM_PACE_SPEED:
            /* Add entries with either distance or speed */
            for (MoveSampleSet ss : samples.getSampleSets()) {
                if (ss.Distance != null || ss.Speed != null) {
                    sampleEntries.add(new SampleEntry(ss));
                }
            }
            break;

        default:
            /* Add all entries */
            for (MoveSampleSet ss : samples.getSampleSets())
                sampleEntries.add(new SampleEntry(ss));
            break;
        }

        return sampleEntries;
    }

    @SuppressLint("DefaultLocale")
    private void drawValueLabels(Canvas canvas, Rect valueRect) {

        // Tick bounds are first clamped in raw units and then converted to display units. With a
        // converted range of 0 to 180, tickStep gives 25, so labels fall at 0, 25, 50 and so on up
        // to 175.
        Range<Float> range = new Range<Float>(convertUnits(clampToRange(forceMin ? rangeMin : valueRange.getLower())), convertUnits(clampToRange(forceMax ? rangeMax : valueRange.getUpper())));
        double minTick = range.getLower();
        double v = minTick;
        double maxTick = range.getUpper();
        double tickStep = tickStep(range.getRange());

        textPaint.setTextAlign(Paint.Align.CENTER);
        while (v < maxTick) {
            // Snaps the running value to a multiple of the step, so labels show round numbers.
            // With a minimum of 62.3 and a step of 10, v = 62.3 gives t = 60, and the next v =
            // 72.3 gives t = 70.
            double t = Math.round(v / tickStep) * tickStep;
            // t's share of the range is mapped onto the rect height. Adding half the font height
            // centers the text on the line drawGridLines draws at the same t.
            float y = (flipped ? (valueRect.top + (float) ((t - minTick) / range.getRange()) * valueRect.height()) : (valueRect.bottom - (float) ((t - minTick) / range.getRange()) * valueRect.height()))
                    + ((float) FontUtils.getFontHeight(textPaint)) / 2;
            /* skip labels that would fall too far below the value area */
            if (y < valueRect.bottom + 50 ) {
                String label = null;
                float offset = 0;
                final int scaleSize = 15;

                // The whole part of the pace is minutes and the fraction times 60 is seconds, so
                // 5.5 becomes "5'30".
                if (graphType == MetricTypes.GraphType.PACE) {
                    int minutes, seconds;
                    minutes = (int)Math.floor(t);
                    seconds = (int)((t - Math.floor(t)) * 60);

                    label = String.format(Locale.getDefault(), "%d'%02d", minutes, seconds);
                    offset = -SelrozoApplication.dpToPx(scaleSize);

                } else if (this.valueRange.getRange() < 10) {
                    label = String.format(Locale.getDefault(), "%.2f", t);
                    offset = -SelrozoApplication.dpToPx(scaleSize);
                } else {
                    label = String.format(Locale.getDefault(), "%d", (int)t);
                    offset = -SelrozoApplication.dpToPx(scaleSize);
                }

                // Keeps the widest label, which onSizeChanged reads right after this method
                // returns.
                labelWidth = Math.max(labelWidth, FontUtils.getTextWidth(textPaint, label));
                // With center alignment, each label is centered 15 dp left of the value column's
                // right edge.
                canvas.drawText(label, valueRect.right + offset, y, textPaint);
            }

            v += tickStep;
        }
    }

    /**
     * Splits a time in seconds into whole hours, minutes, seconds and milliseconds, each floored
     * from the remainder of the previous one. For example, 90 s gives 0 h, 1 min and 30 s.
     */
    private final class TimeParts {
        private final double totalMillis;
        private double millis;
        double seconds, minutes, hours;

        public TimeParts(double timeSeconds) {
            totalMillis = timeSeconds * 1000;
            hours = totalMillis / 1000 / 60 / 60;
            double remainder = hours - Math.floor(hours);
            hours = Math.floor(hours);
            minutes = remainder * 60;
            remainder = minutes - Math.floor(minutes);
            minutes = Math.floor(minutes);
            seconds = remainder * 60;
            remainder = seconds - Math.floor(seconds);
            seconds = Math.floor(seconds);
            millis = remainder * 1000;
            millis = Math.floor(millis);
        }
    }

    private void drawTimeLabels(Canvas canvas, Rect timeRect) {
        // The step is first sized from the header duration, then possibly resized from the span of
        // the sample timestamps.
        double duration = header.Duration;  /* in seconds */

        Range<Long> durationRange = getDurationRangeInSamples();
        double minutes = Math.floor(duration / 60);
        double tstep;
        double minStart = 0, maxEnd;

        // Above 40 minutes, a quarter of the duration is floored to 10-minute units: 3000 s gives
        // 750 / 600 = 1.25, floored to 1, so a 600 s step. Between 20 and 40 minutes the unit is 5
        // minutes (1800 s gives 300), and from 2 minutes up it is 1 minute (600 s gives 120).
        if (minutes > 40) {
            tstep = Math.floor(duration / Math.min(minutes, 4) / (60 * 10)) * (60 * 10);  /* 10 min step */
        } else if (minutes > 20) {
            tstep = Math.floor(duration / Math.min(minutes, 4) / (60 * 5)) * (60 * 5);  /* 5 min step */
        } else if (minutes > 1) {
            tstep = Math.floor(duration / Math.min(minutes, 4) / 60) * 60;  /* 1 min step */
        } else {
            // Under two minutes, runs over 20 s use a quarter rounded to tens of seconds, so 90 s
            // gives a 20 s step. Shorter runs use a quarter rounded to whole seconds, so 12 s
            // gives 3. If that rounds to zero, the unrounded quarter is used: 1.6 s gives 0.4.
            if (duration > 20) {
                tstep = Math.round((duration / 4) / 10) * 10;
            } else{
                double v = duration / 4;
                tstep = Math.round(v);
                if (tstep > 0.1) {  /* seconds rounded ok */
                } else {
                    tstep = v;
                }
            }
        }

        textPaint.setTextAlign(Paint.Align.CENTER);
        // The axis length is the span between the earliest and latest sample LocalTime, in
        // seconds, not the header duration.
        maxEnd = durationRange.getRange() / 1000.0;
        /* Re-calculate tick-size according to maxEnd, not duration */
        if (maxEnd - minStart > 0 && (maxEnd - minStart) / tstep > 5) {
            tstep = (maxEnd - minStart) / 5;
        }

        // The end of the axis is exclusive, so no label is drawn at maxEnd itself.
        for (double v = 0; v < maxEnd; v += tstep) {
            double t = Math.round(v / tstep) * tstep;
            String label = "";
            // The parts come from v, while the position uses t; minStart is 0, so both start from
            // the first sample.
            TimeParts tp = new TimeParts(v + minStart);

            // Any tick under one second, in practice the first tick, is labelled "0".
            if (t < 1.0) {
                label = "0";
            } else if (tp.hours > 0) {
                int hours = (int)tp.hours;
                int minutes_hr = (int)(Math.round(((int)tp.minutes) / 10.0) * 10);
                label = String.format(Locale.getDefault(), "%d:%d", hours, minutes_hr);
            } else if (tp.minutes > 0) {
                int minutes_min = (int) tp.minutes;
                int seconds_min = (int) (Math.round(((int)tp.seconds) / 10.0) * 10);
                label = String.format(Locale.getDefault(), "%d'%2d", minutes_min, seconds_min);
            } else {
                int seconds_sec = (int)tp.seconds;
                label = String.format(Locale.getDefault(), "0'%d", seconds_sec);
            }

            // x is t's share of maxEnd across the time rect width; the text is drawn with its
            // baseline on the rect's top edge.
            float x = (timeRect.left + (float) ((t - minStart) / maxEnd) * timeRect.width());
            canvas.drawText(label, x, timeRect.top, textPaint);
        }
    }

    /**
     * Uses the same range, step, snapping and y formula as drawValueLabels, minus the half-font
     * offset, so each label sits centered on its line.
     */
    private void drawGridLines(Canvas canvas, Rect valueRect) {

        Range<Float> range = new Range<Float>(convertUnits(clampToRange(forceMin ? rangeMin : valueRange.getLower())), convertUnits(clampToRange(forceMax ? rangeMax : valueRange.getUpper())));
        double minTick = range.getLower();
        double v = minTick;
        double maxTick = range.getUpper();
        double tickStep = tickStep(range.getRange());

        while (v < maxTick) {
            double t = Math.round(v / tickStep) * tickStep;
            float y;

            if (flipped) {
                y = valueRect.top + (float) ((t - minTick) / range.getRange()) * valueRect.height();
            } else {
                y = valueRect.bottom - (float) ((t - minTick) / range.getRange()) * valueRect.height();
            }
            canvas.drawLine(valueRect.left, y, valueRect.right, y, gridPaint);

            v += tickStep;
        }
    }

    /**
     * Null passes through unchanged. With forceMin set and rangeMin at 50, a value of 40 comes
     * back as 50; without the flags, values are returned as given.
     */
    private Float clampToRange(Float v) {

        if (v == null)
            return null;

        Float min = rangeMin;
        Float max = rangeMax;

        if (forceMin)
            v = Math.max(v, min);
        if (forceMax)
            v = Math.min(v, max);

        return v;
    }

    /**
     * Turns a raw value into display units for the chosen unit system. The swim pace types return
     * at once; PERFORMANCE_LEVEL becomes a percent offset from 1, so 1.05 gives 5. Types with no
     * case here, and a null graph type, leave the value unchanged.
     */
    private Float convertUnits(Float v) {
        if (graphType != null) {
            switch (graphType) {
            case SWIM_PACE_DISTANCE:
                if (unitSystem == UnitSystem.MeasurementType_Metric)
                    return UnitConversion.paceToMinutesPer100Meters(v);
                else
                    return UnitConversion.paceToMinutesPer100Yards(v);
            case SWIM_PACE_SPEED:
                if (unitSystem == UnitSystem.MeasurementType_Metric)
                    return UnitConversion.paceToMinutesPer100Meters(v);
                else
                    return UnitConversion.paceToMinutesPer100Yards(v);
            case ALTITUDE:
                if (unitSystem != UnitSystem.MeasurementType_Metric)
                    v = UnitConversion.metersToFeet(v);
                break;
            case DEPTH:
                if (unitSystem != UnitSystem.MeasurementType_Metric)
                    v = UnitConversion.metersToFeet(v);
                break;
            case TEMPERATURE:
            case DEPTH_TEMPERATURE:
                if (unitSystem != UnitSystem.MeasurementType_Metric)
                    v = UnitConversion.celciusToFahrenheit(v);
                break;
            case PACE:
                if (unitSystem == UnitSystem.MeasurementType_Metric)
                    v = UnitConversion.paceToMinutesPerKilometer(v);
                else
                    v = UnitConversion.paceToMinutesPerMile(v);
                break;
            case SPEED:
                if (unitSystem == UnitSystem.MeasurementType_Metric)
                    v = UnitConversion.mps2kmph(v);
                else
                    v = UnitConversion.mps2mph(v);
                break;
            case SPEED_KNOTS:
                v = UnitConversion.mps2knots(v);
                break;
                /* Relative level to a percent offset */
            case PERFORMANCE_LEVEL:
                v = (v - 1.0f) * 100;
                break;
            case EPOC:
                break;
            case HEARTRATE:
                break;
            case SEA_LEVEL_PRESSURE:
                break;
            case CADENCE:
                break;
            case POWER:
                break;
            case SWIM_PACE:
                break;
            }
        }
        return v;
    }

    /**
     * Picks the raw field for the graph type, or null when the sample lacks it. Integer-backed
     * fields are truncated through intValue, types with no case give 0, and a null graph type
     * gives null.
     */
    private static Float sampleValue(SampleEntry sp, MetricTypes.GraphType graphType) {
        Float v = null;
        Float pace = 0f;

        if (graphType != null) {
            switch (graphType) {
                case SWIM_PACE_DISTANCE:
                case SWIM_PACE:
                    if (sp.sampleSet.SwimmingPace != null)
                        v = sp.sampleSet.SwimmingPace;
                    break;
                case SWIM_PACE_SPEED:
                    if (sp.sampleSet.Speed != null) {
                        pace = UnitConversion.getPaceFromSpeed(sp.sampleSet.Speed);
                        /* A negative pace means the conversion failed */
                        if (pace == null || pace >= 0f)
                            v = pace;
                    }
                    break;
                case ALTITUDE:
                    v = sp.sampleSet.Altitude;
                    break;
                case EPOC:
                    v = sp.sampleSet.Epoc;
                    break;
                case HEARTRATE:
                    if (sp.sampleSet.HeartRate != null)
                        v = (float)sp.sampleSet.HeartRate.intValue();
                    break;
                case DEPTH:
                    if (sp.sampleSet.Depth != null)
                        v = sp.sampleSet.Depth;
                    break;
                case TEMPERATURE:
                    if (sp.sampleSet.Temperature != null)
                        v = sp.sampleSet.Temperature;
                    break;
                case DEPTH_TEMPERATURE:
                    if (sp.sampleSet.BottomTemperature != null)
                        v = (float)sp.sampleSet.BottomTemperature.intValue();
                    break;
                case PACE:
                    if (sp.sampleSet.Speed != null) {
                        pace = UnitConversion.getPaceFromSpeed(sp.sampleSet.Speed);
                        /* A negative pace means the conversion failed */
                        if (pace == null || pace >= 0f)
                            v = pace;
                    }
                    break;
                case SPEED:
                case SPEED_KNOTS:
                    if (sp.sampleSet.Speed != null)
                        v = sp.sampleSet.Speed;
                    break;
                case STROKERATE:
                    if (sp.sampleSet.SwimmingStrokeRate != null)
                        v = sp.sampleSet.SwimmingStrokeRate;
                    break;
                case SEA_LEVEL_PRESSURE:
                    if (sp.sampleSet.SeaLevelPressure != null)
                        v = (float)sp.sampleSet.SeaLevelPressure.intValue();
                    break;
                case CADENCE:
                    if (sp.sampleSet.Cadence != null)
                        v = sp.sampleSet.Cadence;
                    break;
                case POWER:
                    if (sp.sampleSet.Power != null)
                        v = (float)sp.sampleSet.Power.intValue();
                    break;
                case PERFORMANCE_LEVEL:
                    if (sp.sampleSet.RelativePerformanceLevel != null)
                        v = sp.sampleSet.RelativePerformanceLevel;
                    break;
                case SWIMMING_SWOLF:
                    if (sp.sampleSet.SwimmingSWOLF != null)
                        v = sp.sampleSet.SwimmingSWOLF;
                    break;
                default:
                    /* Unhandled graph types plot as zero */
                    v = 0f;
                    break;
            }
        }
        return v;
    }

    /**
     * Draws one segment per pair of neighbouring entries. Entry i sits at i / numSamples of the
     * width, so with 4 entries in a 400 px rect the first segment runs from 0 to 100 px.
     */
    private void drawSampleLines(Canvas canvas, Rect valueRect) {
        int numSamples = sampleEntries.size();

        /* No samples ! */
        if (numSamples == 0)
            return;

        Float lastValue = null;
        Float lastClampedValue = null;
        Float nextClampedValue = null;
        Float nextValue = null;


        // The range stays in raw units, since the sample values it is compared with are never
        // converted.
        Range<Float> range = new Range<Float>(clampToRange(forceMin ? rangeMin : valueRange.getLower()), clampToRange(forceMax ? rangeMax : valueRange.getUpper()));

        for (int i = 1; i < numSamples; i++) {

            // A start sample without a value reuses the previous value. Until one value has been
            // seen, pairs are skipped.
            Float sampleValue = sampleValue(sampleEntries.get(i - 1), graphType);
            if (sampleValue == null)
                sampleValue = lastValue;

            if (sampleValue == null) {
                continue;
            }

            lastValue = sampleValue;

            /* Fall back to the previous end point when the next sample has no value */
            Float currentValue = sampleValue(sampleEntries.get(i), graphType);
            if (currentValue != null)
                nextValue = currentValue;

            if (nextValue == null) {
                continue;
            }

            lastClampedValue = clampToRange(sampleValue);
            nextClampedValue = clampToRange(nextValue);

            float x1 = valueRect.left + valueRect.width() * (i - 1) / numSamples;
            float x2 = valueRect.left + valueRect.width() * i / numSamples;
            float y1, y2;

            // The flipped branch measures down from the top using the clamped range; the other
            // branch measures up from the bottom using the raw valueRange.
            if (flipped) {
                y1 = valueRect.top + valueRect.height() *
                        (lastClampedValue - range.getLower()) / (float) range.getRange();
                y2 = valueRect.top + valueRect.height() *
                        (nextClampedValue - range.getLower()) / (float) range.getRange();
            } else {
                y1 = valueRect.bottom - valueRect.height() *
                        (lastClampedValue - valueRange.getLower()) / (float) valueRange.getRange();
                y2 = valueRect.bottom - valueRect.height() *
                        (nextClampedValue - valueRange.getLower()) / (float) valueRange.getRange();
            }

            canvas.drawLine(x1, y1, x2, y2, linePaint);

            // Carries the clamped end value forward, so a missing next value repeats it on the
            // next segment.
            lastValue = nextClampedValue;
            nextValue = nextClampedValue;
        }
    }

    /**
     * Builds a path in the app cache dir from the graph type name, the move id and "M" or "I" for
     * the unit system, so each unit system gets its own name.
     */
    private String getCacheFileName() {
        File cacheDir = context.getCacheDir();

        String unitsStr = "I";

        if (unitSystem == UnitSystem.MeasurementType_Metric)
            unitsStr = "M";

        return cacheDir.getAbsolutePath()
                + String.format(Locale.getDefault(), "/%s_%s_%s", graphType.toString(), header.getId().toString(),
                        unitsStr);
    }

    /**
     * Height is 80% of the measured width, so a width of 500 px gives 400 px.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = (int)(width * 0.8);

        this.setMeasuredDimension(width, height);
    }

    /**
     * Moves the top edge up by 20% of the width stored at the last size change, which is 0 before
     * the first one.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        top -= (width * 0.2);
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Renders the whole graph into a new ARGB bitmap sized to the view. Any previous bitmap is
     * dropped without being recycled; only detaching recycles it.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w; height = h;

        int size = w;

        cachedBitmap = null;

        int padding = SelrozoApplication.dpToPx(15);
        // Sets 15 dp of padding on every side; the padding values read back below come from this
        // call.
        setPadding(padding, padding, padding, padding);

        cachedBitmap = Bitmap.createBitmap(size, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cachedBitmap);

        canvas.drawPaint(backgroundPaint);

        Rect gridRect = null;
        Rect valueRect = null;
        Rect timeRect = null;
        Rect finalRect = null;

        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();
        int valueWidth = SelrozoApplication.dpToPx(30);
        int valueMargin = SelrozoApplication.dpToPx(10);
        int valueHeightOffset = SelrozoApplication.dpToPx(30);
        int timeHeightOffset = SelrozoApplication.dpToPx(30);

        int width = getWidth();
        int height = getHeight();

        // The value column is 30 dp wide, with 30 dp kept clear at the top and 30 dp above the
        // bottom padding for the time labels. The time rect has zero height and only serves as the
        // text baseline.
        valueRect = new Rect(left, top + valueHeightOffset, left + valueWidth, height - bottom - timeHeightOffset);
        timeRect = new Rect(left + valueWidth + valueMargin, height - bottom, width - right, height - bottom);
        gridRect = new Rect(valueWidth + left + valueMargin, top + valueHeightOffset, width - right, getHeight() - bottom - timeHeightOffset);

        // Must run first: it sets labelWidth, which moves the left edges set just below.
        drawValueLabels(canvas, valueRect);

        // Start time labels and graph right of the widest value label
        timeRect.left = (int)labelWidth + left + valueMargin;
        // finalRect is the same object as gridRect, so the left edge change applies to both.
        finalRect = gridRect;
        finalRect.left = (int)labelWidth + left + valueMargin;

        drawTimeLabels(canvas, timeRect);
        drawGridLines(canvas, finalRect);
        drawSampleLines(canvas, finalRect);
    }

    /**
     * Draws only the cached bitmap, centered horizontally; since it is built at the view's width,
     * the offset is normally 0.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (cachedBitmap != null) {
            canvas.drawBitmap(cachedBitmap, (width - cachedBitmap.getWidth()) / 2, 0, bitmapPaint);
        }
    }

    /**
     * Shared by every MoveGraph instance and keyed by move id and graph type. It holds raw,
     * unconverted ranges, so the unit setting does not affect it, and nothing in this class
     * removes entries.
     */
    private static HashMap<Pair<StorageId, MetricTypes.GraphType>, Range<Float>> rangeCache;

    /**
     * Deepest bottom temperature per move id, filled by deepestBottomTemperature and never cleared
     * here.
     */
    private static Map<StorageId, Float> bottomTemperatureCache;

    /**
     * Latest uptime in milliseconds for each label; a repeated label overwrites its earlier time.
     */
    private static HashMap<String, Long> markTimestamps;

    public static void markTimestamp(String what) {
        if (markTimestamps == null)
            markTimestamps = new HashMap<String, Long>();

        markTimestamps.put(what, SystemClock.uptimeMillis());
    }

    /**
     * Returns the BottomTemperature, truncated to an integer, of the deepest sample that has both
     * depth and bottom temperature; on equal depths the first such sample wins. If no sample
     * qualifies or no depth is above 0, it returns 0. The result is cached per id, and later calls
     * for the same id ignore their samples argument.
     */
    public static float deepestBottomTemperature(StorageId id, MoveSamples samples) {
        if (bottomTemperatureCache == null) {
            bottomTemperatureCache = new HashMap<>();
        }

        if (bottomTemperatureCache.containsKey(id)) {
            return bottomTemperatureCache.get(id);
        } else {

            float max = 0;
            float temperature = 0;
            for (MoveSampleSet sample : samples.getSampleSets()) {
                if (sample.Depth != null && sample.BottomTemperature != null && sample.Depth > max) {
                    max = sample.Depth;
                    temperature = sample.BottomTemperature.intValue();
                }
            }

            bottomTemperatureCache.put(id, temperature);
            return temperature;
        }
    }

    /**
     * Returns (0, 0) for a null type or when no sample has a value, which shows up as min still
     * above max after the scan. Otherwise it returns the raw min and max: heart rates 120, none
     * and 150 give (120, 150). Results are cached only when the id is not null.
     */
    public static Range<Float> valueRangeFor(StorageId id, MoveSamples samples, MetricTypes.GraphType graphType) {

        if (graphType == null) {
            return new Range<Float>(0f, 0f);
        }

        markTimestamp(String.format("getValueRangeInSamples / %s", graphType.toString()));
        if (rangeCache == null) {
            rangeCache = new HashMap<Pair<StorageId, MetricTypes.GraphType>, Range<Float>>();
        }
        Range<Float> range = null;

        // android.util.Pair compares both members in equals and hashCode, so a freshly built key
        // finds an entry stored under an equal pair.
        if (If.notNull(id) && rangeCache.containsKey(new Pair<StorageId, MetricTypes.GraphType>(id, graphType))) {
            range = rangeCache.get(new Pair<StorageId, MetricTypes.GraphType>(id, graphType));
        } else {
            float min = 1e25f;
            float max = -1e25f;
            List<SampleEntry> dataPoints = buildSampleEntries(samples, graphType);
            for (SampleEntry dp : dataPoints) {
                Float v = sampleValue(dp, graphType);
                if (v != null) {
                    min = Math.min(min, v);
                    max = Math.max(max, v);
                }
            }

            if (min > max) {
                range = new Range<Float>(0f, 0f);
            } else {
                range = new Range<Float>(min, max);
            }

            if (If.notNull(id)) {
                rangeCache.put(new Pair<StorageId, MetricTypes.GraphType>(id, graphType), range);
            }
        }
        String.format("getValueRangeInSamples / %s", graphType.toString());

        return range;
    }

    /**
     * The header id doubles as the cache key, so two views of the same move and type share one
     * range.
     */
    private Range<Float> getValueRangeInSamples() {
        return valueRangeFor(header.getId(), samples, graphType);
    }

    /**
     * Returns the earliest and latest entry LocalTime in epoch milliseconds. Sample sets without a
     * time send a SampleSetMissingLocalTime event and are left out; if no entry has a time, the
     * result is (0, 0).
     */
    private Range<Long> getDurationRangeInSamples() {
        DateTime min = null;
        DateTime max = null;

        for (SampleEntry dp : sampleEntries) {
            DateTime t = null;
            if (dp.sampleSet != null)
                t = dp.sampleSet.LocalTime;
            else if (dp.mark != null)
                t = dp.mark.LocalTime;

            if (t == null) {
                if (dp.sampleSet != null) {
                    new SampleSetMissingLocalTime(dp.sampleSet).send();
                }
            } else if (min == null || max == null) {
                min = t;
                max = t;
            } else {
                if (t.compareTo(min) < 0)
                    min = t;
                if (t.compareTo(max) > 0)
                    max = t;
            }
        }

        long minT = 0;
        long maxT = 0;

        if (min != null)
            minT = min.getMillis();
        if (max != null)
            maxT = max.getMillis();

        return new Range<Long>(minT, maxT);
    }

    /**
     * Maps a value span to a grid step by thresholds, giving roughly 5 to 10 ticks: 180 gives 25,
     * 12 gives 2, and anything at or below 0.5, including zero or negative spans, gives 0.05.
     */
    private static double tickStep(double range) {

        if (range > 100000)
            return 20000;
        else if (range > 50000)
            return 10000;
        else if (range > 10000)
            return 2000;
        else if (range > 5000)
            return 1000;
        else if (range > 1000)
            return 200;
        else if (range > 500)
            return 100;
        else if (range > 250)
            return 50;
        else if (range > 150)
            return 25;
        else if (range > 100)
            return 20;
        else if (range > 50)
            return 10;
        else if (range > 25)
            return 5;
        else if (range > 15)
            return 2.5;
        else if (range > 10)
            return 2;
        else if (range > 5)
            return 1;
        else if (range > 2.5)
            return 0.5;
        else if (range > 1.5)
            return 0.25;
        else if (range > 1)
            return 0.2;
        else if (range > 0.5)
            return 0.2;
        return 0.05;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attached again at the size it had, the view gets no new size change, so the bitmap
        // recycled at detach is rebuilt here.
        if (cachedBitmap == null && width > 0 && height > 0) {
            onSizeChanged(width, height, width, height);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After recycling, onDraw draws nothing until onAttachedToWindow or a new size change
        // rebuilds the bitmap.
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }
}
