/*
 * Converts a parsed SML dive log message into a MoveData record. convert first checks that the
 * message has every part it needs, then copies header timing. It then fills samples through the
 * inherited getMoveSamples, summary dive data through getMoveDiveData, and timed marks through
 * getMoveMarks, in that order. Sample and mark times are both offsets from the header's start
 * time. Small mapping helpers turn SML enums and altitude into the numeric codes stored on
 * MoveData, and toDiveMode maps a dive-mode code back to an enum. Every event mark carries
 * name/value attributes built by createAttributesForEvent or set inline.
 */
package com.selrozo.movescount.model.sml.converter;

import com.selrozo.movescount.model.MoveData;
import com.selrozo.movescount.model.MoveDiveData;
import com.selrozo.movescount.model.MoveDiveMixtures;
import com.selrozo.movescount.model.MoveMark;
import com.selrozo.movescount.model.MoveMark.MoveMarkAttribute;
import com.selrozo.movescount.model.MoveMark.MoveMarkType;
import com.selrozo.movescount.model.MoveSampleSet;
import com.selrozo.movescount.model.sml.SmlHeader;
import com.selrozo.movescount.model.sml.SmlMarks;
import com.selrozo.movescount.model.sml.SmlMarks.SetPointType;
import com.selrozo.movescount.model.sml.SmlMarks.SmlAlarmMark;
import com.selrozo.movescount.model.sml.SmlMarks.SmlErrorMark;
import com.selrozo.movescount.model.sml.SmlMarks.SmlNotifyMark;
import com.selrozo.movescount.model.sml.SmlMarks.SmlSetPointMark;
import com.selrozo.movescount.model.sml.SmlMarks.SmlStateMark;
import com.selrozo.movescount.model.sml.SmlMarks.SmlWarningMark;
import com.selrozo.movescount.model.sml.SmlMessage;
import com.selrozo.movescount.model.sml.SmlSample;
import com.selrozo.movescount.model.sml.SmlSample.SmlCylinder;
import com.selrozo.movescount.model.sml.SmlSportsDiving;
import com.selrozo.movescount.model.sml.SmlSportsDiving.AlgorithmType;
import com.selrozo.movescount.model.sml.SmlSportsDiving.DiveModeType;
import com.selrozo.movescount.model.sml.SmlSportsDiving.GasStateType;
import com.selrozo.movescount.model.sml.SmlSportsDiving.SmlGas;
import com.selrozo.movescount.util.If;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Holds no per-instance state; the constants below are the attribute names and values written onto
 * marks.
 */
public class SmlToDiveConverter extends SmlConverter {
	/**
	 * Attribute names: TYPE carries the event or mark kind, STATE carries "on" or "off".
	 */
	private static final String STATE = "state";
	private static final String TYPE = "type";
	private static final String GAS_SWITCH = "gasswitch";
	/**
	 * Attribute values for set-point marks, chosen in getSetPointMark from the set-point type and
	 * its automatic flag.
	 */
	private static final String SET_POINT_AUTOMATIC_LOW = "setpointautomaticlow";
	private static final String SET_POINT_AUTOMATIC_HIGH = "setpointautomatichigh";
	private static final String SET_POINT_MANUAL_HIGH = "setpointmanualhigh";
	private static final String SET_POINT_MANUAL_LOW = "setpointmanuallow";
	private static final String SET_POINT_CUSTOM = "setpointcustom";

	@Override
	public MoveData convert(SmlMessage message) throws SmlConversionException {
		// The checks run in this order because each one dereferences the part checked before it.
		// Once they pass, the later steps can read samples, header and diving without their own
		// null checks.
		if(If.isNull(message)) {
			throw new SmlConversionException("SML message was NULL");
		}
		if(If.isNull(message.getDeviceLog())) {
			throw new SmlConversionException("SML message did not contain DeviceLog");
		}

		if(If.isNull(message.getDeviceLog().getHeader())) {
			throw new SmlConversionException("SML DeviceLog did not contain Header");
		}

		if(If.isNull(message.getDeviceLog().getHeader().getDateTime())) {
			throw new SmlConversionException("SML Header did not contain DateTime");
		}

		if(If.isNull(message.getDeviceLog().getSamples())) {
			throw new SmlConversionException("No Samples in SML");
		}
		
		if(If.isNull(message.getDeviceLog().getHeader().getDiving())) {
			throw new SmlConversionException("SML Header did not contain Diving");
		}

		SmlHeader header = message.getDeviceLog().getHeader();
		MoveData data = new MoveData();
        data.ActivityID = 51;
		// SML samples are all completed
		data.mIsCompleted = true;

		// Write down heading
		data.Duration = toDouble(header.getDuration());
		// Duration is net of any pause: the pause duration is subtracted from the header duration
		// when one is present.
		if (If.notNull(header.getPauseDuration()))
			data.Duration -= toDouble(header.getPauseDuration());
		data.LocalStartTime = header.getDateTime();

		// Write samples
		data.Samples = getMoveSamples(message.getDeviceLog().getSamples(), message, data.LocalStartTime);

		// Write dive data
		data.DiveData = getMoveDiveData(message);

		// Write marks;
		data.Marks = getMoveMarks(message.getDeviceLog().getSamples(), data.LocalStartTime);

		return data;
	}

	@Override
	public MoveSampleSet convertSample(SmlSample sample, SmlMessage message, DateTime sampleTime) {
		MoveSampleSet moveSample = new MoveSampleSet();
		// Calculate local time for the sample
		moveSample.LocalTime = sampleTime.plus((long) (sample.getTime() * 1000));
		// Depth and temperature are read without null checks, so every sample passed here must
		// carry both.
		moveSample.Depth = sample.getDepth().getValue();
		// Temperature is Kelvins in SML XML file but must be sent in celsius (Move)
		moveSample.BottomTemperature = toInteger(toCelcius(sample.getTemperature().getValue()));

		// The header's gas count fixes the length of the pressure list; with no gases,
		// CylinderPressure is left unset.
		int numberOfGases = message.getDeviceLog().getHeader().getDiving().getGases() == null?0:
			message.getDeviceLog().getHeader().getDiving().getGases().size();

		if(numberOfGases> 0) {
			// Slots start as null, so a gas with no cylinder reading in this sample stays null in
			// the list.
			Integer[] pressures = new Integer[numberOfGases];
			if(sample.getCylinders() != null) {
				for(SmlCylinder c : sample.getCylinders()) {
					if(c.getGasNumber() != null) {
						// Gas numbers are 1-based: gas 1 fills index 0. With 2 gases, gas number 3
						// gives index 2, which is out of range and skipped.
						int index = c.getGasNumber() -1;
						if(index< numberOfGases && index >= 0) {
							// A pressure with no value stores null; otherwise the value is cast to
							// float and then truncated to int, so 20000.7 becomes 20000.
							pressures[index] = c.getPressure().hasValue()?(int)(float)c.getPressure().getValue():null;
						}
					}
				}
			}
			// Arrays.asList returns a fixed-size list backed by the array, so its length always
			// equals the gas count.
			moveSample.CylinderPressure = Arrays.asList(pressures);
		}

		return moveSample;
	}

	/**
	 * Builds the dive summary from the header, its diving section and the sample depths. Convert
	 * has already checked that samples and diving are non-null.
	 */
	private MoveDiveData getMoveDiveData(SmlMessage message) {
		MoveDiveData data = new MoveDiveData();
		SmlHeader header = message.getDeviceLog().getHeader();
		SmlSportsDiving diving = header.getDiving();

		// Maximum depth from the samples; header depth values replace it when present.
		float maximumDepth = 0f;
		for(SmlSample sample : message.getDeviceLog().getSamples()) {
			if(If.notNull(sample.getDepth()) && sample.getDepth().hasValue()) {
				float depth = sample.getDepth().getValue();
				// Only samples whose depth has a value count; if none do, the maximum stays 0.
				if(depth > maximumDepth) {
					maximumDepth = depth;
				}
			}
		}
		
		data.MaximumDepth = maximumDepth;
		// When the header has depth data, its max replaces the scanned maximum. AverageDepth is
		// only ever set from the header.
		if(If.notNull(header.getDepth())) {
			data.MaximumDepth = header.getDepth().getMax();
			data.AverageDepth = header.getDepth().getAvg();
		}
		data.SampleInterval = toInteger(header.getSampleInterval());
		data.Conservatism = diving.getConservatism();
		if(If.notNull(diving.getAltitude())) {
			// Altitude mode is left unset when the diving section has no altitude.
			data.AltitudeMode = getAltitudeMode(diving.getAltitude());
		}
		data.DiveMaster = diving.getMaster();
		data.DiveBuddy = diving.getPartner();
		data.DiveNumberInSeries = diving.getNumberInSeries();
		data.SurfaceTime = toInteger(diving.getSurfaceTime());
		data.DiveMode = getDiveMode(diving.getDiveMode());
		data.Algorithm = getAlgorithm(diving.getAlgorithm());
		data.AlgorithmTransitionDepth = diving.getAlgorithmTransitionDepth();
		data.DaysInSeries = diving.getDaysInSeries();
		data.PreviousDiveDepth = diving.getPreviousDiveDepth();
		data.SurfacePressure = toInteger(diving.getSurfacePressure());
		data.DesaturationTime = toInteger(diving.getDesaturationTime());

		// Tissue values
		if(If.notNull(diving.getStartTissue())) {
			data.OlfStart = toInteger(diving.getStartTissue().getOLF());
			data.OtuStart = toInteger(diving.getStartTissue().getOTU());
			data.CnsStart = toInteger(diving.getStartTissue().getCNS());
			// The pressure lists are copied into new ArrayLists, so they must be non-null:
			// ArrayList's copy constructor throws on null.
			data.NitrogenStart = new ArrayList<>(diving.getStartTissue().getNitrogenPressures());
			data.HeliumStart = new ArrayList<>(diving.getStartTissue().getHeliumPressures());
		}

		if(If.notNull(diving.getEndTissue())) {
			data.OlfEnd = toInteger(diving.getEndTissue().getOLF());
			data.OtuEnd = toInteger(diving.getEndTissue().getOTU());
			data.CnsEnd = toInteger(diving.getEndTissue().getCNS());
			data.NitrogenEnd = new ArrayList<>(diving.getEndTissue().getNitrogenPressures());
			data.HeliumEnd = new ArrayList<>(diving.getEndTissue().getHeliumPressures());
		}

		// create dive mixtures based on sml gases: Dive.SmlGas -> DiveMixture
		data.Mixtures = getDiveMixtures(diving.getGases());

		return data;
	}

	/**
	 * Marks are appended per sample in a fixed order: state, notify, warning, alarm, error, then
	 * gas switch and set point. A null sample list returns null instead of an empty list.
	 */
	private List<MoveMark> getMoveMarks(List<SmlSample> samples, DateTime starttime) {
		List<MoveMark> marks;

		if(If.isNull(samples)) {
			marks = null; // we guess that samples were not included in sml at all
		} else {
			// create events based on SmlSample.SmlMarks
			marks = new ArrayList<MoveMark>();
			for(SmlSample s : samples) {
				// iterate over gas switches also
				if(!If.isNull(s.getEvents())) {
					// All marks from one sample share this time, computed the same way as the
					// sample time in convertSample.
					DateTime marktime = starttime.plus((long)(s.getTime()*1000));
					SmlMarks moveMarks = s.getEvents();
					marks.addAll(getStateMarks(marktime, moveMarks.getStateMarks()));
					marks.addAll(getNotifyMarks(marktime, moveMarks.getNotifyMarks()));
					marks.addAll(getWarningMarks(marktime, moveMarks.getWarningMarks()));
					marks.addAll(getAlarmMarks(marktime, moveMarks.getAlarmMarks()));
					marks.addAll(getErrorMarks(marktime, moveMarks.getErrorMarks()));

					if(moveMarks.getGasSwitch() != null)
					{
						// A gas-switch mark carries only a type attribute and the switch's gas
						// number unchanged; no mark Type is set.
						MoveMark mark = new MoveMark();
						mark.LocalTime = marktime;
						mark.Attributes = new ArrayList<MoveMark.MoveMarkAttribute>(1);
						mark.Attributes.add(new MoveMark.MoveMarkAttribute(TYPE, GAS_SWITCH));
						mark.DiveMixtureID = moveMarks.getGasSwitch().getGasNumber();
						marks.add(mark);
					}
					
					if(moveMarks.getSetPoint() != null) {
						marks.add(getSetPointMark(marktime, moveMarks.getSetPoint()));
					}
				}
			}
		}
		return marks;
	}

	/**
	 * Maps altitude to a code using inclusive upper bounds. For example, 300 gives 0, 800 gives 1
	 * and 2000 gives 2.
	 */
	private Integer getAltitudeMode(float altitude) {
		if(altitude <= 300) {
			// sea level
			return 0;
		} else if(altitude <= 1500) {
			// Low level
			return 1;
		} else {
			// high
			return 2;
		}
	}

	/**
	 * Several enum values share one code: EAN and Nitrox give 1, Trimix and Mixed give 4, and all
	 * CCR variants give 5. A null mode gives null.
	 */
	public static Integer getDiveMode(DiveModeType diveMode) {
		Integer mode = null;
		if(If.isNull(diveMode)) {
			mode = null;
		} else {
			switch(diveMode) {
			case Air:
				mode = 0;
				break;
			case EAN:
				// Enriched air (Nitrox)
			case Nitrox:
				mode = 1;
				break;
			case Gauge:
				mode = 2;
				break;
			case Free:
				mode = 3;
				break;
			case Trimix:
			case Mixed:
				mode = 4;
				break;
			case CCR:
				// CCR
			case CCR_Nitrox:
				// closed circuit rebreather with Nitrox as diluent
			case CCR_Trimix:
				// closed circuit rebreather with Trimix gas as diluent
				mode = 5;
				break;
			}			

		}
		return mode;
	}

    /**
     * Reverses getDiveMode only partly, since each shared code returns one enum: 1 gives Nitrox, 4
     * gives Mixed, 5 gives CCR. Null or any code outside 0..5 gives null.
     */
    public static SmlSportsDiving.DiveModeType toDiveMode(Integer diveModeId) {
        SmlSportsDiving.DiveModeType diveMode = null;
        if(diveModeId != null){
            switch (diveModeId) {
            case 0:
                // air
                diveMode = DiveModeType.Air;
                break;
            case 1:
                // nitrox
                diveMode = DiveModeType.Nitrox;
                break;
            case 2:
                // gauge
                diveMode = DiveModeType.Gauge;
                break;
            case 3:
                // free
                diveMode = DiveModeType.Free;
                break;
            case 4:
                // mixed
                diveMode = DiveModeType.Mixed;
                break;
            case 5:
                // ccr
                diveMode = DiveModeType.CCR;
                break;

            default:
                break;
            }
        }
        return diveMode;
    }
   
	/**
	 * Maps the algorithm enum to codes 0..4; a null algorithm gives null.
	 */
	private Integer getAlgorithm(AlgorithmType algorithm) {
		Integer alg = null;
		if(If.isNull(algorithm)) {
			alg = null;
		} else {
			switch(algorithm) {
			case Selrozo_Fused_RGBM:
				alg = 0;
				break;
			case Selrozo_Technical_RGBM:
				alg = 1;
				break;
			case Selrozo_RGBM:
				alg = 2;
				break;
			case Buhlmann:
				alg = 3;
				break;
			case None:
				alg = 4;
				break;
			}
		}
		return alg;
	}

	/**
	 * Creates one mixture per SML gas in list order. A null gas list gives null mixtures.
	 */
	private List<MoveDiveMixtures> getDiveMixtures(List<SmlGas> gases) {
		List<MoveDiveMixtures> mixtures = null;
		if(!If.isNull(gases)) {
			int i = 0;
			mixtures = new ArrayList<MoveDiveMixtures>();
			for(SmlGas g: gases) {
				MoveDiveMixtures mix = new MoveDiveMixtures();
				// Mixture IDs are 0-based positions in the header's gas list.
				mix.DiveMixtureID = i++;
				mix.State = getDiveMixtureState(g.getState());
				mix.O2 = toInteger(g.getOxygen(), 100);
				mix.He = toInteger(g.getHelium(), 100);
				mix.PpO2 = g.getPO2();
				mix.TransmitterID = g.getTransmitterID();
				mix.StartPressure = toInteger(g.getStartPressure()); // rounding
				mix.EndPressure = toInteger(g.getEndPressure()); // rounding
				mix.TransmitterBatteryEnd = toInteger(g.getTransmitterEndBatteryCharge(),100); // percentage
				mix.TransmitterBatteryStart = toInteger(g.getTransmitterStartBatteryCharge(),100); // percentage
				// Tank size is multiplied by 1000, so 0.012 becomes 12.0; a null tank size stays
				// null.
				mix.TankSize = (g.getTankSize() != null)?(1000f*g.getTankSize()):null; // liters
				mix.TankFillPressure = toInteger(g.getTankFillPressure()); // rounding
				mixtures.add(mix);
			}
		}
		return mixtures;
	}

	/**
	 * Maps the gas state to codes 0..5; a null state gives null.
	 */
	private Integer getDiveMixtureState(GasStateType state) {
		Integer gasState = null;
		if(If.isNull(state)) {
			gasState = null;
		} else {
			switch(state) {
			case Off:
				gasState = 0;
				break;
			case Primary:
				gasState = 1;
				break;
			case Secondary:
				gasState = 2;
				break;
			case Diluent:
				gasState = 3;
				break;
			case Air:
				gasState = 4;
				break;
			case Oxygen:
				gasState = 5;
				break;
			}
		}
		return gasState;
	}

	/**
	 * A null list gives an empty list so getMoveMarks can call addAll on it. Each entry becomes a
	 * DiveEvent mark with type and state attributes, so its type and active flag must be non-null.
	 */
	private List<MoveMark> getStateMarks(DateTime marktime, List<SmlStateMark> modes) {
		List<MoveMark> list;

		if(If.isNull(modes)) {
			list = new ArrayList<MoveMark>(); 
		} else {
			list = new ArrayList<MoveMark>();
			for(SmlStateMark su: modes) {
				MoveMark mark = new MoveMark(); 
				mark.LocalTime = marktime;
				mark.Type = MoveMarkType.MoveMarkType_DiveEvent;
				mark.Attributes = createAttributesForEvent(su.getType().toAttributeName(), su.getActive());
				list.add(mark);
			}
		}
		return list;
	}

	/**
	 * Same pattern as getStateMarks, for notify events.
	 */
	private List<MoveMark> getNotifyMarks(DateTime marktime, List<SmlNotifyMark> notifyMarks) {
		List<MoveMark> list;

		if(If.isNull(notifyMarks)) {
			list = new ArrayList<MoveMark>(); 
		} else {
			list = new ArrayList<MoveMark>();
			for(SmlNotifyMark su: notifyMarks) {
				MoveMark mark = new MoveMark(); 
				mark.LocalTime = marktime;
				mark.Type = MoveMarkType.MoveMarkType_DiveEvent;
				mark.Attributes = createAttributesForEvent(su.getType().toAttributeName(), su.getActive());
				list.add(mark);
			}
		}
		return list;
	}

	/**
	 * Same pattern as getStateMarks, for warning events.
	 */
	private List<MoveMark> getWarningMarks(DateTime marktime, List<SmlWarningMark> warningMarks) {
		List<MoveMark> list;

		if(If.isNull(warningMarks)) {
			list = new ArrayList<MoveMark>(); 
		} else {
			list = new ArrayList<MoveMark>();
			for(SmlWarningMark su: warningMarks) {
				MoveMark mark = new MoveMark(); 
				mark.LocalTime = marktime;
				mark.Type = MoveMarkType.MoveMarkType_DiveEvent;
				mark.Attributes = createAttributesForEvent(su.getType().toAttributeName(), su.getActive());
				list.add(mark);
			}
		}
		return list;
	}

	/**
	 * Same pattern as getStateMarks, for alarm events.
	 */
	private List<MoveMark> getAlarmMarks(DateTime marktime, List<SmlAlarmMark> alarmMarks) {
		List<MoveMark> list;

		if(If.isNull(alarmMarks)) {
			list = new ArrayList<MoveMark>(); 
		} else {
			list = new ArrayList<MoveMark>();
			for(SmlAlarmMark su: alarmMarks) {
				MoveMark mark = new MoveMark(); 
				mark.LocalTime = marktime;
				mark.Type = MoveMarkType.MoveMarkType_DiveEvent;
				mark.Attributes = createAttributesForEvent(su.getType().toAttributeName(), su.getActive());
				list.add(mark);
			}
		}
		return list;
	}

	private List<MoveMark> getErrorMarks(DateTime marktime, List<SmlErrorMark> errorMarks) {
		List<MoveMark> list;

		if(If.isNull(errorMarks)) {
			list = new ArrayList<MoveMark>(); 
		} else {
			list = new ArrayList<MoveMark>();
			for(SmlErrorMark su: errorMarks) {
				MoveMark mark = new MoveMark(); 
				mark.LocalTime = marktime;
				mark.Type = MoveMarkType.MoveMarkType_DiveEvent;
				// No active flag is read for errors, so every error mark's state is "on".
				mark.Attributes = createAttributesForEvent(su.getType().toAttributeName(), true);
				list.add(mark);
			}
		}
		return list;
	}

	/**
	 * Returns two attributes, type first and then state. The Boolean is unboxed when passed to
	 * booleanToAttributeValue, so a null isActive throws NullPointerException.
	 */
	private List<MoveMarkAttribute> createAttributesForEvent(String name, Boolean isActive) {
		List<MoveMarkAttribute> list = new ArrayList<MoveMarkAttribute>();

		MoveMarkAttribute typeAttr = new MoveMarkAttribute();
		typeAttr.Name = TYPE;
		typeAttr.Value = name;

		MoveMarkAttribute stateAttr = new MoveMarkAttribute();
		stateAttr.Name = STATE;
		stateAttr.Value = booleanToAttributeValue(isActive);

		list.add(typeAttr);
		list.add(stateAttr);

		return list;
	}

	private String booleanToAttributeValue(boolean active) {
		if(active) {
			return "on";
		} else {
			return "off";
		}
	}

	/**
	 * Builds one set-point mark with a type attribute and the set point's PO2. No mark Type is
	 * set.
	 */
	private MoveMark getSetPointMark(DateTime marktime, SmlSetPointMark setpoint) {
		// A missing type is treated as Custom, and a missing automatic flag as manual.
		SetPointType sptype = (setpoint.getType() != null)?setpoint.getType():SetPointType.Custom;
		boolean isAutomatic = (setpoint.getAutomatic() != null)?setpoint.getAutomatic():false;
		String typeName;
		// High or Low combine with the automatic flag, so Low with automatic true gives
		// "setpointautomaticlow". Custom ignores the flag.
		switch (sptype) {
		case High:
			typeName = isAutomatic?SET_POINT_AUTOMATIC_HIGH:SET_POINT_MANUAL_HIGH;
			break;
		case Low:
			typeName = isAutomatic?SET_POINT_AUTOMATIC_LOW:SET_POINT_MANUAL_LOW;
			break;
		case Custom:
		default:
			typeName = SET_POINT_CUSTOM;
			break;
		}

		MoveMark mark = new MoveMark();
		mark.LocalTime = marktime;
		mark.Attributes = new ArrayList<MoveMark.MoveMarkAttribute>();
		mark.Attributes.add(new MoveMark.MoveMarkAttribute(TYPE, typeName));
		mark.Po2 = setpoint.getPO2();

		return mark;
	}
}
