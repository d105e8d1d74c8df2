package com.selrozo.movescount.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceSerialUtils {

    //(P?[0-9]{7,14}$)
    public static String getVisibleSerial(String serial) {

        // Takes an optional "P" plus 7 to 14 digits at the very end, e.g. "Ambit P12345678" gives
        // "P12345678". A longer digit run yields its last 14 digits, and "" is returned when
        // nothing matches.
        Pattern pattern = Pattern.compile("(P?[0-9]{7,14}$)");
        Matcher matcher = pattern.matcher(serial);
        if (matcher.find()) {
            return matcher.group();
        }else{
            return "";
        }
    }

    //([^\s]*)$
    public static String getSerial(String DeviceName) {

        // The last run of non-whitespace. It is "" when the name ends in whitespace.
        Pattern pattern = Pattern.compile("([^\\s]*)$");
        Matcher matcher = pattern.matcher(DeviceName);
        if (matcher.find()) {
            return matcher.group();
        }else{
            return "";
        }
    }

    //^.*(?=\s)
    public static String getName(String DeviceName) {

        // Greedy, so this is everything before the last whitespace, e.g. "Selrozo Ambit3 1234"
        // gives "Selrozo Ambit3". It is "" when there is no whitespace.
        Pattern pattern = Pattern.compile("^.*(?=\\s)");
        Matcher matcher = pattern.matcher(DeviceName);
        if (matcher.find()) {
            return matcher.group();
        }else{
            return "";
        }
    }
}
