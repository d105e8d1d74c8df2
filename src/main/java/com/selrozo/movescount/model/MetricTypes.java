/*
 * Two enums map graph kinds and summary-metric kinds to the camel-case strings used as their
 * external names, and back again. Each constant stores its string and returns it from toString. A
 * static map keyed by that string is built once, when the enum class initialises, so fromString
 * can turn a name back into a constant with one lookup. Lookup is exact and case-sensitive, and
 * null or unknown input yields null, so callers must handle a null result.
 */
package com.selrozo.movescount.model;

import java.util.HashMap;

public class MetricTypes {

    private final static String TAG = MetricTypes.class.getSimpleName();

    public static enum GraphType {
        ALTITUDE("altitude"),
        EPOC("epoc"),
        HEARTRATE("heartrate"),
        DEPTH("depth"),
        DEPTH_TEMPERATURE("depthTemperature"),
        PACE("pace"),
        SPEED("speed"),
        SPEED_KNOTS("speedKnots"),
        STROKERATE("strokerate"),
        SEA_LEVEL_PRESSURE("seaLevelPressure"),
        SWIM_PACE("swimPace"),
        SWIM_PACE_DISTANCE("swimPaceDistance"),
        SWIM_PACE_SPEED("swimPaceSpeed"),
        SWIMMING_SWOLF("swimmingSwolf"),
        CADENCE("cadence"),
        POWER("power"),
        PERFORMANCE_LEVEL("performanceLevel"),
        TEMPERATURE("temperature");

        private final String strValue;

        GraphType(String strValue) {
            this.strValue = strValue;
        }

        /**
         * Enum constants are initialised before other static fields, so values() inside
         * getGraphMap already sees the full set when this map is built.
         */
        private static final HashMap<String, GraphType> graphMap = getGraphMap();

        private static HashMap<String, GraphType> getGraphMap() {
            HashMap<String, GraphType> map = new HashMap<String, GraphType>();
            for (GraphType type : GraphType.values()) {
                // Keys are toString() values such as "depthTemperature", not constant names like
                // DEPTH_TEMPERATURE; if two constants shared a string, the later one in values()
                // would overwrite the earlier.
                map.put(type.toString(), type);
            }
            return map;
        }

        @Override
        public final String toString() {
            return strValue;
        }

        /**
         * Returns the constant whose string matches exactly, e.g. "swimPace" gives SWIM_PACE,
         * while "SWIM_PACE", "SwimPace" or null give null.
         */
        public static GraphType fromString(String value) {
            if (value != null) {
                GraphType type = graphMap.get(value);
                if (type != null) {
                    return type;
                }
            }
            new StringBuilder("Unknown GraphType string: \"").append(value).append("\"");
            return null;
        }
    }

    /**
     * Same scheme as GraphType, for summary metrics; strings with dotted prefixes such as
     * "dive.mode" or "catch.fish" are plain characters to the lookup.
     */
    public static enum MetricType {
        ALTITUDE("altitude"),
        ASCENT("ascent"),
        AVG_HEARTRATE("avgHeartrate"),
        AVG_PACE("avgPace"),
        AVG_POWER("avgPower"),
        AVG_SPEED("avgSpeed"),
        AVG_SPEED_KNOTS("avgSpeedKnots"),
        AVG_SWOLF("avgSwolf"),
        AVG_TEMP("avgTemp"),
        BIKE_CADENCE("bikeCadence"),
        CADENCE("cadence"),
        DAYTIME("daytime"),
        DESCENT("descent"),
        DEVICE_BATTERY_CHARGE("deviceBatteryCharge"),
        DISTANCE("distance"),
        DIVE_TIME("dive.time"),
        DIVE_MODE("dive.mode"),
        DIVE_NUMBER_IN_SERIES("dive.numberInSeries"),
        DIVE_SURFACE_TIME("dive.surfaceTime"),
        DIVE_VISIBILITY("dive.visibility"),
        DIVE_MAX_DEPTH_TEMPERATURE("dive.maxDepthTemperature"),
        ENERGY("energy"),
        EPOC_PEAK("epocPeak"),
        HEARTRATE("heartrate"),
        HIGH_ALTITUDE("highAltitude"),
        INTENSITY("intensity"),
        LOW_ALTITUDE("lowAltitude"),
        MAX_DEPTH("maxDepth"),
        MAX_SPEED("maxSpeed"),
        MIN_HEARTRATE("minHeartRate"),
        MOMENTARY_ENERGY("momentaryEnergy"),
        MOVE_TYPE("moveType"),
        PACE("pace"),
        /**
         * Shares "epocPeak" with EPOC_PEAK; PEAK_EPOC comes later in values(), so it overwrites
         * that map entry and fromString("epocPeak") returns PEAK_EPOC, never EPOC_PEAK.
         */
        PEAK_EPOC("epocPeak"),
        PEAK_HEARTRATE("peakHeartRate"),
        PTE("pte"),
        PERFORMANCE_LEVEL("performanceLevel"),
        RECOVERY_TIME("recoveryTime"),
        SEA_LEVEL_PRESSURE("seaLevelPressure"),
        SPEED("speed"),
        SWIM_PACE("swimPace"),
        SWIM_PACE_SPEED("swimPaceSpeed"),
        TEMPERATURE("temperature"),
        TIME("time"),
        VERTICAL_SPEED("verticalSpeed"),
        CATCH_BIG_GAME("catch.bigGame"),
        CATCH_SMALL_GAME("catch.smallGame"),
        CATCH_BIRD("catch.bird"),
        CATCH_SHOT_COUNT("catch.shotCount"),
        CATCH_FISH("catch.fish");

        private final String strValue;

        MetricType(String strValue) {
            this.strValue = strValue;
        }

        private static final HashMap<String, MetricType> metricMap = getMetricMap();

        private static HashMap<String, MetricType> getMetricMap() {
            HashMap<String, MetricType> map = new HashMap<String, MetricType>();
            for (MetricType type : MetricType.values()) {
                map.put(type.toString(), type);
            }
            return map;
        }

        @Override
        public final String toString() {
            return strValue;
        }

        /**
         * Same contract as GraphType.fromString: null for null input or for a string that no
         * constant uses.
         */
        public static MetricType fromString(String value) {
            if (value != null) {
                MetricType type = metricMap.get(value);
                if (type != null) {
                    return type;
                }
            }
            new StringBuilder("Unknown MetricType string: \"").append(value).append("\"");
            return null;
        }
    }
}
