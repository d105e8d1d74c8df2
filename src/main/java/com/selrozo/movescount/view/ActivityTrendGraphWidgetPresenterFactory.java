package com.selrozo.movescount.view;

import com.google.gson.Gson;
import com.selrozo.movescount.activitytrend.TrendSummary;
import com.selrozo.movescount.manager.activity.DailyActivityCache;
import com.selrozo.movescount.storage.profile.UserProfile;

import javax.inject.Provider;

/**
 * get() builds a new presenter on every call with fresh values from the four providers, then
 * passes it with membersInjector to b.a.c_2.a and returns the result.
 */
public final class ActivityTrendGraphWidgetPresenterFactory implements b.a.b_2<ActivityTrendGraphWidgetPresenter> {
  private final b.b_2<ActivityTrendGraphWidgetPresenter> membersInjector;
  private final Provider<UserProfile> storageProvider;
  private final Provider<Gson> gsonProvider;
  private final Provider<TrendSummary> activityTrendProvider;
  private final Provider<DailyActivityCache> managerProvider;

  /**
   * Private; instances are made only through create.
   */
  private ActivityTrendGraphWidgetPresenterFactory(
      b.b_2<ActivityTrendGraphWidgetPresenter> membersInjector,
      Provider<UserProfile> storageProvider,
      Provider<Gson> gsonProvider,
      Provider<TrendSummary> activityTrendProvider,
      Provider<DailyActivityCache> managerProvider) {  
    // These checks run only when assertions are enabled; otherwise null is stored as is.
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
    return b.a.c_2.a(
        membersInjector,
        new ActivityTrendGraphWidgetPresenter(        
            storageProvider.get(), gsonProvider.get(), activityTrendProvider.get(), managerProvider.get()));
  }

  public static b.a.b_2<ActivityTrendGraphWidgetPresenter> create(
      b.b_2<ActivityTrendGraphWidgetPresenter> membersInjector,
      Provider<UserProfile> storageProvider,
      Provider<Gson> gsonProvider,
      Provider<TrendSummary> activityTrendProvider,
      Provider<DailyActivityCache> managerProvider) {  
    return new ActivityTrendGraphWidgetPresenterFactory(membersInjector, storageProvider, gsonProvider, activityTrendProvider, managerProvider);
  }
}
