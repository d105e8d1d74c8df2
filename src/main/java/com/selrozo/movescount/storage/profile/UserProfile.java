/*
 * Reads a user profile kept as flat keys in SharedPreferences, and returns a fixed default for
 * each missing key. Height, weight and fitness index are stored as strings and parsed. Enums are
 * stored by constant name through getEnum and putEnum, and activities as a JSON array string.
 * Writes go through a ProfileEditor from edit(): callers stage values on its editor and set
 * edited, and apply then commits them together with the PROFILEEDITED flag. setSelectedActivities
 * follows exactly that sequence.
 */
package com.selrozo.movescount.storage.profile;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.storage.preferences.Gender;
import com.selrozo.movescount.storage.preferences.UnitSystem;

import java.util.HashSet;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;

public class UserProfile {
    private static final String TAG = UserProfile.class.getSimpleName();

    public final SharedPreferences preferences;
    /**
     * Seeded with this instance in the constructor, so a new subscriber receives the current
     * profile immediately; this class never emits to it afterwards.
     */
    public final rx.subjects.BehaviorSubject<UserProfile> changes;
    private final Resources resources;

    public UserProfile(final SharedPreferences preferences, final Resources resources) {
        this.preferences = preferences;
        this.resources = resources;
        changes = rx.subjects.BehaviorSubject.create(this);
    }

    public final int getMemberId() {
        return preferences.getInt("MEMBERID", 0);
    }

    public final String getUsername() {
        // When USERNAME is missing, the default is the localized drawer menu string from
        // resources, not a fixed literal.
        return preferences.getString("USERNAME", resources.getString(R.string.drawer_menu_item_me));
    }

    public final String getCountry() {
        return preferences.getString("COUNTRY", "FI");
    }

    public final String getDateOfBirth() {
        return preferences.getString("DATEOFBIRTH", "1979-03-20");
    }

    public final String getDescription() {
        return preferences.getString("DESCRIPTION", "");
    }

    public final int getFirstDayOfWeek() {
        return preferences.getInt("FIRSTDAYOFWEEK", 1);
    }

    public final String getWebsite() {
        return preferences.getString("WEBSITE", "");
    }

    public final double getHeight() {
        // parseDouble throws NumberFormatException if the stored string is not numeric; the
        // default "1.7" parses to 1.7.
        return Double.parseDouble(preferences.getString("HEIGHT", "1.7"));
    }

    public final double getWeight() {
        return Double.parseDouble(preferences.getString("WEIGHT", "65.0"));
    }

    public final double getFitnessIndex() {
        return Double.parseDouble(preferences.getString("FITNESSINDEX", "7.5"));
    }

    public final Gender getGender() {
        // A missing key or an unrecognized name both yield Gender.Male.
        return UserProfile.getEnum(Gender.class, "GENDER", Gender.Male, preferences);
    }


    public final UnitSystem getUnits() {
        return UserProfile.getEnum(UnitSystem.class, "UNITS", UnitSystem.M, preferences);
    }

    public final int getMaxHr() {
        return preferences.getInt("MAXHR", 180);
    }

    public final int getRestHr() {
        return preferences.getInt("RESTHR", 60);
    }

    public final String getImageUriLarge() {
        return preferences.getString("IMAGEURI222", "");
    }

    public final String getImageUriMedium() {
        return preferences.getString("IMAGEURI128", "");
    }

    public final String getImageUri() {
        return preferences.getString("IMAGEURI", "");
    }

    public final int getHrZone1() {
        return preferences.getInt("HRZONE1", 60);
    }

    public final int getHrZone2() {
        return preferences.getInt("HRZONE2", 70);
    }

    public final int getHrZone3() {
        return preferences.getInt("HRZONE3", 80);
    }

    public final int getHrZone4() {
        return preferences.getInt("HRZONE4", 90);
    }

    public final boolean isProfileEdited() {
        return preferences.getBoolean("PROFILEEDITED", false);
    }

    public final Set<String> getActivities() {
        final Set<String> activities = new HashSet<>();

        // Without a stored value, seven default ids are used. Duplicate ids collapse in the set,
        // so a stored ["3","3","4"] returns {"3","4"}.
        final String rawActivities = preferences.getString("ACTIVITIES", "[\"3\",\"12\",\"4\",\"82\",\"5\",\"11\",\"20\"]");
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(rawActivities);
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // An entry that cannot be read is skipped, and the remaining entries are still
                    // collected.
                    activities.add(jsonArray.getString(i));
                } catch (JSONException e) {
                    String.format("Unable to read activity #%d from JSON Array", i);
                    continue;
                }
            }
        } catch (JSONException e) { }

        return activities;
    }

    /** Stores the selection as the JSON array that getActivities reads, and marks the profile edited. */
    public final void setSelectedActivities(final Set<String> activityIds) {
        final ProfileEditor editor = edit();
        // The JSON element order follows the set's iteration order, which getActivities does not
        // rely on because it reads back into a set.
        editor.editor.putString("ACTIVITIES", new JSONArray(activityIds).toString());
        // Setting edited is what makes apply commit the write and also set PROFILEEDITED.
        editor.edited = true;
        editor.apply();
    }

    public final int getAge() {
        DateTimeFormatter outputFormatter = DateTimeFormat.forPattern("yyyy-MM-dd");
        try {
            // DATEOFBIRTH must match yyyy-MM-dd. A parse failure, or any other exception, makes
            // the method return 25.
            DateTime birthDate = outputFormatter.parseDateTime(getDateOfBirth());
            DateTime now = new DateTime();
            Period p = new Period(birthDate, now);
            // A Period with the default type splits the span into years, months, days and so on,
            // so getYears counts only completed years; a birthday not yet reached this year is not
            // counted.
            return p.getYears();
        } catch (Exception e) {
            return 25;
        }
    }

    public final ProfileEditor edit() {
        // Each call creates a separate ProfileEditor with its own SharedPreferences.Editor, so
        // staged values on one editor are not seen by another.
        return new ProfileEditor(preferences);
    }

    /**
     * Matching is case-sensitive on the exact constant name that putEnum writes. A null value or
     * an unknown name returns defaultValue.
     */
    private static <T extends Enum<T>> T getEnum(final Class<T> clazz, final String key, final T defaultValue, final SharedPreferences preferences) {
        final String value = preferences.getString(key, null);
        T enumValue;

        if (value != null) {
            try {
                enumValue = Enum.valueOf(clazz, value);
            } catch (IllegalArgumentException e) {
                enumValue = defaultValue;
            }
        } else {
            enumValue = defaultValue;
        }

        return enumValue;
    }

    public static <T extends Enum<T>> void putEnum(final T value, final String key, final SharedPreferences.Editor editor) {
        // This only stages the write; it takes effect when the caller applies the editor.
        editor.putString(key, value.name());
    }

    /**
     * Callers put values directly on editor and set edited to true, then call apply once.
     */
    public static final class ProfileEditor {
        public final SharedPreferences.Editor editor;
        public boolean edited;

        ProfileEditor(final SharedPreferences preferences) {
            editor = preferences.edit();
            edited = false;
        }

        public final void apply() {
            // When edited is false, nothing is committed, including any values already staged on
            // editor.
            if (edited) {
                editor.putBoolean("PROFILEEDITED", true).apply();
                // Resetting the flag makes a second apply do nothing until edited is set again.
                edited = false;
            }
        }
    }
}
