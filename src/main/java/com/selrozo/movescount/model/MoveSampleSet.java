/*
 * Holds one timestamped set of workout sensor readings as public nullable fields, where null means
 * that reading is absent. Sets are ordered and hashed by LocalTime alone, so sorting a list of
 * them puts them in time order with time-less sets first. The copy constructor duplicates a set
 * field by field, and toString renders only the readings that are present, which keeps the text
 * short for sparse samples.
 */
package com.selrozo.movescount.model;

import android.text.TextUtils;

import java.util.List;

import org.joda.time.DateTime;

public class MoveSampleSet implements Comparable<MoveSampleSet> {

    /**
     * Every field starts null and is set directly by callers; a null reading is skipped by
     * toString and copied as null by the copy constructor.
     */
    public DateTime LocalTime = null;
    public Float Altitude = null;
    public Float BikeCadence = null;
    public Float Cadence = null;
    public Integer Distance = null;
    public Integer Duration = null;
    /**
     * List fields are held by reference, so the copy constructor shares them rather than copying
     * their elements.
     */
    public List<Integer> EMG = null;
    public Integer Energy = null;
    public Float EnergyConsumption = null;
    public Integer HeartRate = null;
    public Integer AverageHeartRate = null;
    public Integer MinHeartRate = null;
    public Integer PeakHeartRate = null;

    public List<Float> RuleOutputs = null;
    public Float Speed = null;
    public Float AverageSpeed = null;
    public Float MaxSpeed = null;
    public Float SwimPace = null;
    public Integer SwimmingStrokeType = null;
    public Float SwimmingSWOLF = null;
    public Integer SwimmingStrokeCount = null;
    public Float SwimmingStrokeRate = null;
    public Float SwimmingPace = null;
    public Float Temperature = null;
    public Float Latitude = null;
    public Float Longitude = null;
    public Float Ascent = null;
    public Float Descent = null;
    public Float VerticalSpeed = null;
    public Integer Power = null;
    public Integer SeaLevelPressure = null;
    public Float DeviceBatteryCharge = null;

    public Integer MomentaryEnergy = null;
    public Float Epoc = null;

    public Float HighAltitude = null;
    public Float LowAltitude = null;
    public List<Integer> CylinderPressure = null;
    public Integer BottomTemperature = null;
    public Float PeakTrainingEffect = null;
    public Float RecoveryTime = null;
    public Float Depth = null;
    public Float RelativePerformanceLevel = null;
    
    public MoveSampleSet() {
    	
    }
    
    /**
     * Makes a shallow copy by assigning every field, LocalTime included, from sampleSet. Boxed
     * numbers and the Joda DateTime are immutable, so sharing them is harmless, but EMG,
     * RuleOutputs and CylinderPressure end up as the same list objects in both sets, and a change
     * to one list shows in the other.
     */
    public MoveSampleSet(MoveSampleSet sampleSet) {
    	Altitude = sampleSet.Altitude;
    	BikeCadence = sampleSet.BikeCadence;
    	Cadence = sampleSet.Cadence;
    	Distance = sampleSet.Distance;
    	Duration = sampleSet.Duration;
    	EMG = sampleSet.EMG;
    	Energy = sampleSet.Energy;
    	EnergyConsumption = sampleSet.EnergyConsumption;
    	HeartRate = sampleSet.HeartRate;
    	AverageHeartRate = sampleSet.AverageHeartRate;
    	MinHeartRate = sampleSet.MinHeartRate;
    	PeakHeartRate = sampleSet.PeakHeartRate;
    	LocalTime = sampleSet.LocalTime;
    	Power = sampleSet.Power;
    	RuleOutputs = sampleSet.RuleOutputs;
    	SeaLevelPressure = sampleSet.SeaLevelPressure;
    	Speed = sampleSet.Speed;
    	AverageSpeed = sampleSet.AverageSpeed;
    	MaxSpeed = sampleSet.MaxSpeed;
    	SwimmingStrokeType = sampleSet.SwimmingStrokeType;
    	SwimmingStrokeCount = sampleSet.SwimmingStrokeCount;
    	SwimmingStrokeRate = sampleSet.SwimmingStrokeRate;
    	SwimmingPace = sampleSet.SwimmingPace;
    	SwimmingSWOLF = sampleSet.SwimmingSWOLF;
    	Temperature = sampleSet.Temperature;
    	VerticalSpeed = sampleSet.VerticalSpeed;
    	Latitude = sampleSet.Latitude;
    	Longitude = sampleSet.Longitude;
    	Ascent = sampleSet.Ascent;
    	Descent = sampleSet.Descent;
    	DeviceBatteryCharge = sampleSet.DeviceBatteryCharge;
    	HighAltitude = sampleSet.HighAltitude;
    	LowAltitude = sampleSet.LowAltitude;
    	MomentaryEnergy = sampleSet.MomentaryEnergy;
    	PeakTrainingEffect = sampleSet.PeakTrainingEffect;
    	RecoveryTime = sampleSet.RecoveryTime;
    	SwimPace = sampleSet.SwimPace;
    	BottomTemperature = sampleSet.BottomTemperature;
    	Depth = sampleSet.Depth;
    	CylinderPressure = sampleSet.CylinderPressure;
    	RelativePerformanceLevel = sampleSet.RelativePerformanceLevel;
    	Epoc = sampleSet.Epoc;
    }
    
    /**
     * Hashes only LocalTime, or returns 0 when it is null, so two sets with the same time hash
     * alike whatever their other readings.
     */
    @Override
    public int hashCode() {
        int res = 0;
        if (this.LocalTime != null) {
            res = this.LocalTime.hashCode();
        }
        return res;
    }

    /**
     * Orders by LocalTime, and a set without a time goes before any set that has one. For example,
     * this.LocalTime null with another.LocalTime set gives -1, the reverse gives 1, and both null
     * gives 0, so time-less sets come first when sorted.
     */
    @Override
    public int compareTo(MoveSampleSet another) {
        int res = 0;
        if (this.LocalTime != null && another.LocalTime != null) {
            res = this.LocalTime.compareTo(another.LocalTime);
        } else if (this.LocalTime != null) {
            res = 1;
        } else if (another.LocalTime != null) {
            res = -1;
        }
        return res;
    }

    /**
     * Builds a comma-separated text of the non-null readings in a fixed order that differs from
     * the field declarations; a set with every field null gives an empty string.
     */
    @Override
    public String toString() {
    	String ret = "";
    	ret = ret + (LocalTime != null ? "LocalTime: " + LocalTime : "");
    	// Each reading after LocalTime carries its own leading separator, so when LocalTime is
    	// null the text starts with a comma: a set holding only HeartRate 120 gives ", HeartRate:
    	// 120".
    	ret = ret + (Altitude != null ? ", Altitude: " + Altitude : "");
    	ret = ret + (BikeCadence != null ? ", BikeCadence: " + BikeCadence : "");
    	ret = ret + (Cadence != null ? ", Cadence: " + Cadence : "");
    	ret = ret + (Distance != null ? ", Distance: " + Distance : "");
    	ret = ret + (Duration != null ? ", Duration: " + Duration : "");
    	// List readings are joined with TextUtils.join inside braces, so EMG [3, 5] prints as
    	// "EMG: {3, 5}" and an empty list prints as empty braces.
    	ret = ret + (EMG != null ? ", EMG: {" + TextUtils.join(", ", EMG) + "}" : "");
    	ret = ret + (Energy != null ? ", Energy: " + Energy : "");
    	ret = ret + (EnergyConsumption != null ? ", EnergyConsumption: " + EnergyConsumption : "");
    	ret = ret + (HeartRate != null ? ", HeartRate: " + HeartRate : "");
    	ret = ret + (AverageHeartRate != null ? ", AverageHeartRate: " + AverageHeartRate : "");
    	ret = ret + (MinHeartRate != null ? ", MinHeartRate: " + MinHeartRate : "");
    	ret = ret + (PeakHeartRate != null ? ", PeakHeartRate: " + PeakHeartRate : "");
    	ret = ret + (Power != null ? ", Power: " + Power : "");
    	ret = ret + (RuleOutputs != null ? ", RuleOutputs: {" + TextUtils.join(", ", RuleOutputs) + "}" : "");
    	ret = ret + (SeaLevelPressure != null ? ", SeaLevelPressure: " + SeaLevelPressure : "");
    	ret = ret + (Speed != null ? ", Speed: " + Speed : "");
    	ret = ret + (AverageSpeed != null ? ", AverageSpeed: " + AverageSpeed : "");
    	ret = ret + (MaxSpeed != null ? ", MaxSpeed: " + MaxSpeed : "");
    	ret = ret + (SwimmingStrokeType != null ? ", SwimmingStrokeType: " + SwimmingStrokeType : "");
    	ret = ret + (SwimmingStrokeCount != null ? ", SwimmingStrokeCount: " + SwimmingStrokeCount : "");
    	ret = ret + (SwimmingStrokeRate != null ? ", SwimmingStrokeRate: " + SwimmingStrokeRate : "");
    	ret = ret + (SwimmingPace != null ? ", SwimmingPace: " + SwimmingPace : "");
    	ret = ret + (SwimmingSWOLF != null ? ", SwimmingSWOLF: " + SwimmingSWOLF : "");
    	ret = ret + (Temperature != null ? ", Temperature: " + Temperature : "");
    	ret = ret + (VerticalSpeed != null ? ", VerticalSpeed: " + VerticalSpeed : "");
    	ret = ret + (Latitude != null ? ", Latitude: " + Latitude : "");
    	ret = ret + (Longitude != null ? ", Longitude: " + Longitude : "");
    	ret = ret + (Ascent != null ? ", Ascent: " + Ascent : "");
    	ret = ret + (Descent != null ? ", Descent: " + Descent : "");
    	ret = ret + (DeviceBatteryCharge != null ? ", DeviceBatteryCharge: " + DeviceBatteryCharge : "");
    	ret = ret + (HighAltitude != null ? ", HighAltitude: " + HighAltitude : "");
    	ret = ret + (LowAltitude != null ? ", LowAltitude: " + LowAltitude : "");
    	ret = ret + (MomentaryEnergy != null ? ", MomentaryEnergy: " + MomentaryEnergy : "");
    	ret = ret + (PeakTrainingEffect != null ? ", PeakTrainingEffect: " + PeakTrainingEffect : "");
    	ret = ret + (RecoveryTime != null ? ", RecoveryTime: " + RecoveryTime : "");
    	ret = ret + (SwimPace != null ? ", SwimPace: " + SwimPace : "");
    	ret = ret + (BottomTemperature != null ? ", BottomTemperature: " + BottomTemperature : "");
    	ret = ret + (Depth != null ? ", Depth: " + Depth : "");
    	ret = ret + (CylinderPressure != null ? ", CylinderPressure: {" + TextUtils.join(", ", CylinderPressure) + "}" : "");
    	ret = ret + (RelativePerformanceLevel != null ? ", RelativePerformanceLevel: " + RelativePerformanceLevel : "");
    	ret = ret + (Epoc != null ? ", Epoc: " + Epoc : "");

    	return ret;
    }
}
