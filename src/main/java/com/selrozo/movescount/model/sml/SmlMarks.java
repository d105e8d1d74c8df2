/*
 * Models the event marks of a log as plain data: kinds that can repeat are kept as lists, and
 * kinds that appear once are kept as a single object each. Every field is private and has only a
 * getter, with no setter or constructor, so values can arrive only by reflection from outside
 * code. Any field that is never filled stays null. The nested enums fix the allowed values for
 * typed fields. The Error, Alarm, Warning, Notify and State mark types also map each constant to a
 * lowercase attribute name with a switch.
 */
package com.selrozo.movescount.model.sml;

import com.selrozo.movescount.model.sml.util.EnumUtil;
import com.selrozo.movescount.util.EnumCreator;
import com.selrozo.movescount.util.xmlparser.XmlListProperty;
import com.selrozo.movescount.util.xmlparser.XmlProperty;

import java.util.List;

/**
 * All getters hand out the stored reference as is. Callers get the live list or object, or null
 * when nothing was filled.
 */
public class SmlMarks {
    @XmlProperty("Alarm")
    private List<SmlAlarmMark> alarmMarks;
    @XmlProperty("Error")
    private List<SmlErrorMark> errorMarks;
    @XmlProperty("Interval")
    private List<SmlIntervalMark> intervalMarks;
    @XmlProperty("Notify")
    private List<SmlNotifyMark> notifyMarks;
    @XmlProperty("State")
    private List<SmlStateMark> stateMarks;
    @XmlProperty("Swimming")
    private List<SmlSwimmingMark> swimmingMarks;
    @XmlProperty("Warning")
    private List<SmlWarningMark> warningMarks;
    /**
     * The single-instance fields have no annotation, and their names are capitalized to match the
     * element names exactly. Keep the spelling as it is when editing.
     */
    private SmlActivityMark Activity;
    private SmlActivityPerformanceEstimated ActivityPerformanceEstimated;
    private SmlAltitudeMark Altitude;
    private SmlBookmark Bookmark;
    private SmlCadenceMark Cadence;
    private SmlCatchMark Catch;
    private SmlDailyActivity DailyActivity;
    private SmlDistanceMark Distance;
    private SmlDiveTimerMark DiveTimer;
    private SmlGasEditMark GasEdit;
    private SmlGasSwitchMark GasSwitch;
    private SmlLapMark Lap;
    private SmlPauseMark Pause;
    private SmlRecoveryTime RecoveryTime;
    private SmlSetPointMark SetPoint;
    private SmlShotMark Shot;
    private SmlSleepQualityEstimated SleepQualityEstimated;
    private SmlStateOfRecoveryEstimated StateOfRecoveryEstimated;
    private SmlWayPointMark WayPoint;

    /**
     * Returns the list field directly with no copy, so changes made through it change this object.
     * The result is null, not empty, when the field was never set.
     */
    public List<SmlIntervalMark> getIntervalMarks() {
        return intervalMarks;
    }

    public List<SmlSwimmingMark> getSwimmingMarks() {
        return swimmingMarks;
    }

    public SmlLapMark getLap() {
        return Lap;
    }

    public SmlPauseMark getPause() {
        return Pause;
    }

    public SmlActivityMark getActivity() {
        return Activity;
    }

    public List<SmlStateMark> getStateMarks() {
        return stateMarks;
    }

    public List<SmlNotifyMark> getNotifyMarks() {
        return notifyMarks;
    }

    public List<SmlWarningMark> getWarningMarks() {
        return warningMarks;
    }

    public List<SmlAlarmMark> getAlarmMarks() {
        return alarmMarks;
    }

    public List<SmlErrorMark> getErrorMarks() {
        return errorMarks;
    }

    public SmlDistanceMark getDistance() {
        return Distance;
    }

    public SmlAltitudeMark getAltitude() {
        return Altitude;
    }

    public SmlBookmark getBookmark() {
        return Bookmark;
    }

    public SmlCadenceMark getCadence() {
        return Cadence;
    }

    public SmlGasSwitchMark getGasSwitch() {
        return GasSwitch;
    }

    public SmlGasEditMark getGasEdit() {
        return GasEdit;
    }

    public SmlSetPointMark getSetPoint() {
        return SetPoint;
    }

    public SmlWayPointMark getWayPoint() {
        return WayPoint;
    }

    public SmlDiveTimerMark getDiveTimer() {
        return DiveTimer;
    }

    public SmlStateOfRecoveryEstimated getStateOfRecoveryEstimated() {
        return StateOfRecoveryEstimated;
    }

    public SmlSleepQualityEstimated getSleepQualityEstimated() {
        return SleepQualityEstimated;
    }

    public SmlActivityPerformanceEstimated getActivityPerformanceEstimated() {
        return ActivityPerformanceEstimated;
    }

    public SmlRecoveryTime getRecoveryTime() {
        return RecoveryTime;
    }

    public SmlDailyActivity getDailyActivity() {
        return DailyActivity;
    }

    public SmlShotMark getShot() {
        return Shot;
    }

    public SmlCatchMark getCatch() {
        return Catch;
    }

    /**
     * Only SmlCatchMark.Description uses this enum.
     */
    public enum CatchType {
        BigGame,
        SmallGame,
        Bird,
        Fish
    }

    public enum SetPointType {
        Low,
        High,
        Custom
    }

    public enum CadenceSourceType {
        Bike,
        Foot,
        Wrist,
        Other
    }

    public enum AltitudeSourceType {
        GPS,
        Pressure,
        Other
    }

    public enum DistanceSourceType {
        BikePod,
        FootPod,
        GPS,
        Wrist,
        IndoorSwimming,
        OutdoorSwimming,
        Other
    }

    /**
     * The same constant name, Ceiling_Broken, also appears in AlarmMarkType and WarningMarkType.
     * It maps to a different prefixed attribute name in each enum, so never compare these
     * constants across enums by name.
     */
    public enum ErrorMarkType {
        Ceiling_Broken, Tissue_Overflow;

        @EnumCreator
        public static ErrorMarkType getEnumFromValue(String value) {
            return EnumUtil.getEnumFromString(value, ErrorMarkType.class);
        }

        /**
         * Builds the name as the prefix "error" plus the constant in lowercase with underscores
         * removed: Tissue_Overflow becomes "errortissueoverflow". The strings are written out in
         * full, not derived, so a new constant needs its own case.
         */
        public final String toAttributeName() {
            switch (this) {
                case Ceiling_Broken:
                    return "errorceilingbroken";
                case Tissue_Overflow:
                    return "errortissueoverflow";
            }
            // The switch has no default, so the compiler needs a statement after it. At present
            // every constant returns above, and this line runs only for a constant added without a
            // matching case.
            throw new RuntimeException("Unhandled ErrorMarkType: " + name());
        }
    }

    /**
     * Like ErrorMarkType, each constant has one hand-written attribute name. A new constant must
     * be added to toAttributeName too, or calling it throws.
     */
    public enum AlarmMarkType {
        Mandatory_Safety_Stop_Broken,
        Ascent_Speed,
        Diluent_Hyperoxia,
        Violated_Deep_Stop,
        Ceiling_Broken,
        PO2_High,
        PO2_Low,
        Storm;

        @EnumCreator
        public static AlarmMarkType getEnumFromValue(String value) {
            return EnumUtil.getEnumFromString(value, AlarmMarkType.class);
        }

        /**
         * Uses the prefix "alarm" plus the lowercase constant with underscores dropped: PO2_High
         * becomes "alarmpo2high" and Mandatory_Safety_Stop_Broken becomes
         * "alarmmandatorysafetystopbroken".
         */
        public final String toAttributeName() {
            switch (this) {
                case Mandatory_Safety_Stop_Broken:
                    return "alarmmandatorysafetystopbroken";
                case Ascent_Speed:
                    return "alarmascentspeed";
                case Diluent_Hyperoxia:
                    return "alarmdiluenthyperoxia";
                case Violated_Deep_Stop:
                    return "alarmviolateddeepstop";
                case Ceiling_Broken:
                    return "alarmceilingbroken";
                case PO2_High:
                    return "alarmpo2high";
                case PO2_Low:
                    return "alarmpo2low";
                case Storm:
                    return "alarmstorm";
            }
            // Reached only by a constant with no case in the switch above. The exception message
            // carries name(), so the missing constant can be seen.
            throw new RuntimeException("Unhandled AlarmMarkType: " + name());
        }
    }

    public enum WarningMarkType {
        ICD_Penalty,
        Deep_Stop_Penalty,
        Mandatory_Safety_Stop,
        OLF80,
        OLF100,
        /**
         * The trailing underscore on CNS80_ and CNS100_ is part of the constant name, which is
         * what EnumUtil receives along with this enum's class. The attribute name drops it: CNS80_
         * maps to "warningcns80".
         */
        CNS80_,
        CNS100_,
        OTU250,
        OTU300,
        Air_Time,
        Max_Depth,
        Tank_Pressure,
        Ceiling_Broken,
        Deep_Stop_Broken,
        Safety_Stop_Broken,
        PO2_High;

        @EnumCreator
        public static WarningMarkType getEnumFromValue(String value) {
            return EnumUtil.getEnumFromString(value, WarningMarkType.class);
        }

        /**
         * Uses the prefix "warning" plus the lowercase constant without underscores:
         * Deep_Stop_Penalty becomes "warningdeepstoppenalty" and OLF100 becomes "warningolf100".
         */
        public final String toAttributeName() {
            switch (this) {
                case ICD_Penalty:
                    return "warningicdpenalty";
                case Deep_Stop_Penalty:
                    return "warningdeepstoppenalty";
                case Mandatory_Safety_Stop:
                    return "warningmandatorysafetystop";
                case OLF80:
                    return "warningolf80";
                case OLF100:
                    return "warningolf100";
                case CNS80_:
                    return "warningcns80";
                case CNS100_:
                    return "warningcns100";
                case OTU250:
                    return "warningotu250";
                case OTU300:
                    return "warningotu300";
                case Air_Time:
                    return "warningairtime";
                case Max_Depth:
                    return "warningmaxdepth";
                case Tank_Pressure:
                    return "warningtankpressure";
                case Ceiling_Broken:
                    return "warningceilingbroken";
                case Deep_Stop_Broken:
                    return "warningdeepstopbroken";
                case Safety_Stop_Broken:
                    return "warningsafetystopbroken";
                case PO2_High:
                    return "warningpo2high";
            }
            // Thrown only for a WarningMarkType with no case above. All sixteen current constants
            // return before this line.
            throw new RuntimeException("Unhandled WarningMarkType: " + name());
        }
    }

    /**
     * Air_Time, Tank_Pressure and Safety_Stop_Broken also exist in other mark enums. Each enum
     * turns them into its own prefixed attribute name.
     */
    public enum NotifyMarkType {
        NoFly_Time, Depth, Surface_Time, Tissue_Level, Deco, Deco_Window,
        Gas_Available, SetPoint_Switch, Safety_Stop_Ahead, Safety_Stop_Broken,
        Safety_Stop, Deep_Stop_Ahead, Deep_Stop, Diluent_Hypoxia,
        Below_Floor, Air_Time, Tank_Pressure, Dive_Time;

        @EnumCreator
        public static NotifyMarkType getEnumFromValue(String value) {
            return EnumUtil.getEnumFromString(value, NotifyMarkType.class);
        }

        /**
         * Uses the prefix "notify" plus the lowercase constant without underscores:
         * SetPoint_Switch becomes "notifysetpointswitch" and NoFly_Time becomes "notifynoflytime".
         */
        public final String toAttributeName() {
            switch (this) {
                case NoFly_Time:
                    return "notifynoflytime";
                case Depth:
                    return "notifydepth";
                case Surface_Time:
                    return "notifysurfacetime";
                case Tissue_Level:
                    return "notifytissuelevel";
                case Deco:
                    return "notifydeco";
                case Deco_Window:
                    return "notifydecowindow";
                case Gas_Available:
                    return "notifygasavailable";
                case SetPoint_Switch:
                    return "notifysetpointswitch";
                case Safety_Stop_Ahead:
                    return "notifysafetystopahead";
                case Safety_Stop_Broken:
                    return "notifysafetystopbroken";
                case Safety_Stop:
                    return "notifysafetystop";
                case Deep_Stop_Ahead:
                    return "notifydeepstopahead";
                case Deep_Stop:
                    return "notifydeepstop";
                case Diluent_Hypoxia:
                    return "notifydiluenthypoxia";
                case Below_Floor:
                    return "notifybelowfloor";
                case Air_Time:
                    return "notifyairtime";
                case Tank_Pressure:
                    return "notifytankpressure";
                case Dive_Time:
                    return "notifydivetime";
            }
            // Thrown only when a NotifyMarkType constant lacks a case. Each of the eighteen
            // current constants has one.
            throw new RuntimeException("Unhandled NotifyMarkType: " + name());
        }
    }

    public enum StateMarkType {
        Wet_Outside,
        Below_Wet_Activation_Depth,
        Below_Surface,
        Dive_Active,
        Surface_Calculation,
        /**
         * The lowercase "pressure_available" in this constant differs from the other names, but
         * the attribute name lowercases everything anyway. Tank_pressure_available maps to
         * "statetankpressureavailable", the same result a capitalized spelling would give.
         */
        Tank_pressure_available,
        Closed_Circuit_Mode;

        @EnumCreator
        public static StateMarkType getEnumFromValue(String value) {
            return EnumUtil.getEnumFromString(value, StateMarkType.class);
        }

        /**
         * Uses the prefix "state" plus the lowercase constant without underscores:
         * Below_Wet_Activation_Depth becomes "statebelowwetactivationdepth".
         */
        public final String toAttributeName() {
            switch (this) {
                case Wet_Outside:
                    return "statewetoutside";
                case Below_Wet_Activation_Depth:
                    return "statebelowwetactivationdepth";
                case Below_Surface:
                    return "statebelowsurface";
                case Dive_Active:
                    return "statediveactive";
                case Surface_Calculation:
                    return "statesurfacecalculation";
                case Tank_pressure_available:
                    return "statetankpressureavailable";
                case Closed_Circuit_Mode:
                    return "stateclosedcircuitmode";
            }
            // Thrown only for a StateMarkType constant with no case above.
            throw new RuntimeException("Unhandled StateMarkType: " + name());
        }
    }

    /**
     * Unlike the five mark enums above, this one has a lookup but no toAttributeName, so lap types
     * have no attribute-name mapping here.
     */
    public enum LapMarkType {
        Start,
        Stop,
        Distance,
        Manual,
        Interval,
        High_Interval,
        Low_Interval;

        @EnumCreator
        public static LapMarkType getEnumFromValue(String value) {
            // Delegates to EnumUtil with LapMarkType's class, in the same way as the other
            // lookups.
            return EnumUtil.getEnumFromString(value, LapMarkType.class);
        }
    }

    /**
     * The enums from here down have no lookup method and no attribute mapping. Only their constant
     * names identify their values.
     */
    public enum SwimmingStyleType {
        Other,
        Butterfly,
        Backstroke,
        Breaststroke,
        Freestyle,
        Drill
    }

    public enum SwimmingMarkType {
        StyleChange,
        Turn,
        Stroke
    }

    /**
     * HR is a constant here and also in GuidanceTargetType. The two are distinct types, and
     * SmlIntervalMark keeps one in Duration and one in Target.
     */
    public enum GuidanceDurationType {
        Manual,
        Time,
        Distance,
        Energy,
        HR
    }

    public enum GuidanceTargetType {
        Text,
        Speed,
        Pace,
        Cadence,
        Power,
        HR
    }

    public enum GuidanceType {
        Warmup,
        Interval,
        Recovery,
        Rest,
        Cooldown,
        RepeatStart,
        RepeatEnd,
        Finished
    }

    /**
     * FirstBeat is the only constant, so SmlActivityPerformanceEstimated.Algorithm is either it or
     * null.
     */
    public enum PerformanceEstimationAlgorithmType {
        FirstBeat
    }

    /**
     * Description holds the typed CatchType, while Type is a raw Integer that no enum here
     * interprets. Do not treat the two as the same value.
     */
    public static class SmlCatchMark {
        private Integer Count;
        private CatchType Description;
        private SmlCoordinates Location;
        private Integer Type;

        public Integer getType() {
            return Type;
        }

        public CatchType getDescription() {
            return Description;
        }

        public Integer getCount() {
            return Count;
        }

        public SmlCoordinates getLocation() {
            return Location;
        }
    }

    public static class SmlShotMark {
        private SmlCoordinates Location;

        public SmlCoordinates getLocation() {
            return Location;
        }
    }

    public static class SmlDailyActivity {
        private Integer Sum;

        public Integer getSum() {
            return Sum;
        }
    }

    /**
     * The outer field of this type is also named RecoveryTime, so
     * SmlMarks.getRecoveryTime().getRecoveryTime() reaches the Integer.
     */
    public static class SmlRecoveryTime {
        private Integer RecoveryTime;

        public Integer getRecoveryTime() {
            return RecoveryTime;
        }
    }

    /**
     * Activity uses the ActivityType declared outside this class, unlike most fields here, which
     * use the nested enums.
     */
    public static class SmlActivityPerformanceEstimated {
        private ActivityType Activity;
        private PerformanceEstimationAlgorithmType Algorithm;
        private Float AvgPerformanceLevel;
        private Float PerformanceLevel;

        public ActivityType getActivity() {
            return Activity;
        }

        public Float getPerformanceLevel() {
            return PerformanceLevel;
        }

        public Float getAvgPerformanceLevel() {
            return AvgPerformanceLevel;
        }

        public PerformanceEstimationAlgorithmType getAlgorithm() {
            return Algorithm;
        }
    }

    public static class SmlSleepQualityEstimated {
        private Integer Quality;

        public Integer getQuality() {
            return Quality;
        }
    }

    public static class SmlStateOfRecoveryEstimated {
        private Integer Percentage;

        public Integer getPercentage() {
            return Percentage;
        }
    }

    /**
     * Both values are boxed, so getActive() can return null. Unboxing it in a condition would then
     * throw a NullPointerException.
     */
    public static class SmlDiveTimerMark {
        private Boolean Active;
        private Float Time;

        public Boolean getActive() {
            return Active;
        }

        public Float getTime() {
            return Time;
        }
    }

    public static class SmlWayPointMark {
        private String Name;

        public String getName() {
            return Name;
        }
    }

    /**
     * Type takes its values only from SetPointType: Low, High or Custom.
     */
    public static class SmlSetPointMark {
        private Boolean Automatic;
        private Float PO2;
        private SetPointType Type;

        public SetPointType getType() {
            return Type;
        }

        public Boolean getAutomatic() {
            return Automatic;
        }

        public Float getPO2() {
            return PO2;
        }
    }

    /**
     * Insert and remove numbers are separate nullable Integers. A mark can carry either one, both
     * or neither.
     */
    public static class SmlGasEditMark {
        private Integer InsertGasNumber;
        private Integer RemoveGasNumber;

        public Integer getInsertGasNumber() {
            return InsertGasNumber;
        }

        public Integer getRemoveGasNumber() {
            return RemoveGasNumber;
        }
    }

    public static class SmlGasSwitchMark {
        private Integer GasNumber;

        public Integer getGasNumber() {
            return GasNumber;
        }
    }

    public static class SmlCadenceMark {
        private CadenceSourceType Source;

        public CadenceSourceType getSource() {
            return Source;
        }
    }

    /**
     * Both values are plain strings that this class never checks or decodes.
     */
    public static class SmlBookmark {
        private String Name;
        private String Screenshot;

        public String getName() {
            return Name;
        }

        public String getScreenshot() {
            return Screenshot;
        }
    }

    /**
     * Source uses AltitudeSourceType, and the two offsets are nullable Floats with no unit stated
     * here.
     */
    public static class SmlAltitudeMark {
        private Float AltitudeOffset;
        private Float PressureOffset;
        private AltitudeSourceType Source;

        public AltitudeSourceType getSource() {
            return Source;
        }

        public Float getAltitudeOffset() {
            return AltitudeOffset;
        }

        public Float getPressureOffset() {
            return PressureOffset;
        }
    }

    public static class SmlDistanceMark {
        private DistanceSourceType Source;

        public DistanceSourceType getSource() {
            return Source;
        }
    }

    public static class SmlErrorMark {
        private ErrorMarkType Type;

        public ErrorMarkType getType() {
            return Type;
        }
    }

    /**
     * SmlAlarmMark, SmlWarningMark, SmlNotifyMark and SmlStateMark share this shape: a boxed
     * Active flag plus a Type from the matching enum. Type.toAttributeName() gives the attribute
     * name for the mark.
     */
    public static class SmlAlarmMark {
        private Boolean Active;
        private AlarmMarkType Type;

        public AlarmMarkType getType() {
            return Type;
        }

        public Boolean getActive() {
            return Active;
        }
    }

    public static class SmlWarningMark {
        private Boolean Active;
        private WarningMarkType Type;

        public WarningMarkType getType() {
            return Type;
        }

        public Boolean getActive() {
            return Active;
        }
    }

    public static class SmlNotifyMark {
        private Boolean Active;
        private NotifyMarkType Type;

        public NotifyMarkType getType() {
            return Type;
        }

        public Boolean getActive() {
            return Active;
        }
    }

    public static class SmlStateMark {
        private Boolean Active;
        private StateMarkType Type;

        public StateMarkType getType() {
            return Type;
        }

        public Boolean getActive() {
            return Active;
        }
    }

    public static class SmlActivityMark {
        private String CustomModeId;
        private String Name;
        private StateMarkType Type;

        public StateMarkType getType() {
            return Type;
        }

        public String getName() {
            return Name;
        }

        public String getCustomModeId() {
            return CustomModeId;
        }
    }

    /**
     * A single boxed flag. Null means the value was never filled, not false.
     */
    public static class SmlPauseMark {
        private Boolean State;

        public Boolean getState() {
            return State;
        }
    }

    public static class SmlLapMark {
        private LapMarkType Type;

        public LapMarkType getType() {
            return Type;
        }
    }

    /**
     * The Prev* fields, the totals and Type are all nullable boxed values. ClassificationVector is
     * a list of Integers taken from a wrapper element.
     */
    public static class SmlSwimmingMark {
        private Integer PrevPoolLengthDuration;
        private Integer PrevPoolLengthStrokes;
        private SwimmingStyleType PrevPoolLengthStyle;
        private Integer TotalDistance;
        private Integer TotalLengths;
        private SwimmingMarkType Type;
        /**
         * The annotation names "ClassificationVector" as the wrapper. Because this field is
         * lowercase, it depends on that name rather than on matching its own spelling.
         */
        @XmlListProperty(wrapperName = "ClassificationVector")
        private List<Integer> classificationVector;

        public SwimmingMarkType getType() {
            return Type;
        }

        public Integer getTotalDistance() {
            return TotalDistance;
        }

        public Integer getTotalLengths() {
            return TotalLengths;
        }

        public Integer getPrevPoolLengthDuration() {
            return PrevPoolLengthDuration;
        }

        public Integer getPrevPoolLengthStrokes() {
            return PrevPoolLengthStrokes;
        }

        public SwimmingStyleType getPrevPoolLengthStyle() {
            return PrevPoolLengthStyle;
        }

        public List<Integer> getClassificationVector() {
            return classificationVector;
        }
    }

    /**
     * Format uses the AppFormatType declared in SmlHeader. MinValue, MaxValue and TextValue are
     * all kept and left nullable, with no rule here on which one applies.
     */
    public static class SmlIntervalMark {
        private GuidanceDurationType Duration;
        private SmlHeader.AppFormatType Format;
        private Float MaxValue;
        private Float MinValue;
        private GuidanceTargetType Target;
        private String TextValue;
        private GuidanceType Type;

        public GuidanceType getType() {
            return Type;
        }

        public GuidanceTargetType getTarget() {
            return Target;
        }

        public GuidanceDurationType getDuration() {
            return Duration;
        }

        public SmlHeader.AppFormatType getFormat() {
            return Format;
        }

        public Float getMinValue() {
            return MinValue;
        }

        public Float getMaxValue() {
            return MaxValue;
        }

        public String getTextValue() {
            return TextValue;
        }
    }
}
