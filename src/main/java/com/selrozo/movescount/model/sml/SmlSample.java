/*
 * Holds one sample row of a move as read-only values: pressures, depth, ceiling and time values,
 * gas pressures, humidity, temperature, breathing figures and headings, plus a list of cylinder
 * readings and any marks. Nothing in the class assigns a field, so every getter returns null until
 * something outside sets the private fields, such as the parser whose XmlListProperty annotation
 * marks the list. SmlConverter.getMoveSamples reads getEvents and getHeading to decide which
 * samples it passes to convertSample.
 */
package com.selrozo.movescount.model.sml;

import com.selrozo.movescount.model.sml.util.Nillable;
import com.selrozo.movescount.util.xmlparser.XmlListProperty;

import java.util.List;

public class SmlSample {
    /**
     * One cylinder reading, pairing the gas number it belongs to with a nillable pressure value;
     * like the outer class it has no setters.
     */
    public static class SmlCylinder {
        private Integer GasNumber;
        private Nillable<Float> Pressure;

        public Integer getGasNumber() {
            return this.GasNumber;
        }

        public Nillable<Float> getPressure() {
            return this.Pressure;
        }
    }

    private Nillable<Float> AbsPressure;
    private Nillable<Float> Ceiling;
    /**
     * Annotated with the wrapper element name Cylinders and named in lower case, unlike the other
     * fields; getCylinders hands back this same list object, so changes made through it show here.
     */
    @XmlListProperty(wrapperName = "Cylinders")
    private List<SmlCylinder> cylinders;
    private Nillable<Float> Depth;
    private Nillable<Float> DeviceInternalAbsPressure;
    /**
     * A non-null Events or Heading makes SmlConverter.getMoveSamples skip the whole sample, so
     * such rows never reach convertSample.
     */
    private SmlMarks Events;
    private Nillable<Float> GasTime;
    private Nillable<Float> GPSHeading;
    private Nillable<Float> Heading;
    private Nillable<Float> HeliumPressure;
    private Nillable<Float> NitrogenPressure;
    private Nillable<Float> NoDecTime;
    private Nillable<Float> OxygenConsumption;
    private Nillable<Float> OxygenPressure;
    private Nillable<Float> RelativeAirHumidity;
    private Nillable<Float> SeaLevelPressure;
    private Nillable<Float> Temperature;
    private Nillable<Float> TankPressure;
    private Nillable<Float> TimeToSurface;
    /**
     * Time is the only measurement kept as a plain Float instead of Nillable<Float>.
     */
    private Float Time;
    private Nillable<Float> VO2;
    private Nillable<Float> Ventilation;

    public Nillable<Float> getAbsPressure() {
        return this.AbsPressure;
    }

    public Nillable<Float> getSeaLevelPressure() {
        return this.SeaLevelPressure;
    }

    public Nillable<Float> getDeviceInternalAbsPressure() {
        return this.DeviceInternalAbsPressure;
    }

    public Nillable<Float> getDepth() {
        return this.Depth;
    }

    public List<SmlCylinder> getCylinders() {
        return this.cylinders;
    }

    public Nillable<Float> getCeiling() {
        return this.Ceiling;
    }

    public Nillable<Float> getTimeToSurface() {
        return this.TimeToSurface;
    }

    public Nillable<Float> getNoDecTime() {
        return this.NoDecTime;
    }

    public Nillable<Float> getGasTime() {
        return this.GasTime;
    }

    public Nillable<Float> getHeliumPressure() {
        return this.HeliumPressure;
    }

    public Nillable<Float> getNitrogenPressure() {
        return this.NitrogenPressure;
    }

    public Nillable<Float> getOxygenPressure() {
        return this.OxygenPressure;
    }

    public Nillable<Float> getRelativeAirHumidity() {
        return this.RelativeAirHumidity;
    }

    public Nillable<Float> getTemperature() {
        return this.Temperature;
    }

    public Nillable<Float> getVentilation() {
        return this.Ventilation;
    }

    public Nillable<Float> getOxygenConsumption() {
        return this.OxygenConsumption;
    }

    public Nillable<Float> getVO2() {
        return this.VO2;
    }

    public Nillable<Float> getTankPressure() {
        return this.TankPressure;
    }

    public Nillable<Float> getGPSHeading() {
        return this.GPSHeading;
    }

    public Nillable<Float> getHeading() {
        return this.Heading;
    }

    public Float getTime() {
        return this.Time;
    }

    public SmlMarks getEvents() {
        return this.Events;
    }
}
