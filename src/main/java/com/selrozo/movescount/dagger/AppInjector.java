/*
 * Declares one inject overload for each activity, fragment or screen that takes dependencies from
 * the graph. Java picks the overload at compile time from the argument's static type. A target
 * typed as a base class therefore goes through the base class's overload, and a subclass without
 * its own overload resolves to the most specific base listed here.
 */
package com.selrozo.movescount.dagger;

import com.selrozo.movescount.activity.BaseSettingsActivity;
import com.selrozo.movescount.activity.GlyphDebugViewActivity;
import com.selrozo.movescount.activity.ToolbarActivity;
import com.selrozo.movescount.activityfeed.ShoutBoxActivity;
import com.selrozo.movescount.fragment.WatchScanFragment;
import com.selrozo.movescount.mainview.activity.MainActivity;
import com.selrozo.movescount.mainview.activity.WatchActivity;
import com.selrozo.movescount.mainview.fragment.AddPhotoFragment;
import com.selrozo.movescount.mainview.fragment.DeviceSettingsFragmentBase;
import com.selrozo.movescount.mainview.fragment.DeviceStatusFragment;
import com.selrozo.movescount.mainview.fragment.EditBodyMetricsFragment;
import com.selrozo.movescount.mainview.fragment.EditProfileFragment;
import com.selrozo.movescount.mainview.fragment.EditSelectedActivitiesFragment;
import com.selrozo.movescount.mainview.fragment.EditSelectedMapFragment;
import com.selrozo.movescount.mainview.fragment.HeatmapsFragment;
import com.selrozo.movescount.mainview.fragment.MapFragment;
import com.selrozo.movescount.mainview.fragment.MeFragment;
import com.selrozo.movescount.mainview.fragment.MoveDetailsFragment;
import com.selrozo.movescount.mainview.fragment.MovesListFragment;
import com.selrozo.movescount.mainview.fragment.NgWatchSettingsFragment;
import com.selrozo.movescount.mainview.fragment.NoDeviceFragment;
import com.selrozo.movescount.mainview.fragment.WatchGuideFragment;
import com.selrozo.movescount.mainview.fragment.WatchStatusFragment;
import com.selrozo.movescount.mainview.fragment.TrainerWatchStatusFragment;
import com.selrozo.movescount.manualmove.fragment.ManualMoveDetailsFragment;
import com.selrozo.movescount.manualmove.fragment.ManualMoveSelectionFragment;
import com.selrozo.movescount.recordmove.activity.RecordMoveActivity;
import com.selrozo.movescount.recordmove.fragment.Ambit3MoveFragment;
import com.selrozo.movescount.recordmove.fragment.FullscreenMapFragment;
import com.selrozo.movescount.recordmove.fragment.NewMoveFragment;
import com.selrozo.movescount.recordmove.fragment.RecordMoveFragment;
import com.selrozo.movescount.recordmove.fragment.RecordMoveSelectionFragment;

/**
 * Adding a new injectable class means adding an overload here and a matching implementation in the
 * component that implements this interface.
 */
public interface AppInjector {
    void inject(ToolbarActivity target);
    void inject(ShoutBoxActivity target);
    /** The older settings screens: they take nothing from the graph but their fragments' injector. */
    void inject(BaseSettingsActivity target);
    void inject(GlyphDebugViewActivity target);
    void inject(WatchScanFragment target);
    void inject(MainActivity target);
    void inject(WatchActivity target);
    void inject(AddPhotoFragment target);
    void inject(EditBodyMetricsFragment target);
    void inject(EditProfileFragment target);
    void inject(EditSelectedActivitiesFragment target);
    void inject(EditSelectedMapFragment target);
    void inject(HeatmapsFragment target);
    void inject(MapFragment target);
    void inject(MeFragment target);
    void inject(MoveDetailsFragment target);
    void inject(MovesListFragment target);
    void inject(NgWatchSettingsFragment target);
    void inject(NoDeviceFragment target);
    void inject(DeviceStatusFragment target);
    void inject(WatchStatusFragment target);
    /**
     * Subclasses that have no overload of their own resolve here, because this is the most
     * specific applicable inject for them.
     */
    void inject(DeviceSettingsFragmentBase target);
    void inject(TrainerWatchStatusFragment target);
    void inject(WatchGuideFragment target);
    void inject(ManualMoveDetailsFragment target);
    void inject(ManualMoveSelectionFragment target);
    void inject(RecordMoveActivity target);
    void inject(Ambit3MoveFragment target);
    void inject(NewMoveFragment target);
    void inject(RecordMoveFragment target);
    void inject(FullscreenMapFragment target);
    void inject(RecordMoveSelectionFragment target);
}
