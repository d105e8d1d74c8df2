/*
 * Holds the feeling graph's weeks-or-months choice, stores it in the default shared preferences,
 * and builds the JSON state that the web widget draws. generateStateJSON takes every move from the
 * adapter that is not deleted and started within the last 28 days. For each one it records the
 * feeling score and an English-formatted start time, next to unit system, language and first day
 * of week from the user profile. The callbacks it hands to the view redraw on init and on graph
 * ready. After an update they show the returned value as the label and request the element name,
 * which then becomes the header text.
 */
package com.selrozo.movescount.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.selrozo.movescount.storage.profile.UserProfile;
import com.selrozo.movescount.view.FeelingInsightElementView;
import com.selrozo.movescount.view.FeelingInsightElementView.Granularity;
import com.selrozo.movescount.view.GraphCallbacks;
import com.selrozo.movescount.view.InsightElementView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class FeelingGraphWidgetPresenter extends InsightElementPresenter<FeelingInsightElementView> {

    private static final String TAG = "FeelingPresenter";
    /**
     * WEEKS until restorePreferences runs. Only WEEKS and MONTHS can come back from storage.
     */
    private Granularity graphType = Granularity.WEEKS;

    public Granularity getGraphType() {
        return graphType;
    }

    public void setGraphType(Granularity granularity) {
        this.graphType = granularity;
    }

    public FeelingGraphWidgetPresenter(UserProfile userProfile) {
        super(userProfile);
    }

    @Override
    protected final String logTag() {
        return TAG;
    }

    @Override
    public GraphCallbacks getInsightElementCallback() {
        logTag();
        // onUpdateReady leads on to requestElementName, whose answer arrives later in
        // onElementNameReady, so the header is filled only after an update has finished.
        return new GraphCallbacks() {

            @Override
            public void onInitComplete(String methodId) {
                updateGraph();
            }

            @Override
            public void onGraphReady(String methodId) {
                updateGraph();
            }

            @Override
            public void onElementNameReady(String result) {
                logTag();
                InsightElementView insightElementView = getInsightElementView();
                if (insightElementView != null) {
                    insightElementView.setHeaderText(result);
                }
            }

            @Override
            public void onUpdateReady(String methodId) {
                if (getInsightElementView() != null) {
                    // The value passed in is whatever the widget's update script returned, as
                    // forwarded by updateGraph.
                    getInsightElementView().setLabelText(methodId);
                    getInsightElementView().requestElementName(getLanguage());
                }
            }
        };
    }

    @Override
    public final void savePreferences(Context context) {

        logTag();
        if (context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences != null) {
                new StringBuilder("saving preferences: ").append(graphType);
                SharedPreferences.Editor editor = preferences.edit();
                // Stored as a single boolean, true only for WEEKS, so any other granularity is
                // restored as MONTHS.
                editor.putBoolean("FEELING_INSIGHT_IS_WEEKS", (graphType == Granularity.WEEKS));
                editor.apply();
            }
        }
    }

    @Override
    public final void restorePreferences(Context context) {

        logTag();
        if (context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences != null) {
                // Defaults to true when the key has never been written, so a first run shows
                // weeks.
                if (preferences.getBoolean("FEELING_INSIGHT_IS_WEEKS", true)) {
                    graphType = Granularity.WEEKS;
                } else {
                    graphType = Granularity.MONTHS;
                }
                new StringBuilder("restoring preferences: ").append(graphType);
            }
        }
    }

    public final String formatDate(DateTime localDateTime) {

        logTag();

        // The output has the day and month names, a two-digit day, the year, 24-hour time, then
        // the literal GMT and the numeric offset such as +0100. The English locale keeps the names
        // fixed whatever the device language is.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("EEE MMM dd yyyy HH:mm:ss 'GMT'Z")
                                                    .withLocale(Locale.ENGLISH);
        String result = formatter.print(localDateTime);

        logTag();
        return result;
    }

    @Override
    public final String generateStateJSON() {

        logTag();

        Config config = new Config();
        // Replaces the "weeks" default set by the Config constructor with the current choice.
        config.graphType = (graphType == Granularity.WEEKS) ? "weeks" : "months";

        Calendar calendar = GregorianCalendar.getInstance();
        // Moves back 28 days from now in the device time zone, e.g. 4 × 7 = 28.
        calendar.add(Calendar.DAY_OF_YEAR, -4 * 7);

        DateTime fourWeeksAgo = new DateTime(calendar.getTime());

        for (int ii = 0; ii < movesAdapter.allMoves.size(); ++ii) {
            MoveHeader moveHeader = movesAdapter.allMoves.get(ii);
            // isBefore is strict, so a move that starts exactly at the cutoff instant is still
            // included.
            boolean beforeRange = moveHeader.LocalStartTime.isBefore(fourWeeksAgo);

            if (!moveHeader.IsDeleted && !beforeRange) {
                // A move with no recorded feeling is sent as 0, so every point has a number.
                Integer feeling = 0;
                if (moveHeader.Feeling != null) {
                    feeling = moveHeader.Feeling;
                }
                String date = formatDate(moveHeader.LocalStartTime);
                Feeling sample = new Feeling(feeling, date);
                config.data.add(sample);
                new StringBuilder("feeling: ").append(new Gson().toJson(sample));
            }
        }

        // Gson turns the Config field names into JSON keys: unitSystem, graphType, language,
        // firstDayOfWeek, periodNames (left empty here) and data.
        return new Gson().toJson(config);
    }

    /**
     * One point for the widget. Its field names become the JSON keys "feeling" and "date".
     */
    private class Feeling {
        public Integer feeling;
        public String date;

        public Feeling(Integer feeling, String date) {
            this.feeling = feeling;
            this.date = date;
        }
    }

    /**
     * An inner, non-static class, so it can read userProfile and getLanguage of the presenter that
     * creates it.
     */
    @SuppressWarnings("all")
    private class Config {

        public String unitSystem;
        public String graphType;
        public String language;
        public Integer firstDayOfWeek;
        public ArrayList<String> periodNames;
        public ArrayList<Feeling> data;

        public Config() {
            new StringBuilder("config: units = ").append(userProfile.getUnits().name());
            // Only two unit systems go to the widget: metric, or imperial for anything that is not
            // metric.
            if (userProfile.getUnits().isMetric()) {
                unitSystem = "metric";
            } else {
                unitSystem = "imperial";
            }
            graphType = "weeks";
            language = FeelingGraphWidgetPresenter.this.getLanguage();
            firstDayOfWeek = userProfile.getFirstDayOfWeek();
            periodNames = new ArrayList<>();
            data = new ArrayList<>();
        }
    }
}
