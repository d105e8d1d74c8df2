/*
 * Declares the app's injection surface: accessors for shared objects, a plus() method that yields
 * an AppInjector from an ActivityModule, and one void inject overload per concrete class that
 * receives dependencies. Because each inject method returns nothing, all of its effect lands on
 * the object passed in, which the caller has already built. The overloads run in groups from
 * preferences and views through services, a pager adapter, fragments, controllers and feed views
 * to activities.
 */
package com.selrozo.movescount.dagger;

import com.selrozo.movescount.activity.AmbitPairingInstructionsActivity;
import com.selrozo.movescount.activity.AmbitSportModesActivity;
import com.selrozo.movescount.activity.CustomCameraActivity;
import com.selrozo.movescount.activity.DramaActivity;
import com.selrozo.movescount.activity.DramaSelectTimelineActivity;
import com.selrozo.movescount.activity.FeelingSelectorActivity;
import com.selrozo.movescount.activity.GlyphIconDebugActivity;
import com.selrozo.movescount.activity.HRBeltPairingInstructionsActivity;
import com.selrozo.movescount.activity.HRSensorActivity;
import com.selrozo.movescount.activity.LoginActivity;
import com.selrozo.movescount.activity.MoveDescriptionEditorActivity;
import com.selrozo.movescount.activity.MoveTagsEditorActivity;
import com.selrozo.movescount.activity.NotificationSettingsActivity;
import com.selrozo.movescount.activity.SplashScreenActivity;
import com.selrozo.movescount.activity.TourActivity;
import com.selrozo.movescount.activity.VideoShareActivity;
import com.selrozo.movescount.activity.WorkoutPlannerActivity;
import com.selrozo.movescount.activity.YouTubeShareActivity;
import com.selrozo.movescount.activityfeed.ActivityFeedActivity;
import com.selrozo.movescount.activityfeed.view.MoveCommentView;
import com.selrozo.movescount.activityfeed.view.MoveEventView;
import com.selrozo.movescount.controller.InjectableController;
import com.selrozo.movescount.controller.ProgressController;
import com.selrozo.movescount.fragment.HRBeltSearchFragment;
import com.selrozo.movescount.fragment.HrBeltInstructionsFragment;
import com.selrozo.movescount.fragment.HrBeltPairingFragment;
import com.selrozo.movescount.fragment.NotificationSettingsListFragment;
import com.selrozo.movescount.fragment.SportModeAddFragment;
import com.selrozo.movescount.fragment.SportModeDetailsFragment;
import com.selrozo.movescount.fragment.SportModeDisplayFragment;
import com.selrozo.movescount.fragment.SportModeMultiSettingsFragment;
import com.selrozo.movescount.fragment.SportModeSettingsPreferenceFragment;
import com.selrozo.movescount.fragment.SportModesListFragment;
import com.selrozo.movescount.fragment.WorkoutEditFragment;
import com.selrozo.movescount.fragment.WorkoutListFragment;
import com.selrozo.movescount.recordmove.adapter.RecordMovePagerAdapter;
import com.selrozo.movescount.service.MoveService;
import com.selrozo.movescount.service.TrackingService;
import com.selrozo.movescount.service.YouTubeService;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.util.DeviceInfo;
import com.selrozo.movescount.view.DurationPickerView;
import com.selrozo.movescount.view.MoveGraph;
import com.selrozo.movescount.view.PickerPreference;
import com.selrozo.movescount.view.sportmodesettings.ActivityPreference;
import com.selrozo.movescount.view.userpreferences.ProfileImagePreference;
import com.selrozo.movescount.view.userpreferences.SelectedActivitiesPreference;

public interface AppComponent2 {

    /**
     * The only member that takes a module; it returns an AppInjector, the same type that
     * ComponentSource.get() supplies.
     */
    AppInjector plus(ActivityModule module);

    /**
     * Returns the bundle of five services; CoreServicesFactory builds a new one on each of its own
     * get() calls.
     */
    CoreServices getCoreServices();

    /**
     * Plain accessors for objects that callers fetch directly rather than through an inject call.
     */
    SettingsStore getStorage();
    DeviceInfo getDeviceInfo();
    com.selrozo.movescount.manager.WatchList getWatchList();
    /**
     * Overloads are picked at compile time from the argument's declared type: an object held in a
     * variable of a supertype that has no overload here does not compile, and one declared as a
     * listed supertype gets that supertype's overload, not its own class's.
     */
    void inject(ActivityPreference preference);

    void inject(PickerPreference preference);

    void inject(ProfileImagePreference preference);

    void inject(SelectedActivitiesPreference preference);

    /**
     * Views, services and the pager adapter sit alongside fragments and activities, so injection
     * here is not tied to one kind of Android component.
     */
    void inject(MoveGraph graph);

    void inject(DurationPickerView view);

    void inject(YouTubeService service);

    void inject(TrackingService service);
    void inject(MoveService service);

    void inject(RecordMovePagerAdapter adapter);

    /**
     * Each fragment class has its own overload, so a new fragment that needs injection needs a
     * matching method here.
     */
    void inject(SportModeDisplayFragment fragment);

    void inject(SportModeDetailsFragment fragment);

    void inject(SportModeAddFragment fragment);

    void inject(HRBeltSearchFragment fragment);

    void inject(HrBeltInstructionsFragment fragment);

    void inject(HrBeltPairingFragment fragment);

    void inject(WorkoutListFragment fragment);

    void inject(WorkoutEditFragment fragment);

    void inject(SportModesListFragment fragment);

    void inject(SportModeSettingsPreferenceFragment fragment);

    void inject(SportModeMultiSettingsFragment fragment);

    void inject(NotificationSettingsListFragment fragment);

    void inject(ProgressController controller);

    /**
     * A controller declared as InjectableController resolves to this overload whatever its runtime
     * class is.
     */
    void inject(InjectableController controller);

    void inject(MoveEventView view);

    void inject(MoveCommentView view);

    /**
     * Each activity class below has its own overload; an activity that is not listed has no inject
     * method on this interface.
     */
    void inject(ActivityFeedActivity activity);

    void inject(GlyphIconDebugActivity activity);

    void inject(YouTubeShareActivity activity);

    void inject(WorkoutPlannerActivity activity);

    void inject(VideoShareActivity activity);

    void inject(TourActivity activity);

    void inject(SplashScreenActivity activity);

    void inject(NotificationSettingsActivity activity);

    void inject(MoveTagsEditorActivity activity);

    void inject(MoveDescriptionEditorActivity activity);

    void inject(LoginActivity activity);

    void inject(HRBeltPairingInstructionsActivity activity);

    void inject(HRSensorActivity activity);

    void inject(FeelingSelectorActivity activity);

    void inject(DramaSelectTimelineActivity activity);

    void inject(DramaActivity activity);

    void inject(CustomCameraActivity activity);

    void inject(AmbitSportModesActivity activity);

    void inject(AmbitPairingInstructionsActivity activity);
}
