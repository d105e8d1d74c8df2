/*
 * Holds the dive settings and results of one move: the algorithm choice and its parameters, dive
 * mode and flags, set points, MinGF and MaxGF, series and surface data, the list of gases, and
 * tissue state at start and end. Nested classes are reused for several fields: SmlGas describes
 * both each entry of the gases list and AlgorithmBottomMixture, SmlDivingTissue both start and end
 * tissue, and SmlDivingSetpointSwitch both the high and low switch. Nothing here assigns a field,
 * so every getter returns null until the private fields are filled from outside. DiveModeType and
 * AlgorithmType carry an EnumCreator factory that hands the string lookup to EnumUtil.
 */
package com.selrozo.movescount.model.sml;

import com.selrozo.movescount.model.sml.util.EnumUtil;
import com.selrozo.movescount.util.EnumCreator;
import com.selrozo.movescount.util.xmlparser.XmlListProperty;

import java.util.List;

public class SmlSportsDiving {
    /**
     * States a gas can take in SmlGas.State; unlike DiveModeType and AlgorithmType it has no
     * EnumCreator factory.
     */
    public static enum GasStateType {
        Off, Primary, Secondary, Air, Oxygen, Diluent
    }

    /**
     * Tissue state, kept once for StartTissue and once for EndTissue: five Float totals plus two
     * lists of Integer pressures.
     */
    public static class SmlDivingTissue {
        private Float CNS;
        private Float OLF;
        private Float OTU;
        private Float RgbmHelium;
        private Float RgbmNitrogen;
        /**
         * The helium and nitrogen lists are separate, each under its own wrapper element name;
         * nothing here ties their lengths or orders together.
         */
        @XmlListProperty(wrapperName = "Helium")
        private List<Integer> heliumPressures;
        @XmlListProperty(wrapperName = "Nitrogen")
        private List<Integer> nitrogenPressures;

        public Float getCNS() {
            return this.CNS;
        }

        public Float getOTU() {
            return this.OTU;
        }

        public Float getOLF() {
            return this.OLF;
        }

        public Float getRgbmNitrogen() {
            return this.RgbmNitrogen;
        }

        public Float getRgbmHelium() {
            return this.RgbmHelium;
        }

        public List<Integer> getNitrogenPressures() {
            return this.nitrogenPressures;
        }

        public List<Integer> getHeliumPressures() {
            return this.heliumPressures;
        }
    }

    /**
     * Pairs an on/off flag with a value; both are boxed, so each can be null as distinct from
     * false or zero.
     */
    public static class SmlFixedPO2 {
        private Boolean Enabled;
        private Float Value;

        public Boolean getEnabled() {
            return this.Enabled;
        }

        public Float getValue() {
            return this.Value;
        }
    }

    /**
     * Shared shape of SwitchHighSetPoint and SwitchLowSetPoint: a depth plus whether that switch
     * is enabled.
     */
    public static class SmlDivingSetpointSwitch {
        private Float Depth;
        private Boolean Enabled;

        public Boolean getEnabled() {
            return this.Enabled;
        }

        public Float getDepth() {
            return this.Depth;
        }
    }

    /**
     * One gas, used for every entry of the gases list and for AlgorithmBottomMixture: oxygen and
     * helium values, tank data, transmitter details, start, end and used pressures, volumes,
     * depth, consumption and timing. All numbers are boxed Floats, so an absent value is null, not
     * 0.
     */
    public static class SmlGas {
        private Float AverageDepth;
        private Float Consumption;
        private Float EndPressure;
        private Float Helium;
        private Float InsertTime;
        private Float LeftVolume;
        private Float Oxygen;
        private Float PO2;
        private Float RemoveTime;
        private Float StartPressure;
        private GasStateType State;
        private Float TankFillPressure;
        private Float TankSize;
        private Float TimeOfUse;
        private Float TotalVolume;
        /**
         * TransmitterID and TransmitterName are kept as Strings, not parsed into numbers.
         */
        private String TransmitterID;
        private String TransmitterName;
        private Float TransmitterEndBatteryCharge;
        private Float TransmitterStartBatteryCharge;
        private Float UsedPressure;
        private Float UsedVolume;

        public GasStateType getState() {
            return this.State;
        }

        public Float getOxygen() {
            return this.Oxygen;
        }

        public Float getHelium() {
            return this.Helium;
        }

        public Float getPO2() {
            return this.PO2;
        }

        public Float getTankSize() {
            return this.TankSize;
        }

        public Float getTankFillPressure() {
            return this.TankFillPressure;
        }

        public String getTransmitterID() {
            return this.TransmitterID;
        }

        public String getTransmitterName() {
            return this.TransmitterName;
        }

        public Float getTransmitterStartBatteryCharge() {
            return this.TransmitterStartBatteryCharge;
        }

        public Float getTransmitterEndBatteryCharge() {
            return this.TransmitterEndBatteryCharge;
        }

        public Float getStartPressure() {
            return this.StartPressure;
        }

        public Float getEndPressure() {
            return this.EndPressure;
        }

        public Float getUsedPressure() {
            return this.UsedPressure;
        }

        public Float getTotalVolume() {
            return this.TotalVolume;
        }

        public Float getUsedVolume() {
            return this.UsedVolume;
        }

        public Float getLeftVolume() {
            return this.LeftVolume;
        }

        public Float getAverageDepth() {
            return this.AverageDepth;
        }

        public Float getConsumption() {
            return this.Consumption;
        }

        public Float getTimeOfUse() {
            return this.TimeOfUse;
        }

        public Float getInsertTime() {
            return this.InsertTime;
        }

        public Float getRemoveTime() {
            return this.RemoveTime;
        }
    }

    /**
     * Dive modes for the DiveMode field; CCR_Nitrox and CCR_Trimix are constants of their own,
     * separate from CCR.
     */
    public static enum DiveModeType {
        Gauge, Free, Air, EAN, Mixed, CCR, Nitrox, Trimix, CCR_Nitrox, CCR_Trimix;

        /**
         * Marked as the enum's creator; it returns whatever EnumUtil.getEnumFromString gives for
         * the string and this enum class.
         */
        @EnumCreator
        public static DiveModeType getEnumFromValue(final String value) {
            return EnumUtil.getEnumFromString(value, DiveModeType.class);
        }
    }

    /**
     * Type stored in SmlDiveModeFlags.Type; a separate enum from DiveModeType even though both
     * have a constant named CCR.
     */
    public static enum DiveType {
        OC, CCR
    }

    /**
     * Boxed Boolean flags for the chosen dive mode, together with its DiveType; each may be null.
     */
    public static class SmlDiveModeFlags {
        private Boolean GasEdit;
        private Boolean Helium;
        private Boolean MultiGas;
        private DiveType Type;

        public DiveType getType() {
            return this.Type;
        }

        public Boolean getMultiGas() {
            return this.MultiGas;
        }

        public Boolean getHelium() {
            return this.Helium;
        }

        public Boolean getGasEdit() {
            return this.GasEdit;
        }
    }

    /**
     * Algorithm choices for the Algorithm field, including None; read through the same EnumUtil
     * call as DiveModeType.
     */
    public static enum AlgorithmType {
        Selrozo_Fused_RGBM, Selrozo_Technical_RGBM, Selrozo_RGBM, Buhlmann, Selrozo_Fused2_RGBM, None;

        @EnumCreator
        public static AlgorithmType getEnumFromValue(final String value) {
            return EnumUtil.getEnumFromString(value, AlgorithmType.class);
        }
    }

    /**
     * Top-level fields; several hold nested objects (bottom mixture, mode flags, tissues, set
     * point switches, FixedPO2) that stay null until set.
     */
    private AlgorithmType Algorithm;
    private Float AlgorithmAscentTime;
    private SmlGas AlgorithmBottomMixture;
    private Float AlgorithmBottomTime;
    private Float AlgorithmTransitionDepth;
    private Float Altitude;
    /**
     * AscentMode, Master and Partner stay plain Strings with no enum or further parsing.
     */
    private String AscentMode;
    private Integer Conservatism;
    private Integer DaysInSeries;
    private Boolean DeepStopEnabled;
    private Float DesaturationTime;
    private DiveModeType DiveMode;
    private SmlDiveModeFlags DiveModeFlags;
    private SmlDivingTissue EndTissue;
    /**
     * The one lower-case field, annotated with the wrapper name Gases; getGases returns this same
     * list object, so edits through it change this object.
     */
    @XmlListProperty(wrapperName = "Gases")
    private List<SmlGas> gases;
    private Float HighSetPoint;
    private Float LastDecoStopDepth;
    private Float LowSetPoint;
    private String Master;
    private Float MaxEND;
    /**
     * MinGF and MaxGF are independent Floats; nothing here keeps MinGF at or below MaxGF.
     */
    private Float MaxGF;
    private Float MinGF;
    private Integer NumberInSeries;
    private String Partner;
    private Float PreviousDiveDepth;
    private Float SafetyStopTime;
    private Float SurfacePressure;
    private Float SurfaceTime;
    private SmlDivingTissue StartTissue;
    /**
     * The high and low switches are two instances of SmlDivingSetpointSwitch, read through
     * getSwitchHighSetPoint and getSwitchLowSetPoint.
     */
    private SmlDivingSetpointSwitch SwitchHighSetPoint;
    private SmlDivingSetpointSwitch SwitchLowSetPoint;
    /**
     * TimeFromReset is an Integer, unlike SurfaceTime and DesaturationTime, which are Floats.
     */
    private Integer TimeFromReset;
    private SmlFixedPO2 FixedPO2;

    public List<SmlGas> getGases() {
        return this.gases;
    }

    public String getPartner() {
        return this.Partner;
    }

    public String getMaster() {
        return this.Master;
    }

    public AlgorithmType getAlgorithm() {
        return this.Algorithm;
    }

    public DiveModeType getDiveMode() {
        return this.DiveMode;
    }

    public SmlDiveModeFlags getDiveModeFlags() {
        return this.DiveModeFlags;
    }

    public Integer getConservatism() {
        return this.Conservatism;
    }

    public Float getAltitude() {
        return this.Altitude;
    }

    public Float getAlgorithmTransitionDepth() {
        return this.AlgorithmTransitionDepth;
    }

    public Float getMaxEND() {
        return this.MaxEND;
    }

    public Boolean getDeepStopEnabled() {
        return this.DeepStopEnabled;
    }

    public Float getSafetyStopTime() {
        return this.SafetyStopTime;
    }

    public Float getLastDecoStopDepth() {
        return this.LastDecoStopDepth;
    }

    public String getAscentMode() {
        return this.AscentMode;
    }

    public SmlFixedPO2 getFixedPO2() {
        return this.FixedPO2;
    }

    public Float getSurfaceTime() {
        return this.SurfaceTime;
    }

    public Integer getDaysInSeries() {
        return this.DaysInSeries;
    }

    public Float getPreviousDiveDepth() {
        return this.PreviousDiveDepth;
    }

    public Integer getNumberInSeries() {
        return this.NumberInSeries;
    }

    public Float getSurfacePressure() {
        return this.SurfacePressure;
    }

    public Float getDesaturationTime() {
        return this.DesaturationTime;
    }

    public Float getAlgorithmBottomTime() {
        return this.AlgorithmBottomTime;
    }

    public Float getAlgorithmAscentTime() {
        return this.AlgorithmAscentTime;
    }

    public SmlGas getAlgorithmBottomMixture() {
        return this.AlgorithmBottomMixture;
    }

    public Float getLowSetPoint() {
        return this.LowSetPoint;
    }

    public Float getHighSetPoint() {
        return this.HighSetPoint;
    }

    public SmlDivingSetpointSwitch getSwitchHighSetPoint() {
        return this.SwitchHighSetPoint;
    }

    public SmlDivingSetpointSwitch getSwitchLowSetPoint() {
        return this.SwitchLowSetPoint;
    }

    public Float getMinGF() {
        return this.MinGF;
    }

    public Float getMaxGF() {
        return this.MaxGF;
    }

    public Integer getTimeFromReset() {
        return this.TimeFromReset;
    }

    public SmlDivingTissue getStartTissue() {
        return this.StartTissue;
    }

    public SmlDivingTissue getEndTissue() {
        return this.EndTissue;
    }
}
