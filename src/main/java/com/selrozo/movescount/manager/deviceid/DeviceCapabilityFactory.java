/*
 * Turns a device model, or a name resolved to one, into a new capability object that answers
 * feature questions for that device. The String overload resolves the name with
 * DeviceModel.fromName and passes the result to the DeviceModel overload, so both use one mapping.
 * Every call builds a fresh object that holds no state. Null, Unrecognized and any model without
 * its own branch all get NullDeviceCapabilityInfo.
 */
package com.selrozo.movescount.manager.deviceid;

import com.selrozo.movescount.suuntoconnectivity.ble.DeviceModel;

/**
 * A factory for creating SelrozoDeviceCapability objects.
 */
public final class DeviceCapabilityFactory {

    /**
     * Enum constants are compared by identity, so each model matches at most one branch and the
     * order of the branches does not change the result; for example SpartanSportWristHR lands on
     * SpartanSportWristHrInfo, not on SpartanSportInfo.
     */
    public static ISelrozoDeviceCapabilityInfo createCapabilityInfo(DeviceModel type) {
        if (type == null) {
            return new NullDeviceCapabilityInfo();
        } else if (type == DeviceModel.Ambit3Peak) {
            return new Ambit3PeakCapabilityInfo();
        } else if (type == DeviceModel.Ambit3Run) {
            return new Ambit3RunCapabilityInfo();
        } else if (type == DeviceModel.Ambit3Sport) {
            return new Ambit3SportCapabilityInfo();
        } else if (type == DeviceModel.Ambit3Vertical) {
            return new Ambit3VerticalCapabilityInfo();
        } else if (type == DeviceModel.DummySensor) {
            return new DummySensorCapabilityInfo();
        } else if (type == DeviceModel.EonSteel) {
            return new EonSteelCapabilityInfo();
        } else if (type == DeviceModel.EonCore) {
            return new EonCoreCapabilityInfo();
        } else if (type == DeviceModel.QSmartSensor) {
            return new QSmartSensorCapabilityInfo();
        } else if (type == DeviceModel.SmartSensor2) {
            return new SmartSensor2CapabilityInfo();
        } else if (type == DeviceModel.SmartSensor) {
            return new SmartSensorCapabilityInfo();
        } else if (type == DeviceModel.SpartanSport) {
            return new SpartanSportInfo();
        } else if (type == DeviceModel.SpartanSportWristHR) {
            return new SpartanSportWristHrInfo();
        } else if (type == DeviceModel.SpartanUltra) {
            return new SpartanUltraInfo();
        } else if (type == DeviceModel.SpartanTrainer) {
            return new SpartanTrainerInfo();
        } else if (type == DeviceModel.TraverseAlpha) {
            return new TraverseAlphaInfo();
        } else if (type == DeviceModel.SpartanSportWHRB) {
            return new SpartanSportWhrbInfo();
        } else if (type == DeviceModel.Traverse) {
            return new TraverseInfo();
        } else if (type == DeviceModel.Selrozo9Sport) {
            return new Selrozo9SportCapabilityInfo();
        } else if (type == DeviceModel.Unrecognized) {
            // Unrecognized gets the same fallback object as null and the final else.
            return new NullDeviceCapabilityInfo();
        } else if (type == DeviceModel.Selrozo9Lima) {
            return new Selrozo9LimaCapabilityInfo();
        } else {
            return new NullDeviceCapabilityInfo();
        }
    }

    /**
     * A null name returns the fallback before fromName is called, and any name that fromName maps
     * to null or Unrecognized still ends in the fallback through the other overload.
     */
    public static ISelrozoDeviceCapabilityInfo createCapabilityInfo(String nameString) {
        if (nameString == null) {
            return new NullDeviceCapabilityInfo();
        } else {
            DeviceModel type = DeviceModel.fromName(nameString);
            return createCapabilityInfo(type);
        }
    }

}
