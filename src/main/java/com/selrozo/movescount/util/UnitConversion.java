package com.selrozo.movescount.util;

import android.util.Pair;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.model.MoveSampleSet;
import com.selrozo.movescount.model.MoveSamples;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Iterator;

import org.joda.time.DateTime;

/**
 *
 * Unit Conversion helper class
 *
 */
public class UnitConversion {
	/**
	 * Each flag is a single bit so callers can OR several together; the converters test them with
	 * &.
	 */
	public static final int UNIT_FLAG_MM		= 1 << 0;
	public static final int UNIT_FLAG_CM		= 1 << 2;
	public static final int UNIT_FLAG_M			= 1 << 3;
	public static final int UNIT_FLAG_KM		= 1 << 4;
	public static final int UNIT_FLAG_INCH		= 1 << 5;
	public static final int UNIT_FLAG_FEET 		= 1 << 6;
	public static final int UNIT_FLAG_YARD 		= 1 << 7;
	public static final int UNIT_FLAG_MILE 		= 1 << 10;
	
	public static final int UNIT_FLAG_KG  		= 1 << 8;
	public static final int UNIT_FLAG_LBS 		= 1 << 9;
		
		
	/**
	 * Plain holder of float components. Which fields are filled depends on the converter that
	 * produced it; the others stay 0.
	 */
	public static class ImperialUnit {
		public float inches;
		public float feet;
		public float yards;
		public float miles;
		public float pounds;
		
		public ImperialUnit() {
			inches = 0;
			feet = 0;
			yards = 0;
			miles = 0;
			pounds = 0;
		}
		
		/**
		 * A remainder that rounds to 12 is shown as 0 here, and getFeet adds the foot. For example
		 * 5 ft 11.6 in reads as 6 ft 0 in. Only a value rounding to exactly 12 is folded, which is
		 * the most a remainder below 12 can round to.
		 */
		public int getInches() {
			int i = Math.round(inches);
			if(i == 12) {
				return 0;
			}
			return i;
		}
		
		/**
		 * Must use the same rounding test as getInches so the two values stay consistent.
		 */
		public int getFeet() {
			if(Math.round(inches) == 12) {
				return Math.round(feet + 1);
			}
			return Math.round(feet);
		}
	}

	public static class MetricUnit {
		public float centimeters;
		public float meters;
		public float kilometers;
		public float kilograms;
		
		public MetricUnit() {
			centimeters = 0.0f;
			meters = 0.0f;
			kilometers = 0.0f;
			kilograms = 0.0f;
		}
	}
	
	/**
	 * Feet to meters conversion
	 * 
	 * @param feet Value in feet to be converted to meters
	 * @return Value in meters
	 */
	public static float feetToMeters(float feet) {
		return 0.3047999f * feet;
	}
	
	/**
	 * Meters to feet conversion
	 * 
	 * @param meters Value in meters to be converted to feet
	 * @return Value in feet
	 */
	public static float metersToFeet(float meters) {
		return 3.280840f * meters;
	}
	
	/**
	 * Inches to Feet conversion
	 * 
	 * @param inches Value in inches to be converted to feet
	 * @return Value in feet
	 */
	public static float inchesToFeet(float inches) {
		return 0.0833333f * inches;
	}
	
	/**
	 * Feet to inches conversion
	 * 
	 * @param feet Value im feet to be converted to inches
	 * @return Value in inches
	 */
	public static float feetToInches(float feet) {
		return feet * 12f;
	}
	
	/**
	 * Feet to miles conversion
	 */
	public static float feetToMiles(float feet) {
		return 0.00018939393f * feet; 
	}
	/**
	 * Convert meters into inches;
	 */
	public static float metersToInches(float meters) {
		return 39.3700787f * meters;
	}
	
	/**
	 * Convert inches into meters
	 */
	public static float inchesToMeters(float inches) {
		return 0.0254f * inches;
	}
	
	/**
	 * Convert meters value into imperial units (inches, feet, ...)
	 * 
	 * @param meters Value to be converted into imperial units
	 */
	public static ImperialUnit metersToImperialUnit(float meters) {
		
		// Example: 1.8 m gives 5.9055 ft, floor 5, remainder 0.9055 ft = 10.87 in. Because of the
		// floor, the inch remainder lies in [0, 12) even for negative input.
		float toFeet = metersToFeet(meters);
		float roundToFeet = (float)Math.floor(toFeet); 
		float toInches = feetToInches(toFeet - roundToFeet);
		
		ImperialUnit out = new ImperialUnit();
		// roundToFeet is already whole; the rounding only drops float noise.
		out.feet = Math.round(roundToFeet); 
		out.inches = toInches;

		return out;
	}
		
	/**
	 * Convert value from ImperialUnit to MetricUnit (inches,feet to meters and/or centimeters)
	 * 
	 * @param val Distance to be converted
	 * @return Output distance in meters and/or centimeters
	 */
	public static MetricUnit imperialDistanceToMetric(ImperialUnit val, int outputUnits) throws Exception {
		// Example: 5 ft 10 in = 70 in = 1.778 m. With M|CM this gives 1 m 77 cm, truncated rather
		// than rounded. With M only it gives 1.778 m, and with CM only 177.8 cm. With neither flag
		// it throws.
		float inputInInches = val.inches + feetToInches(val.feet);
		float meters = inchesToMeters(inputInInches);
 
		float output = 0;
		
		float roundToWholeMeters = (float)Math.floor(meters);
		float rematainingInCentimeters = (meters - roundToWholeMeters) * 100;
		
		MetricUnit retVal = new MetricUnit();
		
		if(((outputUnits & UNIT_FLAG_M) != 0) 
			&& ((outputUnits & UNIT_FLAG_CM) != 0)) {
			retVal.meters = (int)Math.floor(meters);
			retVal.centimeters = (int)Math.floor(rematainingInCentimeters);
		} else if((outputUnits & UNIT_FLAG_M) != 0) {
			output = meters;
			retVal.meters = output;
		} else if((outputUnits & UNIT_FLAG_CM) != 0) {
			output = meters * 100.0f;
			retVal.centimeters = output;
		} else {
			throw new Exception("ConversionHelper: Invalid unit combination!");
		}

		return retVal;
	}

	/**
	 * Convert value from MetricUnit to ImperialUnit
	 * 
	 * @param val Distance to be converted
	 * @return Output distance in inches or feet and inches
	 */
	public static ImperialUnit metricDistanceToImperial(MetricUnit val, int outputUnits) throws Exception {
		// Centimeters are added as a fraction of a meter, so a value of 1 m 50 cm and a value of
		// 1.5 m give the same result.
		float inputInMeters = val.meters + ((val.centimeters != 0) ? (val.centimeters / 100.0f) : 0);
		float inchesInput = metersToInches(inputInMeters);
		
		// Convert input to {feet, inches} tuple
		float feetInput = inchesToFeet(inchesInput);
		float rounddedToFeet = (float)Math.floor(feetInput); 
		float convertedFromFeetToInches = feetToInches(feetInput - rounddedToFeet);
		
		ImperialUnit retVal = new ImperialUnit();
		// Example: 1.8 m gives 5 ft 10.87 in for FEET|INCH, 5.9055 ft for FEET only and 70.87 in
		// for INCH only. With neither flag it throws.
		if(((outputUnits & UNIT_FLAG_FEET) != 0) 
			&& ((outputUnits & UNIT_FLAG_INCH) != 0)) {
			retVal.feet = rounddedToFeet;
			retVal.inches = convertedFromFeetToInches;
		} else if((outputUnits & UNIT_FLAG_FEET) != 0) {
			retVal.feet = feetInput;
		} else if((outputUnits & UNIT_FLAG_INCH) != 0) {
			retVal.inches = inchesInput;
		} else {
			throw new Exception("ConversionHelper: Invalid unit combination!");
		}
		
		return retVal;
	}
	
	/**
	 * Convert inches to imperial number
	 * 
	 * @param inches Value in inches to be converted to string
	 * @param outputUnits Bitmask with requested output conversion (e.g. UNIT_FLAG_FEET, UNIT_FLAG_INCH)
	 * @return Converted value as string
	 */
	public static String getImperialDistanceFromInchesAsString(float inches, int outputUnits) throws Exception {
		
		String retVal;
		// Created before the try so the finally can close it even when the invalid-combination
		// exception is thrown.
		Formatter formatter = new Formatter();
		try {

			float feet = inchesToFeet(inches);
			float feetRounded = (float)Math.floor(feet);
			// Inches are floored: 70.9 in shows as 5 ft 10 in. The INCH-only branch formats the
			// raw value, and %.0f rounds it, so the same input shows as 71 in.
			float inchesCalculated = (float)Math.floor(inches - feetToInches(feetRounded));
			
			String strImperialUnit = SelrozoApplication.getStringRes(R.string.unit_symbol_foot);
			String strInch = SelrozoApplication.getStringRes(R.string.unit_symbol_inch);
			
			if(((outputUnits & UNIT_FLAG_FEET) != 0) 
					&& ((outputUnits & UNIT_FLAG_INCH) != 0)) {
				retVal = formatter.format("%.0f%s %.0f%s", feetRounded, strImperialUnit, inchesCalculated, strInch).toString();
			} else if((outputUnits & UNIT_FLAG_FEET) != 0) {
				retVal = formatter.format("%.0f%s", feetRounded, strImperialUnit).toString();
			} else if((outputUnits & UNIT_FLAG_INCH) != 0) {
				retVal = formatter.format("%.0f%s", inches, strInch).toString();
			} else {
				throw new Exception("ConversionHelper: Invalid unit combination!");
			}
		
		} finally {
			IOUtils.closeQuietly(formatter);
		}
		
		return retVal;
	}
	
	/**
	 * Method return imperial disstance in outputUnits
	 * @throws Exception
	 */
	public static String getImperialDistanceFromFeetAsString(float feet, int outputUnits) throws Exception {
				
		String retVal;
		Formatter formatter = new Formatter();
		try {
		
			float inches = UnitConversion.feetToInches(feet);
			float feetRounded = (float) Math.floor(feet);
			// Unlike the inch-based variant, this rounds. 5.99 ft gives 11.88 in, which rounds to
			// 12 and is carried: 6 ft 0 in.
			float inchesCalculated = Math.round(UnitConversion.feetToInches(feet - feetRounded));
			
			if(inchesCalculated >= 12) {
				inchesCalculated = 0;
				feetRounded++;
			}
			
			String strImperialUnit = SelrozoApplication.getStringRes(R.string.unit_symbol_foot);
			String strInch = SelrozoApplication.getStringRes(R.string.unit_symbol_inch);
			
			if(((outputUnits & UNIT_FLAG_FEET) != 0) 
					&& ((outputUnits & UNIT_FLAG_INCH) != 0)) {
				retVal = formatter.format("%.0f%s %.0f%s", feetRounded, strImperialUnit, inchesCalculated, strInch).toString();
			} else if((outputUnits & UNIT_FLAG_FEET) != 0) {
				// Formats the unfloored feet, so %.0f rounds: 5.6 ft shows as 6.
				retVal = formatter.format("%.0f%s", feet, strImperialUnit).toString();
			} else if((outputUnits & UNIT_FLAG_INCH) != 0) {
				retVal = formatter.format("%.0f%s", inches, strInch).toString();
			} else {
				throw new Exception("ConversionHelper: Invalid unit combination!");
			}
		
		} finally {
			IOUtils.closeQuietly(formatter);
		}
		
		return retVal;
	}
	
	/**
	 * Method return metric distance in outputUnits
	 */
	public static String getMetricDistanceFromMetersAsString(float meters, int outputUnits) throws Exception {
		
		String retVal;
		Formatter formatter = new Formatter();
		
		try {
			float centimeters = meters * 100.0f;
			
			float metersRounded = (float)Math.floor(meters);
			// Example: 1.785 m shows as 1 m 78 cm with M|CM, because both parts are floored. With
			// M only %.0f rounds it to 2 m, and with CM only to 179 cm.
			float centimetersCalculated = (float)Math.floor((meters - metersRounded) * 100);
			
			String strMeter = SelrozoApplication.getStringRes(R.string.unit_symbol_meter);
			String strCentimeter = SelrozoApplication.getStringRes(R.string.unit_symbol_centimeter);
			
			if(((outputUnits & UNIT_FLAG_M) != 0) 
					&& ((outputUnits & UNIT_FLAG_CM) != 0)) {
				retVal = formatter.format("%.0f %s %.0f %s", metersRounded, strMeter, centimetersCalculated, strCentimeter).toString();
			} else if((outputUnits & UNIT_FLAG_M) != 0) {
				retVal = formatter.format("%.0f %s", meters, strMeter).toString();
			} else if((outputUnits & UNIT_FLAG_CM) != 0) {
				retVal = formatter.format("%.0f %s", centimeters, strCentimeter).toString();
			} else {
				throw new Exception("ConversionHelper: Invalid unit combination!");
			}
		} finally {
			IOUtils.closeQuietly(formatter);
		}
		return retVal;
	}
	
	/**
	 * Kilograms to pounds conversion
	 * 
	 * @param kilograms Value in kilograms
	 * @return Value in pounds
	 */
	public static float kilogramsToPounds(float kilograms) {		
		return 2.20462250f * kilograms;
	}
	
	/**
	 * Kilograms to pounds conversion
	 * 
	 * @param kilograms Value in kilograms
	 * @return Value in pounds
	 */
	public static double kilogramsToPounds(double kilograms) {		
		return 2.20462250709533691406250000 * kilograms;
	}
	
	/**
	 * Pounds to kilograms
	 * 
	 * @param pounds Value in pounds
	 * @return Value in kilograms
	 */
	public static float poundsToKilogragms(float pounds) {
		return 0.45359236f * pounds;
	}
	
	/**
	 * Pounds to kilograms
	 * 
	 * @param pounds Value in pounds
	 * @return Value in kilograms
	 */
	public static double poundsToKilogragms(double pounds) {
		
		return 0.45359236001968383789 * pounds;
	}
	
	/**
	 * Function converts Joules to Kilocalories
	 * 
	 * @param joules Value in joules
	 * @return Value in Kilocalories
	 */
	public static double joulesToKilocalories(double joules) {
		// Uses 4184 J per kilocalorie: 418400 J = 100 kcal.
		return joules / 4184.0;
	}
	
	/**
	 * Function converts Kilocalories to Joules
	 * 
	 * @param kilocalories Value in kilocalories
	 * @return Value in joules
	 */
	public static double kilocaloriesToJoules(double kilocalories) {
		return kilocalories * 4184.0;
	}
	
	/**
	 * Convert Hertz to BPM
	 * 
	 * @param hz Value in Hertz
	 * @return Value in BPM
	 */
	public static double hertzToBpm(double hz) {
		return hz * 60;
	}
	
	/**
	 * Convert BPM to Hertz
	 * 
	 * @param bpm Value in BPM
	 * @return Value in Hertz
	 */
	public static double bpmToHertz(double bpm) {
		return bpm / 60.0;
	}
	
	/**
	 * Converts temperature in kelvin degrees to Celsius degrees
	 * 
	 * @param kelvin Temperature in Kelvin degrees
	 * @return Temperature in Celsius degrees
	 */
	public static float kelvinToCelsius(float kelvin) {
		return kelvin + -273.15f;
	}
	
	/**
	 * Converts temperature in Celsius degrees to Kelvin degrees
	 * 
	 * @param celsius Temperature in Celsius degrees
	 * @return Temperature in Kelvin degrees
	 */
	public static float celsiusToKelvin(float celsius) {
		return celsius - -273.15f;
	}
	
	/**
	 * Converts temperature in Kelvin degrees to Farenheit degrees
	 * 
	 * @param kelvin Temperature in kelvin degrees
	 * @return Temperature in farenheit degrees
	 */
	public static float kelvinToFahrenheit(float kelvin) {
		// Example: 300 K = 26.85 °C = 80.33 °F.
		return ((kelvinToCelsius(kelvin) * 9.0f) / 5.0f) + 32;
	}
	
	/**
	 * Converts temperature in Celsius degrees to Farenheit degrees
	 * 
	 * @param celsius Temperature in Celcius degrees
	 * @return Temperature in farenheit degrees
	 */
	public static float celciusToFahrenheit(float celsius) {
		// Goes through Kelvin, so 100 °C becomes 373.15 K and then 212 °F, with possible small
		// float error from the round trip.
		return kelvinToFahrenheit(celsiusToKelvin(celsius));
	}
	
	/**
	 * Converts kilograms to string with unit kg
	 * 
	 * @param value Value to be converted
	 * @return Value as string
	 */
	public static String getMetricWeightAsString(float value) {
		// Floored, not rounded: 72.9 shows as 72; -0.5 shows as -1.
		return (((int)Math.floor(value)) + " " + SelrozoApplication.getStringRes(R.string.unit_symbol_kilogram));
	}
	
	public static String getImperialWeightAsString(float value) {
		return (((int)Math.floor(value)) + " " + SelrozoApplication.getStringRes(R.string.unit_symbol_pound));
	}
	
	/**
	 * Convert m/s to km/h
	 */
	public static Float mps2kmph(Float mps) {
		// The boxed Float is unboxed, so a null argument throws NullPointerException; the same
		// holds for the other Float converters.
		return 3.6f * mps;
	}

	/**
	 * Convert m/s to Knots
	 */
	public static float mps2knots(float mps) {
		// 1 m/s is 3600/1852 knots.
		return 1.943844f * mps;
	}

	/**
	 * Converts km/h to m/s
	 */
	public static Float kmph2mps(Float kmph) {
		return kmph / 3.6f;
	}

	/**
	 * Convert m/s to mph
	 */
	public static Float mps2mph(Float mps) {
		return mps * 2.2369362912f;
	}

	public static Float mph2mps(Float mph) {
		return mph / 2.2369362912f;
	}

	/**
	 * Converts pace [s/m] into minutes per kilometer
	 */
	public static Float paceToMinutesPerKilometer(Float pace) {
		// s/m × 1000 m/km ÷ 60 s/min = 16.667. Example: 0.3 s/m gives 5 min/km.
		return pace * 16.6667f;
	}
	
	/**
	 * Converts minutes per kilometer into pace [s/m]
	 */
	public static Float minutesPerKilometerToPace(Float minPerKm) {
		return minPerKm / 16.6667f;
	}
	
	/**
	 * Converts pace [s/m] into minutes per 100meters
	 */
	public static Float paceToMinutesPer100Meters(Float pace) {
		return paceToMinutesPerKilometer(pace) / 10.f;
	}
	
	/**
	 * Converts minutes per 100meters into pace [s/m]
	 */
	public static Float minutesPer100MetersToPace(Float minPer100m) {
		return (minutesPerKilometerToPace(minPer100m) * 10.f);
	}
	
	/**
	 * Converts pace [s/m] into minutes per 100 yards
	 */
	public static Float paceToMinutesPer100Yards(Float pace) {
		// 1760 yards per mile, so 100 yards is 1/17.6 of a mile.
		return paceToMinutesPerMile(pace) / 17.6f;
	}
	
	/**
	 * Converts minutes per 100 yards into pace [s/m]
	 */
	public static Float minutesPer100YardsToPace(Float minPer100y) {
		return (minutesPerMileToPace(minPer100y) * 17.6f);
	}

	/**
	 * Convert speed to pace
	 * @param speed [m/s]
	 * @return pace [s/m], -1 for speeds not above 0.56 m/s, or null if speed is null
	 */
	public static Float getPaceFromSpeed(Float speed) {
		// Speeds at or below 0.56 m/s return -1, which also excludes zero and negative speeds from
		// the division. At the limit, 1/0.56 = 1.786 s/m, about 29.8 min/km.
		return (speed == null) ? null : (speed > .56f ? (1f / speed) : -1f);
	}
	
	/**
	 * Converts pace [s/m] into minutes per mile
	 */
	public static Float paceToMinutesPerMile(Float pace) {
		// 1609.344 m per mile ÷ 60 s/min = 26.8224.
		return pace * 26.8224f;
	}
	
	/**
	 * Converts minutes per mile into pace [s/m]
	 */
	public static Float minutesPerMileToPace(Float minPerMile) {
		return minPerMile / 26.8224f;
	}
	
	/**
	 * Method tries to get pace for given val (method tries to get closest
	 * value in proximity to timeStamp) 
	 * @return Returns pace calculated from the distance samples closest in time to val,
	 * or null if there are no distances in sampleContext
	 */
	public static Float getPaceFromDistance(MoveSamples sampleContext, MoveSampleSet val) {
		
		// Distance-derived speed is computed only when val has no Speed. The result is written
		// back into the sample sets and into val. With fewer than two distance samples the result
		// is null and val.Speed stays null.
		Float pace = null;
		
		// Get all distance samples
		if(val.Speed == null) {
			ArrayList<MoveSampleSet> distanceSamples = new ArrayList<MoveSampleSet>();
				for(MoveSampleSet set : sampleContext.getSampleSets()) {
					if(set.Distance != null) {
						distanceSamples.add(set);
					}
				}
				
				// Calculate speed between consecutive pairs of distance samples
				ArrayList<Pair<DateTime, Float>> speedSamples = new ArrayList<Pair<DateTime,Float>>();
				Iterator<MoveSampleSet> distanceSamplesIterator = distanceSamples.iterator();
				while(distanceSamplesIterator.hasNext()) {
					// Samples are consumed two at a time, giving the pairs (0,1), (2,3) and so on,
					// not every consecutive pair. A trailing odd sample is dropped.
					MoveSampleSet firstSet = distanceSamplesIterator.next();
					
					MoveSampleSet secondSet;
					if(distanceSamplesIterator.hasNext()) {
						secondSet = distanceSamplesIterator.next();
					} else {
						break;
					}
					// Distances are truncated to whole meters before subtracting. Example: 100 m
					// and 130 m, 10 s apart, give 3 m/s, which is a pace of 0.333 s/m.
					Float speed = (float) ((secondSet.Distance.intValue() - firstSet.Distance.intValue())
									/ ((double)(secondSet.LocalTime.getMillis() - firstSet.LocalTime.getMillis()) / 1000.0d));
					secondSet.Speed = speed;
					speedSamples.add(new Pair<DateTime, Float>(secondSet.LocalTime, speed));
				}
				
				
				// Find speed at closest timestamp relative to provided val;
				Pair<DateTime, Float> distanceInCloseToVal = null;
				for(Pair<DateTime, Float> pair : speedSamples) {
					if(distanceInCloseToVal == null) {
						distanceInCloseToVal = pair;
					}

					// Closeness is the absolute millisecond difference. The strict < keeps the
					// earlier pair on a tie.
					Long currentLeasting = Math.abs(pair.first.getMillis() - val.LocalTime.getMillis());
					Long candidateLeasting = Math.abs(distanceInCloseToVal.first.getMillis() - val.LocalTime.getMillis());
					if(currentLeasting < candidateLeasting) {
						distanceInCloseToVal = pair;
					}
				}
				
				// Calculate pace according found distance
				if(distanceInCloseToVal != null) {
					pace = getPaceFromSpeed(distanceInCloseToVal.second);
					// Stored on val, so a later call for the same val takes the else branch.
					val.Speed = distanceInCloseToVal.second;
				}
		} else {
			pace = getPaceFromSpeed(val.Speed);
		}
		
		return pace;
	}
}
