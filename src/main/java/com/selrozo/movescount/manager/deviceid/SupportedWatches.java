package com.selrozo.movescount.manager.deviceid;

import com.selrozo.movescount.suuntoconnectivity.ble.DeviceModel;
import com.selrozo.movescount.util.NullChecks;

import java.util.Arrays;
import java.util.List;

/**
 * List of supported watches for mobile application functionality
 */
public final class SupportedWatches {
    /**
     * Fixed-size list built by Arrays.asList. A model passes isSupportedWatch only if its
     * DeviceModel is listed here, so adding a capability class alone does not make a model
     * supported.
     */
    private static final List<DeviceModel> supportedWatchTypes = Arrays.asList(DeviceModel.Ambit3Peak, DeviceModel.Ambit3Run,
            DeviceModel.Ambit3Sport, DeviceModel.Ambit3Vertical, DeviceModel.Traverse, DeviceModel.TraverseAlpha,
            DeviceModel.SpartanUltra, DeviceModel.SpartanSport, DeviceModel.SpartanSportWristHR,
            DeviceModel.SpartanTrainer, DeviceModel.SpartanSportWHRB, DeviceModel.EonSteel, DeviceModel.EonCore, DeviceModel.Selrozo9Sport, DeviceModel.Selrozo3Fitness, DeviceModel.Selrozo9Lima);

    /**
     * This method checks if the watch should be supported by the mobile application. This might change
     * when new watches get added.
     *
     * @param watchName name of the watch model
     * @return true if the watch is supported by Movescount
     */
    public static boolean isSupportedWatch(String watchName) {
        // Null or empty names return false before DeviceModel.fromName is reached.
        if (NullChecks.isEmpty(watchName)) {
            return false;
        } else {
            DeviceModel type = DeviceModel.fromName(watchName);
            new StringBuilder("isSupportedWatch: ").append(type.toString());
            // Membership test on enum values, so the order of the list does not matter.
            return supportedWatchTypes.contains(type);
        }
    }
}
