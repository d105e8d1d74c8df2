/*
 * Carries the authenticated member's own profile as a value object: the full constructor sets
 * every field and the getters return them unchanged, and there are no setters. Values that may be
 * absent (coordinates, locale, UTC offset) are boxed and can be null, while primitive fields read
 * as 0 or false when unset.
 */
package com.selrozo.movescount.model;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

/**
 * This class represents a Member resource for an authenticated owner
 */
public class PrivateMember {
    /**
     * The constructor stores the caller's set as given and the getter returns that same set, so a
     * change made through either reference shows in both.
     */
    private Set<String> Activities;
    /**
     * Kept as a raw string; no date parsing or checking happens here.
     */
    private String BirthDate;
    private String Country;
    private int DefaultActivityID;
    private String Description;
    private String Username;
    private String EmailAddress;
    private int FirstDayOfWeek;
    private double FitnessIndex;
    private double Height;
    private double Weight;
    private int MaxHR;
    private int RestHR;
    private int HRZone1;
    private int HRZone2;
    private int HRZone3;
    private int HRZone4;
    private String ImageBinary;
    /**
     * Gson reads and writes this field under the JSON key IsMale instead of the field name;
     * MetricUnits is mapped to IsMetricUnits the same way.
     */
    @SerializedName("IsMale")
    private boolean Male;
    @SerializedName("IsMetricUnits")
    private boolean MetricUnits;
    private String LocationName;
    /**
     * Latitude, Longitude, LocaleID and LocalTimeOffsetFromUTC are wrapper types, so their getters
     * can return null and callers that unbox them must check first.
     */
    private Double Latitude;
    private Double Longitude;
    private Integer LocaleID;
    private Integer LocalTimeOffsetFromUTC;
    private int TimeFormat;
    private String WebsiteURL;

    /**
     * Arguments map one-to-one onto the fields. No value is checked or normalised; for example,
     * the zone values are not compared with RestHR or MaxHR.
     */
    public PrivateMember(Set<String> activities, String birthDate, String country,
            int defaultActivityID, String description, String username, String emailAddress,
            int firstDayOfWeek, double fitnessIndex, double height, double weight, int maxHR,
            int restHR, int hRZone1, int hRZone2, int hRZone3, int hRZone4, String imageBinary,
            boolean male, boolean metricUnits, String locationName, Double latitude,
            Double longitude, Integer localeID, Integer localTimeOffsetFromUTC, int timeFormat,
            String websiteURL) {
        super();
        Activities = activities;
        BirthDate = birthDate;
        Country = country;
        DefaultActivityID = defaultActivityID;
        Description = description;
        Username = username;
        EmailAddress = emailAddress;
        FirstDayOfWeek = firstDayOfWeek;
        FitnessIndex = fitnessIndex;
        Height = height;
        Weight = weight;
        MaxHR = maxHR;
        RestHR = restHR;
        HRZone1 = hRZone1;
        HRZone2 = hRZone2;
        HRZone3 = hRZone3;
        HRZone4 = hRZone4;
        ImageBinary = imageBinary;
        Male = male;
        MetricUnits = metricUnits;
        LocationName = locationName;
        Latitude = latitude;
        Longitude = longitude;
        LocaleID = localeID;
        LocalTimeOffsetFromUTC = localTimeOffsetFromUTC;
        TimeFormat = timeFormat;
        WebsiteURL = websiteURL;
    }

    /**
     * Leaves every reference field null and every primitive at 0 or false; Gson can create
     * instances through this constructor before it fills the fields.
     */
    public PrivateMember() {
    }

    public Set<String> getActivities() {
        return Activities;
    }

    public String getBirthDate() {
        return BirthDate;
    }

    public String getCountry() {
        return Country;
    }

    public int getDefaultActivityID() {
        return DefaultActivityID;
    }

    public String getDescription() {
        return Description;
    }

    public String getUsername() {
        return Username;
    }

    public String getEmailAddress() {
        return EmailAddress;
    }

    public int getFirstDayOfWeek() {
        return FirstDayOfWeek;
    }

    public double getFitnessIndex() {
        return FitnessIndex;
    }

    public double getHeight() {
        return Height;
    }

    public double getWeight() {
        return Weight;
    }

    public int getMaxHR() {
        return MaxHR;
    }

    public int getRestHR() {
        return RestHR;
    }

    public int getHRZone1() {
        return HRZone1;
    }

    public int getHRZone2() {
        return HRZone2;
    }

    public int getHRZone3() {
        return HRZone3;
    }

    public int getHRZone4() {
        return HRZone4;
    }

    public String getImageBinary() {
        return ImageBinary;
    }

    /**
     * Returns the field that Gson maps to IsMale; because it is a primitive, a missing key reads
     * as false.
     */
    public boolean isMale() {
        return Male;
    }

    public boolean isMetricUnits() {
        return MetricUnits;
    }

    public String getLocationName() {
        return LocationName;
    }

    public Double getLatitude() {
        return Latitude;
    }

    public Double getLongitude() {
        return Longitude;
    }

    public Integer getLocaleID() {
        return LocaleID;
    }

    public Integer getLocalTimeOffsetFromUTC() {
        return LocalTimeOffsetFromUTC;
    }

    public int getTimeFormat() {
        return TimeFormat;
    }

    public String getWebsiteURL() {
        return WebsiteURL;
    }
}
