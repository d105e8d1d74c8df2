/*
 * Turns a move's summary header, or one of its sample sets, into display values for a metric type,
 * sending every value through one shared SelrozoFormatter. Callers can use hasMetric to decide
 * whether a header has something worth showing, then call formatHeader or formatSample to get the
 * value. The small public helpers serve fixed header fields with a caller-chosen precision class,
 * and formatHeader reuses them with none. Both lookup methods catch any exception and return null,
 * so a missing header, sample or DiveData block, or an unmapped metric, gives a null result rather
 * than a crash.
 */
package com.selrozo.movescount.format;

import com.selrozo.movescount.model.MetricTypes.MetricType;
import com.selrozo.movescount.model.MoveHeader;
import com.selrozo.movescount.model.MoveSampleSet;
import com.selrozo.movescount.util.SelrozoFormatter;

/**
 * Maps each MetricType to the MoveHeader or MoveSampleSet field that feeds it, then hands
 * formatting to the SelrozoFormatter. The header path and the sample path read different fields for
 * the same metric, so they are kept separate.
 */
public class MetricFormatter {
    @SuppressWarnings("unused")
    private static final String TAG = MetricFormatter.class.getSimpleName();

    /**
     * The one formatter every call delegates to; this class only picks the field and the metric,
     * and all unit, precision and null handling of the value itself happens there.
     */
    private final SelrozoFormatter formatter;

    public MetricFormatter(SelrozoFormatter formatter) {
        this.formatter = formatter;
    }

    /**
     * Reads the header field directly, so a null header throws here; precisionClass is passed
     * through unchanged, and formatHeader passes null for it.
     */
    public final FormattedValue formatDistance(MoveHeader header, Integer precisionClass) {
        return formatter.format(MetricType.DISTANCE, precisionClass, header.Distance);
    }

    /**
     * Same pattern as formatDistance, using the Duration field; formatHeader also reaches it for
     * TIME, with a null precision class.
     */
    public final FormattedValue formatTime(MoveHeader header, Integer precisionClass) {
        return formatter.format(MetricType.TIME, precisionClass, header.Duration);
    }

    /**
     * Daytime takes no precision class, so null is always passed.
     */
    public final FormattedValue formatDaytime(MoveHeader header) {
        return formatter.format(MetricType.DAYTIME, null, header.LocalStartTime);
    }

    public final FormattedValue formatDiveMode(MoveHeader header) {
        // DiveData is optional on a header; when it is absent, a null mode is handed to the
        // formatter instead of throwing.
        Integer diveMode = header.DiveData != null ? header.DiveData.DiveMode : null;
        return formatter.format(MetricType.DIVE_MODE, null, diveMode);
    }

    /**
     * Same null guard as formatDiveMode, with the caller's precision class passed through.
     */
    public final FormattedValue formatMaxDepth(MoveHeader header, Integer precisionClass) {
        Float maxDepth = header.DiveData != null ? header.DiveData.MaximumDepth : null;
        return formatter.format(MetricType.MAX_DEPTH, precisionClass, maxDepth);
    }

    /**
     * Walks Marks from the last entry back to the first and formats the first non-null
     * PerformanceLevel it meets, so the level latest in the list wins. With levels [1.2, null,
     * 0.8, null], it skips index 3 and returns 0.8 formatted. It returns null without calling the
     * formatter when Marks is null, empty or holds no level.
     */
    private FormattedValue formatPerformanceLevel(MoveHeader header) {
        if (header.Marks != null) {
            for (int i = header.Marks.size() - 1; i >= 0; --i) {
                Float performanceLevel = header.Marks.get(i).PerformanceLevel;
                if (performanceLevel != null) {
                    return formatter.format(MetricType.PERFORMANCE_LEVEL, null, performanceLevel);
                }
            }
        }
        return null;
    }

    /**
     * Reports whether the header holds a usable value for the metric. Many cases need the field
     * non-null and non-zero, so a recorded zero counts as absent, and every case that reads no
     * header field always answers false. A null metric answers false, but a null header throws in
     * any case that reads a field.
     */
    public final boolean hasMetric(MoveHeader header, MetricType metric) {
        if (metric == null) {
            return false;
        }
        switch (metric) {
            case ALTITUDE:
                return false;
            case ASCENT:
                return header.AscentAltitude != null && header.AscentAltitude != 0;
            case AVG_HEARTRATE:
                // intValue drops any fraction before the zero test, so an average below one whole
                // unit counts as absent.
                return header.AvgHR != null && header.AvgHR.intValue() != 0;
            case AVG_PACE:
            case SWIM_PACE_SPEED:
                // Pace metrics need more than a non-zero speed: only AvgSpeed above 0.56 counts,
                // so 0.5 answers false here while AVG_SPEED below accepts it.
                return header.AvgSpeed != null && header.AvgSpeed > 0.56;
            case AVG_POWER:
                return header.AvgPower != null && header.AvgPower != 0;
            case AVG_SPEED:
            case AVG_SPEED_KNOTS:
                return header.AvgSpeed != null && header.AvgSpeed != 0;
            case AVG_SWOLF:
                return header.AvgSwolf != null && header.AvgSwolf != 0;
            case AVG_TEMP:
                return header.AvgTemp != null && header.AvgTemp != 0;
            case BIKE_CADENCE:
                return false;
            case CADENCE:
                return header.AvgCadence != null && header.AvgCadence != 0;
            case CATCH_BIRD:
                return header.BirdCount != null && header.BirdCount != 0;
            case CATCH_BIG_GAME:
                return header.BigGameCount != null && header.BigGameCount != 0;
            case CATCH_FISH:
                return header.FishCount != null && header.FishCount != 0;
            case CATCH_SHOT_COUNT:
                return header.ShotCount != null && header.ShotCount != 0;
            case CATCH_SMALL_GAME:
                return header.SmallGameCount != null && header.SmallGameCount != 0;
            case DAYTIME:
                return header.LocalStartTime != null;
            case DESCENT:
                return header.DescentAltitude != null && header.DescentAltitude != 0;
            case DEVICE_BATTERY_CHARGE:
                return false;
            case DISTANCE:
                return header.Distance != null && header.Distance.intValue() != 0;
            case DIVE_MAX_DEPTH_TEMPERATURE:
                return false;
            case DIVE_MODE:
                // Dive fields are tested for null only, so a zero value such as a surface time of
                // 0 still counts as present, and a header without DiveData answers false.
                return header.DiveData != null && header.DiveData.DiveMode != null;
            case DIVE_NUMBER_IN_SERIES:
                return header.DiveData != null && header.DiveData.DiveNumberInSeries != null;
            case DIVE_SURFACE_TIME:
                return header.DiveData != null && header.DiveData.SurfaceTime != null;
            case DIVE_TIME:
                // Unlike TIME, a zero Duration still counts as present here.
                return header.Duration != null;
            case DIVE_VISIBILITY:
                return header.DiveData != null && header.DiveData.Visibility != null;
            case ENERGY:
                return header.Energy != null && header.Energy.intValue() != 0;
            case HEARTRATE:
                return false;
            case HIGH_ALTITUDE:
                // Compared against 0f, so only an exact zero counts as absent and a negative
                // altitude counts as present.
                return header.HighAltitude != null && header.HighAltitude != 0f;
            case INTENSITY:
                return false;
            case LOW_ALTITUDE:
                return header.LowAltitude != null && header.LowAltitude != 0f;
            case MAX_DEPTH:
                return header.DiveData != null && header.DiveData.MaximumDepth != null;
            case MAX_SPEED:
                return header.MaxSpeed != null && header.MaxSpeed != 0;
            case MIN_HEARTRATE:
                return false;
            case MOMENTARY_ENERGY:
                return false;
            case MOVE_TYPE:
                return false;
            case PACE:
                return false;
            case PEAK_EPOC:
                return header.PeakEpoc != null && header.PeakEpoc != 0f;
            case PEAK_HEARTRATE:
                return false;
            case PERFORMANCE_LEVEL:
                // Presence is decided by running the full mark scan and formatting, so this case
                // calls the formatter even though its result is discarded.
                return formatPerformanceLevel(header) != null;
            case PTE:
                return header.PeakTrainingEffect != null && header.PeakTrainingEffect != 0f;
            case RECOVERY_TIME:
                return header.RecoveryTime != null && header.RecoveryTime != 0f;
            case SEA_LEVEL_PRESSURE:
                return false;
            case SPEED:
                return false;
            case SWIM_PACE:
                return false;
            case TEMPERATURE:
                return false;
            case TIME:
                // A zero Duration counts as absent here, unlike DIVE_TIME above.
                return header.Duration != null && header.Duration != 0;
            case VERTICAL_SPEED:
                return false;
            default:
                String.format("Unknown metric %s", metric.toString());
                return false;
        }
    }

    /**
     * Formats one metric from a single sample set. Each mapped metric reads one sample field, and
     * every call passes a null precision class except TIME, which passes 5. A null metric, a
     * metric with no sample field, or a null sample yields null, and any exception thrown while
     * reading or formatting is caught and also yields null.
     */
    public final FormattedValue formatSample(MoveSampleSet sample, MetricType metric) {
        if (metric == null) return null;
        FormattedValue formatted = null;
        try {
            switch (metric) {
                case ALTITUDE:
                    formatted = formatter.format(metric, null, sample.Altitude);
                    break;
                case ASCENT:
                    formatted = formatter.format(metric, null, sample.Ascent);
                    break;
                case AVG_HEARTRATE:
                    formatted = formatter.format(metric, null, sample.AverageHeartRate);
                    break;
                // Both metrics read AverageSpeed; only the metric handed on to the formatter tells
                // them apart.
                case AVG_PACE:
                case SWIM_PACE_SPEED:
                    formatted = formatter.format(metric, null, sample.AverageSpeed);
                    break;
                case AVG_SPEED:
                    formatted = formatter.format(metric, null, sample.AverageSpeed);
                    break;
                case BIKE_CADENCE:
                    formatted = formatter.format(metric, null, sample.BikeCadence);
                    break;
                case CADENCE:
                    formatted = formatter.format(metric, null, sample.Cadence);
                    break;
                // Cases that only break leave formatted null, the same result an unknown metric
                // gets.
                case DAYTIME:
                    break;
                case DESCENT:
                    formatted = formatter.format(metric, null, sample.Descent);
                    break;
                case DEVICE_BATTERY_CHARGE:
                    formatted = formatter.format(metric, null, sample.DeviceBatteryCharge);
                    break;
                case DISTANCE:
                    formatted = formatter.format(metric, null, sample.Distance);
                    break;
                case DIVE_MAX_DEPTH_TEMPERATURE:
                    break;
                case DIVE_MODE:
                    break;
                case DIVE_NUMBER_IN_SERIES:
                    break;
                case DIVE_SURFACE_TIME:
                    break;
                case DIVE_TIME:
                    break;
                case DIVE_VISIBILITY:
                    break;
                case ENERGY:
                    formatted = formatter.format(metric, null, sample.Energy);
                    break;
                case HEARTRATE:
                    formatted = formatter.format(metric, null, sample.HeartRate);
                    break;
                case HIGH_ALTITUDE:
                    formatted = formatter.format(metric, null, sample.HighAltitude);
                    break;
                case INTENSITY:
                    break;
                case LOW_ALTITUDE:
                    formatted = formatter.format(metric, null, sample.LowAltitude);
                    break;
                case MAX_DEPTH:
                    break;
                case MAX_SPEED:
                    formatted = formatter.format(metric, null, sample.MaxSpeed);
                    break;
                case MIN_HEARTRATE:
                    formatted = formatter.format(metric, null, sample.MinHeartRate);
                    break;
                case MOMENTARY_ENERGY:
                    formatted = formatter.format(metric, null, sample.MomentaryEnergy);
                    break;
                case MOVE_TYPE:
                    break;
                // PACE, SPEED and SWIM_PACE all read Speed; the metric passed on decides how it is
                // presented.
                case PACE:
                    formatted = formatter.format(metric, null, sample.Speed);
                    break;
                case PEAK_HEARTRATE:
                    formatted = formatter.format(metric, null, sample.PeakHeartRate);
                    break;
                case PTE:
                    formatted = formatter.format(metric, null, sample.PeakTrainingEffect);
                    break;
                case RECOVERY_TIME:
                    formatted = formatter.format(metric, null, sample.RecoveryTime);
                    break;
                case SEA_LEVEL_PRESSURE:
                    formatted = formatter.format(metric, null, sample.SeaLevelPressure);
                    break;
                case SPEED:
                    formatted = formatter.format(metric, null, sample.Speed);
                    break;
                case SWIM_PACE:
                    formatted = formatter.format(metric, null, sample.Speed);
                    break;
                case TEMPERATURE:
                    formatted = formatter.format(metric, null, sample.Temperature);
                    break;
                case TIME:
                    // The only sample metric given a fixed precision class, 5, rather than null.
                    formatted = formatter.format(metric, 5, sample.Duration);
                    break;
                case VERTICAL_SPEED:
                    formatted = formatter.format(metric, null, sample.VerticalSpeed);
                    break;
                default:
                    new StringBuilder("Missing formatter for metric: ").append(metric);
                    break;
            }
        } catch (Exception e) {
            new StringBuilder("Got exception while formatting measurement for metric ").append(metric);
        }
        // formatted is still null after a caught failure, because the throwing assignment never
        // completed.
        return formatted;
    }

    /**
     * Header counterpart of formatSample. Metrics read a header field either directly or through
     * the public helpers or getCatchCount, and each call passes a null precision class. There is
     * no explicit null check on metric: switching on null throws inside the try, so a null metric,
     * like a null header or any formatter failure, returns null.
     */
    public final FormattedValue formatHeader(MoveHeader header, MetricType metric) {
        FormattedValue formatted = null;
        try {
            switch (metric) {
                case ALTITUDE:
                    break;
                case ASCENT:
                    formatted = formatter.format(MetricType.ASCENT, null, header.AscentAltitude);
                    break;
                case AVG_HEARTRATE:
                    formatted = formatter.format(MetricType.AVG_HEARTRATE, null, header.AvgHR);
                    break;
                // AVG_PACE, SWIM_PACE_SPEED, AVG_SPEED and AVG_SPEED_KNOTS all read AvgSpeed; only
                // the metric constant passed on differs.
                case AVG_PACE:
                    formatted = formatter.format(MetricType.AVG_PACE, null, header.AvgSpeed);
                    break;
                case SWIM_PACE_SPEED:
                    formatted = formatter.format(MetricType.SWIM_PACE_SPEED, null, header.AvgSpeed);
                    break;
                case AVG_POWER:
                    formatted = formatter.format(MetricType.AVG_POWER, null, header.AvgPower);
                    break;
                case AVG_SPEED:
                    formatted = formatter.format(MetricType.AVG_SPEED, null, header.AvgSpeed);
                    break;
                case AVG_SPEED_KNOTS:
                    formatted = formatter.format(MetricType.AVG_SPEED_KNOTS, null, header.AvgSpeed);
                    break;
                case AVG_SWOLF:
                    formatted = formatter.format(MetricType.AVG_SWOLF, null, header.AvgSwolf);
                    break;
                case AVG_TEMP:
                    formatted = formatter.format(MetricType.AVG_TEMP, null, header.AvgTemp);
                    break;
                case BIKE_CADENCE:
                    break;
                case CADENCE:
                    formatted = formatter.format(MetricType.CADENCE, null, header.AvgCadence);
                    break;
                case CATCH_BIRD:
                case CATCH_BIG_GAME:
                case CATCH_SMALL_GAME:
                case CATCH_FISH:
                case CATCH_SHOT_COUNT:
                    // The five catch metrics share one call: getCatchCount picks the count field,
                    // and the metric itself is passed on.
                    formatted = formatter.format(metric, null, getCatchCount(header, metric));
                    break;
                case DAYTIME:
                    formatted = formatDaytime(header);
                    break;
                case DESCENT:
                    formatted = formatter.format(MetricType.DESCENT, null, header.DescentAltitude);
                    break;
                case DEVICE_BATTERY_CHARGE:
                    break;
                case DISTANCE:
                    // Reuses formatDistance with no precision class, as TIME and MAX_DEPTH below
                    // do with their helpers.
                    formatted = formatDistance(header, null);
                    break;
                case DIVE_MAX_DEPTH_TEMPERATURE:
                    break;
                case DIVE_MODE:
                    formatted = formatDiveMode(header);
                    break;
                // DiveData may be missing, so the value falls back to null and the formatter still
                // runs with it.
                case DIVE_NUMBER_IN_SERIES: {
                    Integer value =
                            header.DiveData != null ? header.DiveData.DiveNumberInSeries : null;
                    formatted = formatter.format(MetricType.DIVE_NUMBER_IN_SERIES, null, value);
                    break;
                }
                case DIVE_SURFACE_TIME: {
                    Integer value = header.DiveData != null ? header.DiveData.SurfaceTime : null;
                    formatted = formatter.format(MetricType.DIVE_SURFACE_TIME, null, value);
                    break;
                }
                case DIVE_TIME:
                    formatted = formatter.format(MetricType.DIVE_TIME, null, header.Duration);
                    break;
                case DIVE_VISIBILITY: {
                    Integer value = header.DiveData != null ? header.DiveData.Visibility : null;
                    formatted = formatter.format(MetricType.DIVE_VISIBILITY, null, value);
                    break;
                }
                case ENERGY:
                    formatted = formatter.format(MetricType.ENERGY, null, header.Energy);
                    break;
                case HEARTRATE:
                    break;
                case HIGH_ALTITUDE:
                    formatted = formatter.format(MetricType.HIGH_ALTITUDE, null, header.HighAltitude);
                    break;
                case INTENSITY:
                    break;
                case LOW_ALTITUDE:
                    formatted = formatter.format(MetricType.LOW_ALTITUDE, null, header.LowAltitude);
                    break;
                case MAX_DEPTH:
                    formatted = formatMaxDepth(header, null);
                    break;
                case MAX_SPEED:
                    formatted = formatter.format(MetricType.MAX_SPEED, null, header.MaxSpeed);
                    break;
                case MIN_HEARTRATE:
                    break;
                case MOMENTARY_ENERGY:
                    break;
                case MOVE_TYPE:
                    break;
                case PACE:
                    break;
                case PEAK_EPOC:
                    formatted = formatter.format(MetricType.PEAK_EPOC, null, header.PeakEpoc);
                    break;
                case PEAK_HEARTRATE:
                    break;
                case PERFORMANCE_LEVEL:
                    // Returns the helper's result directly, which is null, with no formatter call,
                    // when no mark has a level.
                    formatted = formatPerformanceLevel(header);
                    break;
                case PTE:
                    formatted = formatter.format(MetricType.PTE, null, header.PeakTrainingEffect);
                    break;
                case RECOVERY_TIME:
                    formatted = formatter.format(MetricType.RECOVERY_TIME,
                            null, header.RecoveryTime);
                    break;
                case SEA_LEVEL_PRESSURE:
                    break;
                case SPEED:
                    break;
                case SWIM_PACE:
                    break;
                case TEMPERATURE:
                    break;
                case TIME:
                    formatted = formatTime(header, null);
                    break;
                case VERTICAL_SPEED:
                    break;
                default:
                    String.format("Unknown metric %s", metric.toString());
                    break;
            }
        } catch (Exception e) {
            new StringBuilder("Measurement for metric ").append(metric).append(" not available.");
        }
        // Null here can mean the metric has no header mapping, the formatter returned null, or a
        // failure was caught above.
        return formatted;
    }

    /**
     * Maps each catch metric to its own header count and gives null for any other type;
     * formatHeader calls it only from its catch cases, so that path never reaches the default.
     */
    private static Integer getCatchCount(MoveHeader header, MetricType catchType) {
        Integer count;
        switch (catchType) {
            case CATCH_BIG_GAME:
                count = header.BigGameCount;
                break;
            case CATCH_BIRD:
                count = header.BirdCount;
                break;
            case CATCH_SMALL_GAME:
                count = header.SmallGameCount;
                break;
            case CATCH_FISH:
                count = header.FishCount;
                break;
            case CATCH_SHOT_COUNT:
                count = header.ShotCount;
                break;
            default:
                count = null;
        }
        return count;
    }
}
