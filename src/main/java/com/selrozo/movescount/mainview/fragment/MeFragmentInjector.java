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

/**
 * Injects MeFragment. Provider names do not match the target fields; each field is paired with the
 * provider of its type.
 */
public final class MeFragmentInjector implements MembersInjector<MeFragment> {
  private final Provider<MoveRepository> moveStorageProvider;

  private final Provider<StorageContext> profileStorageProvider;

  private final Provider<WatchList> settingsManagerProvider;

  private final Provider<UserProfile> cacheStorageProvider;

  private final Provider<ProfileSync> settingsStorageProvider;

  private final Provider<MetricFormatter> preferencesProvider;

  private final Provider<ActivityHelper> activityHelperProvider;

  private final Provider<InsightPagerAdapter> navigatorProvider;

  private final Provider<ToolbarController> toolbarControllerProvider;

  /**
   * Providers must be non-null. The asserts only check this when assertions are enabled, so a null
   * otherwise fails later inside injectMembers.
   */
  private MeFragmentInjector(Provider<MoveRepository> moveStorageProvider, Provider<StorageContext> profileStorageProvider, Provider<WatchList> settingsManagerProvider, Provider<UserProfile> cacheStorageProvider, Provider<ProfileSync> settingsStorageProvider, Provider<MetricFormatter> preferencesProvider, Provider<ActivityHelper> activityHelperProvider, Provider<InsightPagerAdapter> navigatorProvider, Provider<ToolbarController> toolbarControllerProvider) {
    assert moveStorageProvider != null;
    this.moveStorageProvider = moveStorageProvider;
    assert profileStorageProvider != null;
    this.profileStorageProvider = profileStorageProvider;
    assert settingsManagerProvider != null;
    this.settingsManagerProvider = settingsManagerProvider;
    assert cacheStorageProvider != null;
    this.cacheStorageProvider = cacheStorageProvider;
    assert settingsStorageProvider != null;
    this.settingsStorageProvider = settingsStorageProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert activityHelperProvider != null;
    this.activityHelperProvider = activityHelperProvider;
    assert navigatorProvider != null;
    this.navigatorProvider = navigatorProvider;
    assert toolbarControllerProvider != null;
    this.toolbarControllerProvider = toolbarControllerProvider;
  }

  @Override
  public void injectMembers(MeFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.moveHeaderStore = moveStorageProvider.get();
    // StorageContext goes to profileImageLoader.
    instance.profileImageLoader = profileStorageProvider.get();
    // WatchList goes to watchSyncManager.
    instance.watchSyncManager = settingsManagerProvider.get();
    // UserProfile goes to userSession.
    instance.userSession = cacheStorageProvider.get();
    // ProfileSync goes to moveHeaderLoader.
    instance.moveHeaderLoader = settingsStorageProvider.get();
    // MetricFormatter goes to headerFormatter.
    instance.headerFormatter = preferencesProvider.get();
    instance.activityHelper = activityHelperProvider.get();
    // InsightPagerAdapter goes to insightPagerAdapter. A new adapter per fragment only happens if
    // this provider is unscoped.
    instance.insightPagerAdapter = navigatorProvider.get();
    instance.toolbarController = toolbarControllerProvider.get();
  }

  /**
   * Argument order must match the constructor's. Several arguments share no type, but reordering
   * providers of the same type would silently swap fields.
   */
  public static MembersInjector<MeFragment> create(Provider<MoveRepository> moveStorageProvider, Provider<StorageContext> profileStorageProvider, Provider<WatchList> settingsManagerProvider, Provider<UserProfile> cacheStorageProvider, Provider<ProfileSync> settingsStorageProvider, Provider<MetricFormatter> preferencesProvider, Provider<ActivityHelper> activityHelperProvider, Provider<InsightPagerAdapter> navigatorProvider, Provider<ToolbarController> toolbarControllerProvider) {
      return new MeFragmentInjector(moveStorageProvider, profileStorageProvider, settingsManagerProvider, cacheStorageProvider, settingsStorageProvider, preferencesProvider, activityHelperProvider, navigatorProvider, toolbarControllerProvider);
  }
}
