/*
 * Groups device models into four fixed lists of families, so other code can check a model's family
 * with contains().
 */
package com.selrozo.movescount.suuntoconnectivity;

import com.selrozo.movescount.suuntoconnectivity.ble.DeviceModel;

import java.util.Arrays;
import java.util.List;

public final class DeviceFamilies {

    public final static List<DeviceModel> ambitDevices = Arrays.asList(DeviceModel.Ambit3Peak, DeviceModel.Ambit3Run, DeviceModel.Ambit3Sport, DeviceModel.Ambit3Vertical, DeviceModel.Traverse, DeviceModel.TraverseAlpha, DeviceModel.EonSteel, DeviceModel.EonCore);
    /**
     * Arrays.asList gives fixed-size lists, so calling add or remove on any of these throws
     * UnsupportedOperationException.
     */
    public final static List<DeviceModel> spartanDevices = Arrays.asList(DeviceModel.SpartanUltra, DeviceModel.SpartanSport, DeviceModel.SpartanSportWristHR, DeviceModel.SpartanTrainer, DeviceModel.Selrozo9Sport, DeviceModel.Selrozo9Lima, DeviceModel.Selrozo3Fitness);
    public final static List<DeviceModel> smartSensorDevices = Arrays.asList(DeviceModel.SmartSensor, DeviceModel.QSmartSensor);
    public final static List<DeviceModel> smartSensor2Devices = Arrays.asList(DeviceModel.SmartSensor2);

}
