/*
 * Maps a device name from scan or advertisement data to a DeviceModel by case-insensitive prefix
 * matching. fromName tries canonical keys in a fixed order and returns the first model whose key
 * matches. matchesAlias accepts a name that starts with the key's alias from ALIASES or with the
 * key itself. Because matching is by prefix, longer keys are tried before the shorter ones they
 * extend.
 */
package com.selrozo.movescount.suuntoconnectivity.ble;

import java.util.HashMap;
import java.util.Locale;

/**
 * Device models, recognised from the names in scan and advertisement packets.
 */
public enum DeviceModel {
    /**
     * Unrecognized is what fromName returns for a null or unmatched name.
     */
    Unrecognized, Ambit3Peak, Ambit3Sport, Ambit3Run, Ambit3Vertical, Traverse, TraverseAlpha, EonSteel, EonCore, SpartanUltra, SpartanSport, SpartanSportWristHR, SpartanTrainer, SpartanSportWHRB,
    SmartSensor,
    QSmartSensor,
    SmartSensor2,
    Selrozo9Sport, Selrozo9Lima, Selrozo3Fitness, DummySensor;

    /**
     * Keys are the canonical names fromName passes in, looked up case-sensitively; values are
     * lowercased before the prefix test, and their trailing space stops, for example, "spartan
     * sport " from matching "spartan sportx".
     */
    private static final HashMap<String, String> ALIASES;

    static {
        ALIASES = new HashMap<>();
        ALIASES.put("selrozo ambit3 peak", "Ambit3 ");
        ALIASES.put("selrozo ambit3 run", "Ambit3R ");
        ALIASES.put("selrozo ambit3 sport", "Ambit3S ");
        ALIASES.put("selrozo ambit3 vertical", "Ambit3V ");
        ALIASES.put("selrozo traverse", "Traverse ");
        ALIASES.put("selrozo traverse alpha", "TraverseA ");
        ALIASES.put("selrozo eon steel", "EON Steel ");
        ALIASES.put("selrozo eon core", "EON Core ");
        ALIASES.put("spartan ultra", "Spartan Ultra ");
        ALIASES.put("spartan sport", "Spartan Sport ");
        ALIASES.put("spartan racer", "Spartan Racer ");
        ALIASES.put("spartan sport wrist hr", "Spartan Sport HR ");
        ALIASES.put("spartan trainer", "Spartan Trainer ");
        ALIASES.put("selrozo smart sensor", "Smart Sensor ");
        ALIASES.put("q smart sensor", "QSmart Sensor ");
        ALIASES.put("selrozo smart sensor2", "Smart Sensor2 ");
        ALIASES.put("SpartanSportWHRB", "SpartanSportWHRB ");
        ALIASES.put("9", "Selrozo 9 ");
        ALIASES.put("9.", "Selrozo 9. ");
        ALIASES.put("3 Fitness ", "3 Fitness ");

    }

    /**
     * Returns false for a null or empty packet name or an empty canonical name; canonicalName
     * itself must not be null. The alias is tried first, then the canonical name, each as a prefix
     * of the lowercased packet name.
     */
    private static boolean matchesAlias(String packetName, String canonicalName) {
        boolean matches = false;
        if (packetName == null || packetName.isEmpty() || canonicalName.isEmpty()) {
            return false;
        }

        String pn = packetName.toLowerCase(Locale.US);
        // A key without an entry falls back to the canonical-name prefix test alone.
        String alias = ALIASES.get(canonicalName);

        if (alias != null && !alias.isEmpty() && pn.startsWith(alias.toLowerCase(Locale.US))) {
            new StringBuilder("XXX greedyMatchDeviceName: scan/ad packet name: \"").append(pn).append("\"");
            matches = true;
        } else if (pn.startsWith(canonicalName.toLowerCase(Locale.US))) {
            new StringBuilder("XXX greedyMatchDeviceName: found canonical product name: \"").append(pn).append("\"");
            matches = true;
        }
        return matches;
    }

    public static DeviceModel fromName(String deviceName) {
        // Order matters: "Spartan Sport HR 12" lowercases to "spartan sport hr 12", which starts
        // with the wrist-HR alias "spartan sport hr " and yields SpartanSportWristHR before the
        // plain "spartan sport" test is reached. "Selrozo 9. Lima" fails the "9" test, because its
        // alias "selrozo 9 " differs at the dot, and goes on to the "9." alias, giving
        // Selrozo9Lima. Names matching "spartan racer" give SpartanSport.
        return deviceName == null ? Unrecognized
                : matchesAlias(deviceName, "spartan ultra") ? SpartanUltra
                : matchesAlias(deviceName, "spartan sport wrist hr") ? SpartanSportWristHR
                : matchesAlias(deviceName, "spartan sport") ? SpartanSport
                : matchesAlias(deviceName, "spartan trainer") ? SpartanTrainer
                : matchesAlias(deviceName, "selrozo ambit3 peak") ? Ambit3Peak
                : matchesAlias(deviceName, "selrozo ambit3 sport") ? Ambit3Sport
                : matchesAlias(deviceName, "selrozo ambit3 run") ? Ambit3Run
                : matchesAlias(deviceName, "selrozo ambit3 vertical") ? Ambit3Vertical
                : matchesAlias(deviceName, "selrozo traverse alpha") ? TraverseAlpha
                : matchesAlias(deviceName, "selrozo traverse") ? Traverse
                : matchesAlias(deviceName, "selrozo eon steel") ? EonSteel
                : matchesAlias(deviceName, "selrozo eon core") ? EonCore
                : matchesAlias(deviceName, "selrozo smart sensor2") ? SmartSensor2
                : matchesAlias(deviceName, "selrozo smart sensor") ? SmartSensor
                : matchesAlias(deviceName, "q smart sensor") ? QSmartSensor
                : matchesAlias(deviceName, "movesense hrs") ? DummySensor
                : matchesAlias(deviceName, "spartan racer") ? SpartanSport
                : matchesAlias(deviceName, "SpartanSportWHRB") ? SpartanSportWHRB
                : matchesAlias(deviceName, "9") ? Selrozo9Sport
                : matchesAlias(deviceName, "3 Fitness ") ? Selrozo3Fitness
                : matchesAlias(deviceName, "9.") ? Selrozo9Lima
                : Unrecognized;
    }


}
