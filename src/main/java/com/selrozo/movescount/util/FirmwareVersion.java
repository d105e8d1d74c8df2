/*
 * Parses firmware versions of the form major.minor.revision with an optional "beta" suffix and
 * orders them field by field. A release's beta field is NOT_SET (Integer.MAX_VALUE), so it sorts
 * after every beta of the same numbers: 1.5.0beta2 is less than 1.5.0. The static constants give
 * the lowest version that supports each feature, and isNeverOrEqual compares a version against
 * them.
 */
package com.selrozo.movescount.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FirmwareVersion implements Comparable<FirmwareVersion> {

    // Minimum device firmware versions supporting each feature
    public static final FirmwareVersion SMART_SENSOR_MEM_FUNCTIONALITY = new FirmwareVersion("1.1.0");
    public static final FirmwareVersion WORKOUTS = new FirmwareVersion("1.5.0");
    public static final FirmwareVersion ASIAN_LANGUAGE = new FirmwareVersion("1.5.0");
    public static final FirmwareVersion EXTENDED_CHARACTER_SET = new FirmwareVersion("1.6.8");
    public static final FirmwareVersion CYRILLIC_LANGUAGE = new FirmwareVersion("2.0.4");

    private static final int NOT_SET = Integer.MAX_VALUE;

    private final int major;
    private final int minor;
    private final int revision;
    private final int beta;

    public FirmwareVersion(int major, int minor, int revision) {
        this(major, minor, revision, NOT_SET);
    }

    public FirmwareVersion(int major, int minor, int revision, int beta) {
        this.major = major;
        this.minor = minor;
        this.revision = revision;
        this.beta = beta;
    }

    public FirmwareVersion(String firmwareVersionStr) {
        // The whole string must match. "1.5.0beta" gives beta 1, "1.5.0beta3" gives beta 3, and
        // "1.5" throws. Digits too large for an int make parseInt throw NumberFormatException,
        // which is an IllegalArgumentException.
        Pattern pattern = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)(beta(\\d*))?");
        Matcher matcher = pattern.matcher(firmwareVersionStr);
        if (matcher.matches()) {
            this.major = Integer.parseInt(matcher.group(1));
            this.minor = Integer.parseInt(matcher.group(2));
            this.revision = Integer.parseInt(matcher.group(3));
            if (matcher.group(4) != null) { // String contains beta
                if (!matcher.group(5).isEmpty()) {
                    this.beta = Integer.parseInt(matcher.group(5));
                } else {
                    this.beta = 1;
                }
            } else {
                this.beta = NOT_SET;
            }
        } else {
            throw new IllegalArgumentException("Malformed firmware version: " + firmwareVersionStr);
        }
    }

    /**
     * Returns null for a null or malformed string instead of throwing.
     */
    public static FirmwareVersion fromString(String firmwareVersionStr) {
        try {
            return firmwareVersionStr != null ? new FirmwareVersion(firmwareVersionStr) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * @return true if this version is the same as the given firmware version or newer, false otherwise
     */
    public boolean isNeverOrEqual(FirmwareVersion version) {
        // Example: 1.6.8 against EXTENDED_CHARACTER_SET (1.6.8) compares as 0 and gives true;
        // 1.6.8beta2 gives false, because a beta is below its release.
        return compareTo(version) >= 0;
    }

    /**
     * False when the string is null or does not parse.
     */
    public static boolean isNeverOrEqual(String firmwareVersionStr, FirmwareVersion version) {
        FirmwareVersion fwVersion = FirmwareVersion.fromString(firmwareVersionStr);
        return fwVersion != null && fwVersion.isNeverOrEqual(version);
    }

    @Override
    public int compareTo(FirmwareVersion o) {
        if (major != o.major) {
            return Integer.valueOf(major).compareTo(o.major);
        } else if (minor != o.minor) {
            return Integer.valueOf(minor).compareTo(o.minor);
        } else if (revision != o.revision) {
            return Integer.valueOf(revision).compareTo(o.revision);
        } else if (beta != o.beta) {
            return Integer.valueOf(beta).compareTo(o.beta);
        }
        return 0;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRevision() {
        return revision;
    }

    public int getBeta() {
        return beta;
    }

    public boolean isBeta() {
        return beta != NOT_SET;
    }

    @Override
    public String toString() {
        // Beta 1 prints as a bare "beta", so "1.5.0beta" survives a round trip, and "1.5.0beta1"
        // prints back as "1.5.0beta".
        return major + "." + minor + "." + revision + (isBeta() ? "beta" + (beta>1?beta:"") : "");
    }
}
