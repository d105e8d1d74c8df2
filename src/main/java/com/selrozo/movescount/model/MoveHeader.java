/*
 * Carries a move's summary data: times, device and source, heart rate, speed, cadence, power,
 * altitude, dive values and catch counts, plus nested dive, IBI, sample, track and mark objects.
 * Fields are public and mostly boxed, so values missing from the input stay null; MoveData extends
 * this class with resource links. Two transient members, the storage id and the completion flag,
 * hold local state that is not part of the serialized shape.
 */
package com.selrozo.movescount.model;

import com.selrozo.movescount.storage.util.StorageId;

import java.util.List;

import org.joda.time.DateTime;

/**
 * DTO object containing move metadata as represented in JSON..
 */
public class MoveHeader {
    public String SelfURI;
    public String UTCStartTime;
    /**
     * The local start is a Joda DateTime while the UTC start stays a raw string, so the two need
     * different handling when read or compared.
     */
    public DateTime LocalStartTime;
    public String Source;
    public String DeviceName;
    public String SessionName;
    public String Notes;
    public Integer MemberID;
    public Integer MoveID;
    public Double Duration;
    public Double FlatTime;
    public Double AscentTime;
    public Double DescentTime;
    public Integer Energy;
    public Integer AvgHR;
    public Integer MinHR;
    public Integer PeakHR;
    public String MemberURI;
    public Float PeakTrainingEffect;
    public Integer Feeling;
    public Integer Weather;
    public String Tags;
    public Float MaxDepth;
    public Integer Visibility;
    public Float MaxTemp;
    public Float MinTemp;
    public Float AvgTemp;
    public Float MaxSpeed;
    public Float AvgSpeed;
    public Float AvgCadence;
    public Float MaxCadence;
    public Float MaxBikeCadence;
    public Float AvgBikeCadence;
    public Float MaxPower;
    public Float AvgPower;
    public Double AscentAltitude;
    public Double StartLatitude;
    public Double StartLongitude;
    public Integer Distance;
    public Double DescentAltitude;
    public Float AvgSwolf;
    public Float LowAltitude;
    public Float HighAltitude;
    public Float PeakEpoc;
    public Float RecoveryTime;
    public Integer Intensity;
    public Boolean ModifiedByUser;
    public Integer Type;
    public Integer TotalEMG;
    public Integer AvgEMG;
    public Float RightEMG;
    public Float LeftEMG;
    public Float FrontEMG;
    public Float BackEMG;
    public Integer ActivityID;
    public String LocationName;
    public List<Integer> LoggedRuleIDs = null;
    public List<Integer> EMGChannels;

    public DateTime LastModifiedDate;
    /**
     * Primitive, so it reads false when the input omits it, unlike the boxed fields around it,
     * which read null.
     */
    public boolean IsDeleted;
    public String DeviceSerialNumber;

    public Integer DiveMode;
    public Integer DiveAltitudeMode;
    public Integer DiveNumberInSeries;
    public Integer DiveDaysInSeries;
    public Integer DiveAlgorithm;
    public Integer DesaturationTime;
    public Integer DiveConservatism;
    public Integer SurfaceTime;

    public Integer BigGameCount;
    public Integer SmallGameCount;
    public Integer BirdCount;
    public Integer FishCount;
    public Integer ShotCount;

    public List<CatchItem> CatchItems;

    // nested objects
    public MoveDiveData DiveData = null;
    /**
     * Nested objects stay null until filled, so readers must null-check each one before use.
     */
    public MoveIBIData IBIData = null;
    public MoveSamples Samples = null;
    public MoveTrack Track = null;
    public List<MoveMark> Marks = null;

    // transient
    transient private StorageId id = StorageId.empty();

    /**
     * The id is transient, so Java serialization skips it, as Gson does with its default settings;
     * it starts as StorageId.empty() and keeps that value until this is called, and passing null
     * makes getId return null.
     */
    public void setId(StorageId id) {
        this.id = id;
    }

    public StorageId getId() {
        return id;
    }

    /**
     * Transient and true by default, so a newly created or parsed header counts as completed until
     * code sets it to false.
     */
    public transient boolean mIsCompleted = true;
}
