/*
 * Carries the summary attributes of one recorded activity, read from JSON by each field's
 * SerializedName key, with a plain getter and setter for every field. MetricParser reads only
 * ActivityID from it, to match a Datum to IncludesMetric entries. Most measures are doubles;
 * ActivityID, MoveID, UserID and Distance are ints, and StartDate is kept as an unparsed String.
 */
package com.selrozo.movescount.model.metric;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Info {

    /**
     * Join key that MetricParser.findBestValue compares with IncludesMetric.getActivityID.
     */
    @SerializedName("ActivityID")
    @Expose
    private int ActivityID;

    /**
     * Primitive number fields keep 0 or 0.0 when their JSON key is absent, so a missing value
     * looks the same as a real zero.
     */
    @SerializedName("HighestAltitude")
    @Expose
    private double HighestAltitude;

    @SerializedName("AvgTemp")
    @Expose
    private double AvgTemp;

    /**
     * Stays null when absent from the JSON.
     */
    @SerializedName("ActivityName")
    @Expose
    private String ActivityName;

    @SerializedName("MoveID")
    @Expose
    private int MoveID;

    /**
     * Like ActivityID, read as an int, so it stays 0 when absent.
     */
    @SerializedName("UserID")
    @Expose
    private int UserID;

    /**
     * Stored as read; this class converts the units of no measure.
     */
    @SerializedName("Duration")
    @Expose
    private double Duration;

    @SerializedName("DescentAltitude")
    @Expose
    private double DescentAltitude;

    @SerializedName("AscentAltitude")
    @Expose
    private double AscentAltitude;

    @SerializedName("AvgSpeed")
    @Expose
    private double AvgSpeed;

    /**
     * Kept as the raw JSON text; no date parsing or format check happens here.
     */
    @SerializedName("StartDate")
    @Expose
    private String StartDate;

    /**
     * Declared int, unlike the double measures around it.
     */
    @SerializedName("Distance")
    @Expose
    private int Distance;

    /**
     * Nothing keeps MinTemperature at or below AvgTemp and MaxTemperature; each is stored as read.
     */
    @SerializedName("MaxTemperature")
    @Expose
    private double MaxTemperature;

    @SerializedName("MinTemperature")
    @Expose
    private double MinTemperature;

    /**
     * Ascent and descent amounts and times are independent fields. Nothing here derives one from
     * another or checks them against Duration.
     */
    @SerializedName("AscentTime")
    @Expose
    private double AscentTime;

    /**
     * Read from keys separate from HighestAltitude, so all three altitude fields are stored with
     * no cross-check.
     */
    @SerializedName("HighAltitude")
    @Expose
    private double HighAltitude;

    @SerializedName("LowAltitude")
    @Expose
    private double LowAltitude;

    /**
     * Nothing keeps MaxSpeed at or above AvgSpeed.
     */
    @SerializedName("MaxSpeed")
    @Expose
    private double MaxSpeed;

    @SerializedName("DescentTime")
    @Expose
    private double DescentTime;

    /**
     * Gson builds instances through this no-argument constructor, so numbers start at zero and
     * both strings at null until filled.
     */
    public Info() {
    }

    /**
     * Takes all nineteen values positionally, in field declaration order. Many neighbouring
     * parameters are doubles, so swapping two of them still compiles, and callers must match the
     * order exactly.
     */
    public Info(int activityID, double highestAltitude, double avgTemp, String activityName, int moveID, int userID,
                double duration, double descentAltitude, double ascentAltitude, double avgSpeed, String startDate,
                int distance, double maxTemperature, double minTemperature, double ascentTime, double highAltitude,
                double lowAltitude, double maxSpeed, double descentTime) {
        ActivityID = activityID;
        HighestAltitude = highestAltitude;
        AvgTemp = avgTemp;
        ActivityName = activityName;
        MoveID = moveID;
        UserID = userID;
        Duration = duration;
        DescentAltitude = descentAltitude;
        AscentAltitude = ascentAltitude;
        AvgSpeed = avgSpeed;
        StartDate = startDate;
        Distance = distance;
        MaxTemperature = maxTemperature;
        MinTemperature = minTemperature;
        AscentTime = ascentTime;
        HighAltitude = highAltitude;
        LowAltitude = lowAltitude;
        MaxSpeed = maxSpeed;
        DescentTime = descentTime;
    }

    /**
     * @return The ActivityID
     */
    public int getActivityID() {
        return ActivityID;
    }

    /**
     * @param activityID The ActivityID
     */
    public void setActivityID(int activityID) {
        // Overwrites without validation; changing it alters which Datum MetricParser matches for
        // an activity.
        this.ActivityID = activityID;
    }

    /**
     * @return The HighestAltitude
     */
    public double getHighestAltitude() {
        return HighestAltitude;
    }

    /**
     * @param highestAltitude The HighestAltitude
     */
    public void setHighestAltitude(double highestAltitude) {
        this.HighestAltitude = highestAltitude;
    }

    /**
     * @return The AvgTemp
     */
    public double getAvgTemp() {
        return AvgTemp;
    }

    /**
     * @param avgTemp The AvgTemp
     */
    public void setAvgTemp(double avgTemp) {
        this.AvgTemp = avgTemp;
    }

    /**
     * @return The ActivityName
     */
    public String getActivityName() {
        return ActivityName;
    }

    /**
     * @param activityName The ActivityName
     */
    public void setActivityName(String activityName) {
        this.ActivityName = activityName;
    }

    /**
     * @return The MoveID
     */
    public int getMoveID() {
        return MoveID;
    }

    /**
     * @param moveID The MoveID
     */
    public void setMoveID(int moveID) {
        this.MoveID = moveID;
    }

    /**
     * @return The UserID
     */
    public int getUserID() {
        return UserID;
    }

    /**
     * @param userID The UserID
     */
    public void setUserID(int userID) {
        this.UserID = userID;
    }

    /**
     * @return The Duration
     */
    public double getDuration() {
        return Duration;
    }

    /**
     * @param duration The Duration
     */
    public void setDuration(double duration) {
        this.Duration = duration;
    }

    /**
     * @return The DescentAltitude
     */
    public double getDescentAltitude() {
        return DescentAltitude;
    }

    /**
     * @param descentAltitude The DescentAltitude
     */
    public void setDescentAltitude(double descentAltitude) {
        this.DescentAltitude = descentAltitude;
    }

    /**
     * @return The AscentAltitude
     */
    public double getAscentAltitude() {
        return AscentAltitude;
    }

    /**
     * @param ascentAltitude The AscentAltitude
     */
    public void setAscentAltitude(double ascentAltitude) {
        this.AscentAltitude = ascentAltitude;
    }

    /**
     * @return The AvgSpeed
     */
    public double getAvgSpeed() {
        return AvgSpeed;
    }

    /**
     * @param avgSpeed The AvgSpeed
     */
    public void setAvgSpeed(double avgSpeed) {
        this.AvgSpeed = avgSpeed;
    }

    /**
     * @return The StartDate
     */
    public String getStartDate() {
        return StartDate;
    }

    /**
     * @param startDate The startDate
     */
    public void setStartDate(String startDate) {
        // Stores the text as given, with no parsing; null clears it.
        this.StartDate = startDate;
    }

    /**
     * @return The Distance
     */
    public int getDistance() {
        return Distance;
    }

    /**
     * @param distance The Distance
     */
    public void setDistance(int distance) {
        // Accepts negative values too; none of the setters here checks a range.
        this.Distance = distance;
    }

    /**
     * @return The MaxTemperature
     */
    public double getMaxTemperature() {
        return MaxTemperature;
    }

    /**
     * @param maxTemperature The MaxTemperature
     */
    public void setMaxTemperature(double maxTemperature) {
        this.MaxTemperature = maxTemperature;
    }

    /**
     * @return The MinTemperature
     */
    public double getMinTemperature() {
        return MinTemperature;
    }

    /**
     * @param minTemperature The MinTemperature
     */
    public void setMinTemperature(double minTemperature) {
        this.MinTemperature = minTemperature;
    }

    /**
     * @return The AscentTime
     */
    public double getAscentTime() {
        return AscentTime;
    }

    /**
     * @param ascentTime The AscentTime
     */
    public void setAscentTime(double ascentTime) {
        this.AscentTime = ascentTime;
    }

    /**
     * @return The HighAltitude
     */
    public double getHighAltitude() {
        return HighAltitude;
    }

    /**
     * @param highAltitude The HighAltitude
     */
    public void setHighAltitude(double highAltitude) {
        this.HighAltitude = highAltitude;
    }

    /**
     * @return The LowAltitude
     */
    public double getLowAltitude() {
        return LowAltitude;
    }

    /**
     * @param lowAltitude The LowAltitude
     */
    public void setLowAltitude(double lowAltitude) {
        this.LowAltitude = lowAltitude;
    }

    /**
     * @return The MaxSpeed
     */
    public double getMaxSpeed() {
        return MaxSpeed;
    }

    /**
     * @param maxSpeed The MaxSpeed
     */
    public void setMaxSpeed(double maxSpeed) {
        this.MaxSpeed = maxSpeed;
    }

    /**
     * @return The DescentTime
     */
    public double getDescentTime() {
        return DescentTime;
    }

    /**
     * @param descentTime The DescentTime
     */
    public void setDescentTime(double descentTime) {
        this.DescentTime = descentTime;
    }
}
