/*
 * Fills nine fields of a MeFragment, each from its own Provider, by direct assignment. The field
 * names differ from the provider names, so the type is what links each pair. The constructor only
 * stores the providers; injectMembers calls get() on each one for every fragment it fills.
 */
package com.selrozo.movescount.mainview.fragment;

import com.selrozo.movescount.controller.ToolbarController;
import com.selrozo.movescount.format.MetricFormatter;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.storage.MoveRepository;
import com.selrozo.movescount.storage.ProfileSync;
import com.selrozo.movescount.storage.StorageContext;
import com.selrozo.movescount.storage.profile.UserProfile;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.view.InsightPagerAdapter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MeFragmentInjector implements MembersInjector<MeFragment> {
  private final Provider<MoveRepository> moveStorageProvider;

  private final Provider<StorageContext> storageContextProvider;

  private final Provider<WatchList> watchListProvider;

  private final Provider<UserProfile> userProfileProvider;

  private final Provider<ProfileSync> profileSyncProvider;

  private final Provider<MetricFormatter> metricFormatterProvider;

  private final Provider<ActivityHelper> activityHelperProvider;

  private final Provider<InsightPagerAdapter> insightPagerAdapterProvider;

  private final Provider<ToolbarController> toolbarControllerProvider;

  /**
   * The asserts run only when assertions are enabled; otherwise a null provider shows up later as
   * a NullPointerException inside injectMembers.
   */
  private MeFragmentInjector(Provider<MoveRepository> moveStorageProvider, Provider<StorageContext> storageContextProvider, Provider<WatchList> watchListProvider, Provider<UserProfile> userProfileProvider, Provider<ProfileSync> profileSyncProvider, Provider<MetricFormatter> metricFormatterProvider, Provider<ActivityHelper> activityHelperProvider, Provider<InsightPagerAdapter> insightPagerAdapterProvider, Provider<ToolbarController> toolbarControllerProvider) {
    assert moveStorageProvider != null;
    this.moveStorageProvider = moveStorageProvider;
    assert storageContextProvider != null;
    this.storageContextProvider = storageContextProvider;
    assert watchListProvider != null;
    this.watchListProvider = watchListProvider;
    assert userProfileProvider != null;
    this.userProfileProvider = userProfileProvider;
    assert profileSyncProvider != null;
    this.profileSyncProvider = profileSyncProvider;
    assert metricFormatterProvider != null;
    this.metricFormatterProvider = metricFormatterProvider;
    assert activityHelperProvider != null;
    this.activityHelperProvider = activityHelperProvider;
    assert insightPagerAdapterProvider != null;
    this.insightPagerAdapterProvider = insightPagerAdapterProvider;
    assert toolbarControllerProvider != null;
    this.toolbarControllerProvider = toolbarControllerProvider;
  }

  @Override
  public void injectMembers(MeFragment instance) {
    // A null fragment is rejected before any provider is called, so nothing is fetched for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The MoveRepository goes to moveHeaderStore. In the same way, the WatchList goes to
    // watchSyncManager, the UserProfile to userSession and the MetricFormatter to headerFormatter.
    instance.moveHeaderStore = moveStorageProvider.get();
    instance.storageContext = storageContextProvider.get();
    instance.watchSyncManager = watchListProvider.get();
    instance.userSession = userProfileProvider.get();
    instance.profileSync = profileSyncProvider.get();
    // headerFormatter is the only field in this fragment that takes the MetricFormatter.
    instance.headerFormatter = metricFormatterProvider.get();
    instance.activityHelper = activityHelperProvider.get();
    instance.insightPagerAdapter = insightPagerAdapterProvider.get();
    instance.toolbarController = toolbarControllerProvider.get();
  }

  /**
   * Each provider has a distinct type argument, so swapping two arguments is a compile error
   * rather than a wrong assignment.
   */
  public static MembersInjector<MeFragment> create(Provider<MoveRepository> moveStorageProvider, Provider<StorageContext> storageContextProvider, Provider<WatchList> watchListProvider, Provider<UserProfile> userProfileProvider, Provider<ProfileSync> profileSyncProvider, Provider<MetricFormatter> metricFormatterProvider, Provider<ActivityHelper> activityHelperProvider, Provider<InsightPagerAdapter> insightPagerAdapterProvider, Provider<ToolbarController> toolbarControllerProvider) {
      return new MeFragmentInjector(moveStorageProvider, storageContextProvider, watchListProvider, userProfileProvider, profileSyncProvider, metricFormatterProvider, activityHelperProvider, insightPagerAdapterProvider, toolbarControllerProvider);
  }
}
