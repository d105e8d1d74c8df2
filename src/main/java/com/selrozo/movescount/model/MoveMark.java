/*
 * Describes one mark inside a move, such as a lap, a log start or stop, a dive event, a shot or a
 * catch, with its time, lap statistics and name-value attributes. getPosition pulls latitude and
 * longitude out of the attribute list. MoveMarkWithTimestamp builds a new mark from a time, a type
 * and attributes, and MoveMarkType maps integer mark codes to constants.
 */
package com.selrozo.movescount.model;

import android.annotation.SuppressLint;

import com.selrozo.movescount.format.FormattedValue;
import com.selrozo.movescount.maps.GeoPoint;

import java.util.List;

import org.joda.time.DateTime;

/**
 * The object holds data related to the marks in a move.
 */
public class MoveMark {
    public DateTime LocalTime;
    public String Notes;
    public MoveMarkType Type;
    public Float Distance;
    public Float Duration;
    public Integer MaxHR;
    public Integer MinHR;
    public Integer AvgHR;
    public Float MaxSpeed;
    public Float MinSpeed;
    public Float AvgSpeed;
    public Float AvgPerformanceLevel;
    public Float PerformanceLevel;
    public Float AvgCadence;
    public Float MinCadence;
    public Float MaxCadence;
    public Float MinPower;
    public Float MaxPower;
    public Float AvgPower;

    public FormattedValue time;

    // latitude, longitude, ...
    public List<MoveMarkAttribute> Attributes;

    public Integer SwimmingStyle;
    public Integer SwimmingStrokeCount;

    public Float Ascent;
    public Float Descent;
    public Float Po2;
    public Integer DiveMixtureID;

    public Integer NextActivityID;

    public Integer NextCustomModeID;

    public Float Heading;

    public Float DistanceFromPrevious;
    public List<Integer> SwimmingStyleCalibration;

    public Float SplitTimeFromPrevious;
    public Float SplitTimeFromStart;

    MoveMarkCatchAttribute catchAttribute;
    MoveMarkLocationAttribute locationAttribute;

    /*
    *   Move Mark Class helper methods
    */

    public GeoPoint getPosition() {
        // Starts at 0.0, 0.0, so a missing coordinate reads as zero; Attributes must be non-null,
        // and a value that is not a number makes Double.valueOf throw NumberFormatException.
        GeoPoint position = new GeoPoint(0.0, 0.0);
        // If a name appears more than once, the last matching attribute sets the coordinate.
        for (MoveMarkAttribute attribute : Attributes) {
            if ("latitude".equals(attribute.Name)) {
                position.latitude = Double.valueOf(attribute.Value);
            }
            if ("longitude".equals(attribute.Name)) {
                position.longitude = Double.valueOf(attribute.Value);
            }
        }
        return position;
    }

    @SuppressLint("Assert")
    public MoveMark MoveMarkWithTimestamp(DateTime timestamp, MoveMarkType type, FormattedValue timestampString, List<MoveMarkAttribute> attributes) {
        // Assertions run only with -ea; when they are enabled, at least one of the two time forms
        // must be given, and a null type fails with NullPointerException at the next check.
        assert timestamp != null || timestampString != null;
        // Accepted codes run from 0 to 12, the values held by MoveMarkType_Min and
        // MoveMarkType_Max.
        assert type.toInt() >= MoveMarkType.MoveMarkType_Min.toInt() && type.toInt() <= MoveMarkType.MoveMarkType_Max.toInt();

        // Builds a fresh mark and leaves this instance untouched; the attribute list is stored by
        // reference, not copied.
        MoveMark move = new MoveMark();
        move.LocalTime = timestamp;
        move.Type = type;
        move.time = timestampString;
        move.Attributes = attributes;

        return move;
    }

    /*
    *   Move Mark Support classes
    */

    public static class MoveMarkAttribute {

        public String Name;
        public String Value;

        public MoveMarkAttribute() {
        }

        public MoveMarkAttribute(String name, String val) {
            Name = name;
            Value = val;
        }
    }

    /**
     * Inner, non-static classes, so each instance can only be created through an enclosing
     * MoveMark.
     */
    public class Coordinate2D {
        float x;
        float y;

        Coordinate2D(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    public class MoveMarkLocationAttribute {
        Coordinate2D coordinate;
    }

    public class MoveMarkCatchAttribute extends MoveMarkLocationAttribute {
        CatchItem.CatchItemType type;
        int count;
    }

    /**
     * Codes jump from 3 to 5, so the code 4 maps to no constant.
     */
    public enum MoveMarkType {

        MoveMarkType_ManualLap(0),
        MoveMarkType_LogStarted(1),
        MoveMarkType_LogStopped(2),
        MoveMarkType_Interval(3),
        MoveMarkType_Distance(5),
        MoveMarkType_Event(6),
        MoveMarkType_StyleChanged(7),
        MoveMarkType_ActivityChanged(8),
        MoveMarkType_DiveEvent(9),
        MoveMarkType_Guidance(10),
        MoveMarkType_Shot(11),
        MoveMarkType_Catch(12),

        // Add before this line, swop other two items.
        MoveMarkType_Min(0),
        /**
         * Min and Max reuse the codes of ManualLap and Catch and serve only as range bounds.
         */
        MoveMarkType_Max(12);

        private int type;

        private MoveMarkType(int val) {
            this.type = val;
        }

        public final int toInt() {
            return type;
        }

        public static MoveMarkType fromValue(Integer val) {
            if(val != null) {
                // Scans in declaration order, so 0 returns MoveMarkType_ManualLap and 12 returns
                // MoveMarkType_Catch; Min and Max are never returned, and null or an unknown code
                // gives null.
                for (MoveMarkType e : MoveMarkType.values()) {
                    if(val == e.toInt()) {
                        return e;
                    }
                }
            }
            return null;
        }

        @Override
        public final String toString() {
            // Returns the code as text, e.g. "5" for MoveMarkType_Distance, not the constant name.
            return type + "";
        }
    }
}
