/*
 * Parses a device settings XML document into a tree of plain objects and exposes individual
 * settings as writable handles. parseDeviceSettings turns the XML into an SmlModel whose nested
 * classes mirror the element names. The getters on those classes wrap a current string value
 * together with an SmlPath. Calling setValueToDevice on such a handle formats the new value as an
 * XML element named by the dotted path, sends it through the service wrapper and updates the
 * handle's cached value on success. The static isInitialising flag is read by every handle and,
 * while true, turns writes into no-ops that report success.
 */
package com.selrozo.movescount.model;

import com.google.gson.annotations.SerializedName;
import com.stanfy.gsonxml.GsonXmlBuilder;
import com.stanfy.gsonxml.XmlParserCreator;
import com.selrozo.komposti.SelrozoDeviceServiceWrapper;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SmlDeviceSettings {
    /**
     * Holds the result of the latest parseDeviceSettings call; it is null before the first call
     * and is replaced, not merged, by each later call.
     */
    public SmlModel mModel = null;

    /**
     * Returns true when the XML deserialised into a non-null model. The mapping goes by field
     * name, so fields of SmlModel and its nested classes must match element names exactly; a
     * renamed field is simply left null.
     */
    public boolean parseDeviceSettings(String data) {
        XmlParserCreator parserCreator = new XmlParserCreator() {
            @Override
            public XmlPullParser createParser() {
                // Each parser comes from a fresh XmlPullParserFactory; a failure to create one is
                // rethrown unchecked, so it escapes parseDeviceSettings instead of making it
                // return false.
                try {
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

                    return factory.newPullParser();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };

        mModel = new GsonXmlBuilder().setXmlParserCreator(parserCreator).create().
                fromXml(data, SmlModel.class);
        return mModel != null;
    }

    /**
     * Mirrors the DeviceSettings element; Pods and WhitelistedBleDevices are read as lists of
     * repeated child elements, and only some of the groups offer setting handles.
     */
    public class DeviceSettings {
        public Date Date;
        public Audio Audio;
        public Compass Compass;
        public ButtonLock ButtonLock;
        public Units Units;
        public Display Display;
        public Personal Personal;
        public Time Time;
        public String GpsPositionFormat;
        public Sports Sports;
        public AltiBaro AltiBaro;
        public EventsToUser EventsToUser;
        public Vibration Vibration;
        public List<Pod> Pods;

        public List<Device> WhitelistedBleDevices;
        public String MobileAppAutoSyncOff;
        public String NotificationsOff;


        /**
         * Wraps the raw string with the GpsPositionFormat path, so a write goes back to the same
         * element the value was read from.
         */
        public SmlDeviceSetting getGPSPositionFormat() {
            return new SmlDeviceSetting(GpsPositionFormat, SmlPath.GPSPositionFormat);
        }
    }

    /**
     * Setting handle for the display inversion flag that accepts either a boolean string or a
     * theme word.
     */
    public class Invert extends SmlDeviceSetting {

        public Invert(String value) {
            super(value, SmlPath.Invert);
        }


        /**
         * Values other than exactly "true" or "false" are normalised before sending: "Dark" or
         * "dark" become "true", and anything else, including "Light", "DARK" or null, becomes
         * "false". For example, setValueToDevice("Dark", s) writes true to the Invert path and
         * caches "true", not "Dark".
         */
        @Override
        public boolean setValueToDevice(String value, SelrozoDeviceServiceWrapper service) {
            if (!"true".equals(value) && !"false".equals(value)) {
                String newValue = "false";
                if ("Dark".equals(value) || "dark".equals(value)) {
                    newValue = "true";
                }
                return super.setValueToDevice(newValue, service);
            } else {
                return super.setValueToDevice(value, service);
            }
        }
    }

    public class Display {
        public Backlight Backlight;
        public String Contrast;
        /**
         * Private, so outside code reaches the raw string only through getInvert, which returns
         * the Invert handle with its value mapping.
         */
        private String Invert;
        public String Orientation;
        public String Timeout;


        public Invert getInvert() {

            return new Invert(Invert);
        }

        /**
         * Writes to the Display.Orientation path, unlike Units.getOrientation, which writes to
         * Units.Orientation; use the handle that matches the element the value was read from.
         */
        public SmlDeviceSetting getOrientationEon() {
            return new SmlDeviceSetting(Orientation, SmlPath.OrientationEon);
        }

        public SmlDeviceSetting getTimeout() {
            return new SmlDeviceSetting(Timeout, SmlPath.Timeout);
        }
    }

    /**
     * Unit and locale preferences; AirPressure and VerticalSpeed are parsed but have no handle, so
     * they can be read but not written through this class.
     */
    public class Units {

        public String Language;
        public String Orientation;
        public String Mode;
        public String Heartrate;
        public String Compass;
        public String Height;
        public String Weight;
        public String Distance;
        public String Altitude;
        public String Depth;
        public String TankPressure;
        public String Temperature;
        public String AirPressure;
        public String VerticalSpeed;

        /**
         * Each getter builds a new handle on every call, so a value cached after a successful
         * write lives only in that handle and never updates the field it was copied from.
         */
        public SmlDeviceSetting getLanguage() {
            return new SmlDeviceSetting(Language, SmlPath.Language);
        }

        public SmlDeviceSetting getOrientation() {
            return new SmlDeviceSetting(Orientation, SmlPath.Orientation);
        }

        public SmlDeviceSetting getUnitsMode() {
            return new SmlDeviceSetting(Mode, SmlPath.UnitsMode);
        }

        public SmlDeviceSetting getHeartrateUnit() {
            return new SmlDeviceSetting(Heartrate, SmlPath.HeartrateUnit);
        }

        public SmlDeviceSetting getCompassUnit() {
            return new SmlDeviceSetting(Compass, SmlPath.CompassUnit);
        }

        public SmlDeviceSetting getHeightUnit() {
            return new SmlDeviceSetting(Height, SmlPath.HeightUnit);
        }

        public SmlDeviceSetting getWeightUnit() {
            return new SmlDeviceSetting(Weight, SmlPath.WeightUnit);
        }

        public SmlDeviceSetting getDistanceUnit() {
            return new SmlDeviceSetting(Distance, SmlPath.DistanceUnit);
        }

        public SmlDeviceSetting getAltitudeUnit() {
            return new SmlDeviceSetting(Altitude, SmlPath.AltitudeUnit);
        }

        public SmlDeviceSetting getDepthUnit() {
            return new SmlDeviceSetting(Depth, SmlPath.DepthUnit);
        }

        public SmlDeviceSetting getTankPressureUnit() {
            return new SmlDeviceSetting(TankPressure, SmlPath.TankPressureUnit);
        }

        public SmlDeviceSetting getTemperatureUnit() {
            return new SmlDeviceSetting(Temperature, SmlPath.TemperatureUnit);
        }

    }

    public class Time {
        public Alarms Alarms;
        public String DaylightSaving;
        public String Format;
        public String GPSTimeKeeping;
        public String TimezoneOffset;

        public SmlDeviceSetting getGPSTimeKeeping() {
            return new SmlDeviceSetting(GPSTimeKeeping, SmlPath.GPSTimeKeeping);
        }

        /**
         * Time.Format and Date.Format share the element name Format but write to separate paths,
         * TimeFormat and DateFormat.
         */
        public SmlDeviceSetting getFormat() {
            return new SmlDeviceSetting(Format, SmlPath.TimeFormat);
        }
    }

    public class Date {

        public String Format;

        public SmlDeviceSetting getFormat() {
            return new SmlDeviceSetting(Format, SmlPath.DateFormat);
        }
    }

    public class ButtonLock {

        public String SportMode;
        public String TimeMode;

        public SmlDeviceSetting getSportMode() {
            return new SmlDeviceSetting(SportMode, SmlPath.ButtonLockSportMode);
        }

        public SmlDeviceSetting getTimeMode() {
            return new SmlDeviceSetting(TimeMode, SmlPath.ButtonLockTimeMode);
        }
    }

    public class Compass {
        public String Declination;
        public String BearingLockable;

        public SmlDeviceSetting getDeclination() {
            return new SmlDeviceSetting(Declination, SmlPath.Declination);
        }

        public SmlDeviceSetting getBearingLockable() {
            return new SmlDeviceSetting(BearingLockable, SmlPath.BearingLockable);
        }
    }

    public class Backlight {
        public String Brightness;
        public String Color;
        public String Mode;

        public SmlDeviceSetting getMode() {
            return new SmlDeviceSetting(Mode, SmlPath.BacklightMode);
        }

        public SmlDeviceSetting getBrightness() {
            return new SmlDeviceSetting(Brightness, SmlPath.BacklightBrightnes);
        }

        public SmlDeviceSetting getColor() {
            return new SmlDeviceSetting(Color, SmlPath.BacklightColor);
        }
    }

    /**
     * Entry of WhitelistedBleDevices; every field stays a raw string and no handle writes any of
     * them.
     */
    public static class Device {
        public String DeviceId;
        public String IsAuthenticated;
        public String MAC;
        public String EncodingDiv;
        public String EncodingKey;
        public String EncodingRnd;
        public String AddrClass;
        public String IdentityResolvingKey;
    }

    public static class Vectors {
        List<String> Item;
    }

    public static class Pod {
        public String Id;
        public String Calib;
        public String AutoCalib;
        public String Type;

    }

    public static class Alarm {
        public String Type;
        public String Value;
    }

    /**
     * Holds a single Alarm, so only one Alarm child element is represented.
     */
    public static class Alarms {
        public Alarm Alarm;
    }

    /**
     * Only Language is writable here, through the Personal.Language path rather than
     * Units.Language.
     */
    public static class Personal {
        public String Gender;
        public String Language;
        public String Height;
        public String Weight;
        public String MaxHR;
        public String RestHR;
        public String BirthDay;
        public String ActivityLevel;

        public SmlDeviceSetting getLanguageEon() {
            return new SmlDeviceSetting(Language, SmlPath.LanguageEon);
        }
    }

    public static class Plans {
        public String Source;
    }

    public static class StyleCoeff {
        public String Style;
    }

    /**
     * Swimming is read as a list of StyleCoeff entries.
     */
    public static class Sports {
        public Plans Plans;
        public List<StyleCoeff> Swimming;
    }

    public class EventsToUser {
        public SunriseAlarm SunriseAlarm;
        public SunsetAlarm SunsetAlarm;
    }

    public class SunriseAlarm {
        public Integer Time;
        public String Type;

        /**
         * Time is parsed as an integer and turned back into its decimal string for the handle, for
         * example 30 becomes "30"; Time must be non-null here because toString is called on it.
         */
        public SmlDeviceSetting getTime() {
            return new SmlDeviceSetting(Time.toString(), SmlPath.SunriseAlarmTime);
        }

        public SmlDeviceSetting getType() {
            return new SmlDeviceSetting(Type, SmlPath.SunriseAlarmType);
        }
    }

    public class SunsetAlarm {
        public Integer Time;
        public String Type;

        public SmlDeviceSetting getTime() {
            return new SmlDeviceSetting(Time.toString(), SmlPath.SunsetAlarmTime);
        }

        public SmlDeviceSetting getType() {
            return new SmlDeviceSetting(Type, SmlPath.SunsetAlarmType);
        }
    }

    public class AltiBaro {
        public String Profile;
        public String StormAlarm;
        public String FusedAltitude;

        public SmlDeviceSetting getProfile() {
            return new SmlDeviceSetting(Profile, SmlPath.AltiBaroProfile);
        }

        public SmlDeviceSetting getStormAlarm() {
            return new SmlDeviceSetting(StormAlarm, SmlPath.StormAlarm);
        }

        public SmlDeviceSetting getFusedAltitude() {
            return new SmlDeviceSetting(FusedAltitude, SmlPath.FusedAltitude);
        }

    }

    public class Vibration {
        public String Mode;

        public SmlDeviceSetting getMode() {
            return new SmlDeviceSetting(Mode, SmlPath.VibrationMode);
        }
    }

    public class Audio {
        public String Mode;

        public SmlDeviceSetting getMode() {
            return new SmlDeviceSetting(Mode, SmlPath.AudioMode);
        }
    }

    /**
     * Returns null until parseDeviceSettings has produced a model.
     */
    public SmlModel getModel() {
        return mModel;
    }

    public static class SmlModel {
        /**
         * The @ prefix maps the Version attribute of the root element rather than a child element.
         */
        @SerializedName("@Version")
        public String Version;

        public DeviceSettings DeviceSettings;
    }

    /**
     * Pairs a setting's last known value with the path it is written to; subclasses such as Invert
     * may rewrite the value before delegating here.
     */
    public static class SmlDeviceSetting {
        protected String value = null;
        private final SmlPath smlPath;

        public SmlDeviceSetting(String value, SmlPath smlPath) {
            this.value = value;
            this.smlPath = smlPath;
        }

        public String getValue() {
            return value;
        }

        /**
         * While isInitialising is set, returns true without contacting the device and leaves value
         * untouched. Otherwise the value is wrapped in an element named by the full dotted path,
         * so path sml.DeviceSettings.Audio.Mode with value "Off" gives
         * "<sml.DeviceSettings.Audio.Mode>Off</sml.DeviceSettings.Audio.Mode>". The result of
         * setSmlData is returned.
         */
        public boolean setValueToDevice(String newValue, SelrozoDeviceServiceWrapper service) {
            boolean success = true;
            if (!SmlDeviceSettings.isInitialising) {
                String smlCall = String.format("<%s>%s</%s>", smlPath.getPath(), newValue, smlPath.getPath());
                String.format("Setting SML: %s", smlCall);
                success = service.setSmlData(smlCall);
                //if success then update value
                if (success) value = newValue;
                String.format("ValueAfter change: %s", service.getSmlData(String.format("<%s/>", smlPath.getPath())));
                String status = service.getSmlData(String.format("<%s/>", smlPath.getPath()));
                if ( status != null ) {
                    status.contains("<Status>200</Status>");
                }

            }
            return success;
        }
    }

    /**
     * Maps each writable setting to the dotted element path used when writing it; the constant
     * names need not match the XML names, but the path strings must.
     */
    enum SmlPath {
        DateFormat("sml.DeviceSettings.Date.Format"),
        AudioMode("sml.DeviceSettings.Audio.Mode"),
        Declination("sml.DeviceSettings.Compass.Declination"),
        BearingLockable("sml.DeviceSettings.Compass.BearingLockable"),
        ButtonLockSportMode("sml.DeviceSettings.ButtonLock.SportMode"),
        ButtonLockTimeMode("sml.DeviceSettings.ButtonLock.TimeMode"),
        Language("sml.DeviceSettings.Units.Language"),
        LanguageEon("sml.DeviceSettings.Personal.Language"),
        Orientation("sml.DeviceSettings.Units.Orientation"),
        OrientationEon("sml.DeviceSettings.Display.Orientation"),
        UnitsMode("sml.DeviceSettings.Units.Mode"),
        HeartrateUnit("sml.DeviceSettings.Units.Heartrate"),
        CompassUnit("sml.DeviceSettings.Units.Compass"),
        HeightUnit("sml.DeviceSettings.Units.Height"),
        WeightUnit("sml.DeviceSettings.Units.Weight"),
        DistanceUnit("sml.DeviceSettings.Units.Distance"),
        AltitudeUnit("sml.DeviceSettings.Units.Altitude"),
        DepthUnit("sml.DeviceSettings.Units.Depth"),
        TankPressureUnit("sml.DeviceSettings.Units.TankPressure"),
        TemperatureUnit("sml.DeviceSettings.Units.Temperature"),
        GPSTimeKeeping("sml.DeviceSettings.Time.GPSTimeKeeping"),
        TimeFormat("sml.DeviceSettings.Time.Format"),
        BacklightBrightnes("sml.DeviceSettings.Display.Backlight.Brightness"),
        BacklightMode("sml.DeviceSettings.Display.Backlight.Mode"),
        BacklightColor("sml.DeviceSettings.Display.Backlight.Color"),
        Invert("sml.DeviceSettings.Display.Invert"),
        Timeout("sml.DeviceSettings.Display.Timeout"),
        VibrationMode("sml.DeviceSettings.Vibration.Mode"),
        AltiBaroProfile("sml.DeviceSettings.AltiBaro.Profile"),
        SunriseAlarmType("sml.DeviceSettings.EventsToUser.SunriseAlarm.Type"),
        SunriseAlarmTime("sml.DeviceSettings.EventsToUser.SunriseAlarm.Time"),
        SunsetAlarmType("sml.DeviceSettings.EventsToUser.SunsetAlarm.Type"),
        SunsetAlarmTime("sml.DeviceSettings.EventsToUser.SunsetAlarm.Time"),
        StormAlarm("sml.DeviceSettings.AltiBaro.StormAlarm"),
        FusedAltitude("sml.DeviceSettings.AltiBaro.FusedAltitude"),
        GPSPositionFormat("sml.DeviceSettings.GpsPositionFormat");

        public final String getPath() {
            return path;
        }

        private final String path;


        SmlPath(String smlPath) {
            this.path = smlPath;
        }

    }

    /**
     * Process-wide switch read by every setValueToDevice call; while true, no data goes to the
     * device, and setting it affects all handles of all instances at once.
     */
    public static Boolean isInitialising = false;
}
