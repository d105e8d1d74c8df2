/*
 * Produces ActivityTrendGraphWidgetPresenter instances for Dagger by combining constructor
 * injection with members injection. The constructor is private, so create() is the only way to
 * build the factory. It captures a members injector and providers for the user profile, Gson, the
 * trend summary and the daily activity cache. The providers feed the presenter's constructor, and
 * the members injector then fills in whatever it injects into the finished object.
 */
package com.selrozo.movescount.view;

import com.google.gson.Gson;
import com.selrozo.movescount.activitytrend.TrendSummary;
import com.selrozo.movescount.manager.activity.DailyActivityCache;
import com.selrozo.movescount.storage.profile.UserProfile;

import javax.inject.Provider;

/**
 * get() builds a new presenter on every call with fresh values from the four providers, then
 * passes it with membersInjector to MembersInjectors.injectMembers and returns the result.
 */
public final class ActivityTrendGraphWidgetPresenterFactory implements dagger.internal.Factory<ActivityTrendGraphWidgetPresenter> {
  private final dagger.MembersInjector<ActivityTrendGraphWidgetPresenter> membersInjector;
  private final Provider<UserProfile> storageProvider;
  private final Provider<Gson> gsonProvider;
  private final Provider<TrendSummary> activityTrendProvider;
  private final Provider<DailyActivityCache> managerProvider;

  private ActivityTrendGraphWidgetPresenterFactory(
      dagger.MembersInjector<ActivityTrendGraphWidgetPresenter> membersInjector,
      Provider<UserProfile> storageProvider,
      Provider<Gson> gsonProvider,
      Provider<TrendSummary> activityTrendProvider,
      Provider<DailyActivityCache> managerProvider) {  
    // These asserts run only when the JVM has assertions enabled; otherwise a null argument is
    // stored and surfaces as a NullPointerException on the first get().
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert storageProvider != null;
    this.storageProvider = storageProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert activityTrendProvider != null;
    this.activityTrendProvider = activityTrendProvider;
    assert managerProvider != null;
    this.managerProvider = managerProvider;
  }

  @Override
  public ActivityTrendGraphWidgetPresenter get() {  
    // The four providers are asked in argument order, once per call; whether each returns a new
    // object depends on that provider's scope.
    return dagger.internal.MembersInjectors.injectMembers(
        membersInjector,
        new ActivityTrendGraphWidgetPresenter(        
            storageProvider.get(), gsonProvider.get(), activityTrendProvider.get(), managerProvider.get()));
  }

  public static dagger.internal.Factory<ActivityTrendGraphWidgetPresenter> create(
      dagger.MembersInjector<ActivityTrendGraphWidgetPresenter> membersInjector,
      Provider<UserProfile> storageProvider,
      Provider<Gson> gsonProvider,
      Provider<TrendSummary> activityTrendProvider,
      Provider<DailyActivityCache> managerProvider) {  
    return new ActivityTrendGraphWidgetPresenterFactory(membersInjector, storageProvider, gsonProvider, activityTrendProvider, managerProvider);
  }
}
