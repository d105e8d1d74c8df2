/*
 * Presents a trend graph that shows either daily steps or daily energy, with an accessory row of
 * totals whose taps switch the series. The host drives it through lifecycle calls: onResume
 * subscribes to the activity cache's steps and energy subjects, and onPause drops both
 * subscriptions. Each cache emission redraws only when it matches the series on display. The
 * callbacks from getInsightElementCallback react to the graph element's readiness, build the
 * accessory row from the trend summary, and switch the shared graphType field on taps.
 * generateStateJSON turns the chosen series into a Gson-serialized State, and the choice persists
 * in default shared preferences as one boolean.
 */
package com.selrozo.movescount.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.selrozo.movescount.activitytrend.TrendSummary;
import com.selrozo.movescount.adapter.MoveHistoryAdapter;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.manager.activity.DailyActivityCache;
import com.selrozo.movescount.model.InsightElementPresenter;
import com.selrozo.movescount.storage.profile.UserProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Subscription;
import rx.functions.Action1;

public final class ActivityTrendGraphWidgetPresenter extends InsightElementPresenter {
    /**
     * Source of totals, per-day values and energy average and maximum; this class refreshes it
     * only when the element reports that initialisation is complete.
     */
    private final TrendSummary trendData;
    private final DailyActivityCache activityManager;
    private final Gson gson;

    /**
     * Series on display, shared by the cache listeners, click handlers, preference methods and
     * JSON generation; it starts as Steps and this class never sets it to null.
     */
    private GraphType graphType;

    /**
     * Both subscriptions are non-null only between onResume and onPause.
     */
    private Subscription stepsSubscription;
    private Subscription energySubscription;

    /**
     * The emitted Boolean is ignored: any steps emission redraws, but only while steps are shown,
     * so steps updates never redraw an energy graph.
     */
    private Action1<Boolean> stepsListener = new Action1<Boolean>() {
        @Override
        public void call(Boolean aBoolean) {
            if (graphType == GraphType.Steps) {
                updateGraph();
            }
        }
    };

    /**
     * Same as stepsListener, gated on the Energy series instead.
     */
    private Action1<Boolean> energyListener = new Action1<Boolean>() {
        @Override
        public void call(Boolean aBoolean) {
            if (graphType == GraphType.Energy) {
                updateGraph();
            }
        }
    };

    @Override
    public final void onResume(Context context, InsightElementView view,
                               MoveHistoryAdapter moveHistoryAdapter) {
        // The cast throws ClassCastException unless the host passes an
        // ActivityTrendInsightElementView, which onUpdateReady also relies on.
        super.onResume(context, (ActivityTrendInsightElementView) view, moveHistoryAdapter);

        // Subscribing on each resume is balanced by onPause clearing both subscriptions.
        stepsSubscription = activityManager.stepsCachedSubject.subscribe(stepsListener);
        energySubscription = activityManager.energyCachedSubject.subscribe(energyListener);
    }

    public ActivityTrendGraphWidgetPresenter(UserProfile userProfile,
                                             Gson gson,
                                             TrendSummary trendData,
                                             DailyActivityCache activityManager) {
        super(userProfile);
        this.gson = gson;
        this.trendData = trendData;
        this.activityManager = activityManager;
        this.graphType = GraphType.Steps;
    }

    @Override
    protected final String logTag() {
        return "ActivityTrendPresenter";
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Nulling after unsubscribing makes a second onPause, or one without a prior onResume, do
        // nothing.
        if (stepsSubscription != null) {
            stepsSubscription.unsubscribe();
            stepsSubscription = null;
        }

        if (energySubscription != null) {
            energySubscription.unsubscribe();
            energySubscription = null;
        }
    }

    @Override
    public final void savePreferences(Context context) {
        logTag();
        if (context == null)
            return;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs == null)
            return;

        new StringBuilder("saving preferences: ").append(graphType);
        // Stores true for Steps and false for Energy; apply writes asynchronously, so the value
        // may not yet be on disk when this returns.
        prefs.edit().putBoolean("ACTIVITY_TREND_IS_STEPS", (graphType == GraphType.Steps)).apply();
    }

    @Override
    public final void restorePreferences(Context context) {
        logTag();
        if (context == null)
            return;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs == null)
            return;

        // A missing key reads as true, so with nothing saved the graph starts on Steps, matching
        // the constructor's default.
        final boolean restoredValue = prefs.getBoolean("ACTIVITY_TREND_IS_STEPS", true);
        graphType = restoredValue ? GraphType.Steps : GraphType.Energy;

        new StringBuilder("restoring preferences: ").append(graphType);
    }

    @Override
    public final GraphCallbacks getInsightElementCallback() {
        // Each call builds a new callback object; all of them read and write this presenter's
        // graphType and view.
        return new GraphCallbacks() {
            @Override
            public void onInitComplete(String element) {
                // Refreshes the trend summary before the first redraw so the graph starts from
                // current data.
                trendData.refresh();
                updateGraph();
            }

            @Override
            public void onGraphReady(String element) {
                updateGraph();
            }

            @Override
            public void onElementNameReady(String value) {
                logTag();

                InsightElementView view = getInsightElementView();
                if (view != null) {
                    view.setHeaderText(value);
                }
            }

            @Override
            public void onUpdateReady(String data) {
                // The cast requires the activity-trend view; when no view is attached all of the
                // setup below is skipped.
                ActivityTrendInsightElementView view =
                        (ActivityTrendInsightElementView) getInsightElementView();
                if (view != null) {

                    view.requestElementName(getLanguage());

                    // Initialize the accessory view
                    final GraphType _graphType = graphType;
                    final int _totalSteps = trendData.getTotalSteps();
                    final float _totalEnergy = trendData.getTotalEnergy();

                    ViewGroup accessoryFrame = (ViewGroup) view.findViewById(R.id.accessory_view);
                    if (accessoryFrame != null) {
                        // Inflating with a null root means the layout's root layout attributes are
                        // not turned into layout params at this point.
                        View accessoryView = LayoutInflater.from(view.getContext()).inflate(R.layout.insight_element_activity_trend, null);
                        if (accessoryView != null) {
                            // These view fields are overwritten on every update, so they point at
                            // the most recently inflated row.
                            view.stepsLabel = (FontTextView) accessoryView.findViewById(R.id.steps_label);
                            view.stepsAmount = (FontTextView) accessoryView.findViewById(R.id.steps_amount);
                            view.stepsIcon = (GlyphIcon) accessoryView.findViewById(R.id.steps_icon);
                            view.energyLabel = (FontTextView) accessoryView.findViewById(R.id.energy_label);
                            view.energyAmount = (FontTextView) accessoryView.findViewById(R.id.energy_amount);
                            view.energyIcon = (GlyphIcon) accessoryView.findViewById(R.id.energy_icon);
                            view.setAccessoryView(accessoryView);
                            view.stepsAmount.setText(String.format(Locale.getDefault(), "%d", _totalSteps));
                            // Energy is truncated toward zero, not rounded: 1234.9 shows as 1234.
                            view.energyAmount.setText(String.format(Locale.getDefault(), "%d", (int) _totalEnergy));

                            // The selected series gets the activity icon colour and the enabled
                            // text colour; the other series gets the disabled colour on icon,
                            // label and amount.
                            if (_graphType == GraphType.Steps) {
                                view.stepsIcon.setGlyphColor(view.activityIconColor);
                                view.stepsLabel.setTextColor(view.enabledColor);
                                view.stepsAmount.setTextColor(view.enabledColor);
                                view.energyIcon.setGlyphColor(view.disabledColor);
                                view.energyLabel.setTextColor(view.disabledColor);
                                view.energyAmount.setTextColor(view.disabledColor);
                            } else {
                                view.stepsIcon.setGlyphColor(view.disabledColor);
                                view.stepsLabel.setTextColor(view.disabledColor);
                                view.stepsAmount.setTextColor(view.disabledColor);
                                view.energyIcon.setGlyphColor(view.activityIconColor);
                                view.energyLabel.setTextColor(view.enabledColor);
                                view.energyAmount.setTextColor(view.enabledColor);
                            }
                        }
                    }

                    // Registered even when no accessory row was inflated; the view's setters skip
                    // null widgets, so nothing is attached then. A tap only changes graphType and
                    // redraws; the highlight colours change when onUpdateReady runs again.
                    view.setStepsOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            graphType = GraphType.Steps;
                            updateGraph();
                        }
                    });

                    view.setEnergyOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            graphType = GraphType.Energy;
                            updateGraph();
                        }
                    });
                }
            }
        };
    }

    @Override
    public final String generateStateJSON() {
        String result;
        switch (graphType) {
            case Steps: {
                // The profile value replaces the builder's default of 0, even when it is null.
                Integer firstDayOfWeek = userProfile.getFirstDayOfWeek();
                // Both series send metric units, the default locale's language code and a 30-day
                // window.
                State state = State.builder(Selected.STEPS)
                        .metric(true)
                        .language(Locale.getDefault().getLanguage())
                        .data(toActivityElements(trendData.getStepsValues()))
                        .firstDayOfWeek(firstDayOfWeek)
                        .daysToShow(30)
                        .build();
                result = gson.toJson(state);
            }
            break;

            case Energy: {
                Integer firstDayOfWeek = userProfile.getFirstDayOfWeek();
                // Energy alone sets the two base values, the summary's average energy and its
                // maximum, the latter passed as baseValueForCurrentDay; steps leave both null.
                State state = State.builder(Selected.ENERGY)
                        .metric(true)
                        .language(Locale.getDefault().getLanguage())
                        .data(toActivityElements(trendData.getEnergyValues()))
                        .firstDayOfWeek(firstDayOfWeek)
                        .daysToShow(30)
                        .baseValue(trendData.getAverageEnergy())
                        .baseValueForCurrentDay(trendData.getMaxEnergy())
                        .build();
                result = gson.toJson(state);
            }
            break;

            // Reached only if GraphType gains a constant not handled above.
            default:
                result = "";
        }
        return result;
    }

    /**
     * Copies each number as a float into its own element, keeping order; an empty list gives an
     * empty list and a null list throws NullPointerException. With Gson's default naming, [1200,
     * 8000] serializes as [{"activity":1200.0},{"activity":8000.0}].
     */
    private static List<ActivityElement> toActivityElements(List<? extends Number> list) {
        final List<ActivityElement> result = new ArrayList<>();
        for (Number i : list) {
            result.add(new ActivityElement(i.floatValue()));
        }
        return result;
    }

    /**
     * Each constant carries the string sent as the selected field of the state JSON.
     */
    enum Selected {
        STEPS("stepcount"),
        ENERGY("energyconsumption");

        Selected(String stringValue) {
            this.stringValue = stringValue;
        }

        private final String stringValue;

        public final String getStringValue() {
            return stringValue;
        }
    }

    /**
     * Immutable payload handed to Gson; with default naming each field name becomes a JSON key. It
     * is built only through StateBuilder.
     */
    static class State {
        private final String selected;
        private final String unitSystem;
        private final String language;
        private final List<ActivityElement> data;
        private final Integer firstDayOfWeek;
        private final Integer daysToShow;
        private final Float baseValue;
        private final Float baseValueForCurrentDay;

        @SuppressWarnings("WeakerAccess")
        private State(String selected, String unitSystem, String language,
                      List<ActivityElement> data, Integer firstDayOfWeek,
                      Integer daysToShow, Float baseValue, Float baseValueForCurrentDay) {
            this.selected = selected;
            this.unitSystem = unitSystem;
            this.language = language;
            this.data = data;
            this.firstDayOfWeek = firstDayOfWeek;
            this.daysToShow = daysToShow;
            this.baseValue = baseValue;
            this.baseValueForCurrentDay = baseValueForCurrentDay;
        }

        public static StateBuilder builder(Selected selected) {
            return new StateBuilder(selected);
        }

        /**
         * Defaults are metric units, language en and first day 0; data, days to show and both base
         * values stay null unless set.
         */
        public static class StateBuilder {
            private String _unitSystem = "metric";
            private String _language = "en";
            private List<ActivityElement> _data;
            private Integer _daysToShow;
            private Integer _firstDayOfWeek = 0;
            private final Selected _selected;
            private Float _baseValue;
            private Float _baseValueForCurrentDay;

            public StateBuilder(Selected selected) {
                this._selected = selected;
            }

            public StateBuilder metric(boolean metric) {
                _unitSystem = metric ? "metric" : "imperial";
                return this;
            }

            public StateBuilder language(String lang) {
                _language = lang;
                return this;
            }

            public StateBuilder firstDayOfWeek(Integer firstDayOfWeek) {
                _firstDayOfWeek = firstDayOfWeek;
                return this;
            }

            public StateBuilder daysToShow(int days) {
                _daysToShow = days;
                return this;
            }

            public StateBuilder data(List<ActivityElement> data) {
                _data = data;
                return this;
            }

            public StateBuilder baseValue(float value) {
                _baseValue = value;
                return this;
            }

            public StateBuilder baseValueForCurrentDay(float value) {
                _baseValueForCurrentDay = value;
                return this;
            }

            /**
             * The series enum is turned into its string here, so a null selected throws
             * NullPointerException.
             */
            public State build() {
                return new State(_selected.getStringValue(), _unitSystem, _language, _data, _firstDayOfWeek, _daysToShow, _baseValue, _baseValueForCurrentDay);
            }
        }
    }

    /**
     * Its only field is never read in Java code; Gson reads it reflectively when the state is
     * serialized.
     */
    @SuppressWarnings("unused")
    static class ActivityElement {
        private final float activity;

        @SuppressWarnings("WeakerAccess")
        public ActivityElement(float activity) {
            this.activity = activity;
        }
    }

    /**
     * The two selectable series; they are persisted as a single boolean, which can distinguish
     * exactly two values.
     */
    enum GraphType {
        Steps,
        Energy
    }
}
