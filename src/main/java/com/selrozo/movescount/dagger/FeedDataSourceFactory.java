package com.selrozo.movescount.dagger;

import com.selrozo.movescount.activityfeed.core.FeedDataSource;
import com.selrozo.movescount.activityfeed.core.FeedRepository;
import com.selrozo.movescount.activityfeed.retrofit.ApiClients;
import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.rest.MovescountService;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies FeedDataSource as a FeedRepository combining the RequestHelper, the MovescountService
 * and the feed ApiClients.
 */
public final class FeedDataSourceFactory implements Factory<FeedDataSource> {
  private final ModuleMarker module;

  /**
   * Despite its name, activityProvider yields a RequestHelper, not an Activity.
   */
  private final Provider<RequestHelper> activityProvider;

  private final Provider<MovescountService> serviceProvider;

  /**
   * feedServiceProvider yields ApiClients, the same type ApiClientsFactory supplies.
   */
  private final Provider<ApiClients> feedServiceProvider;

  /**
   * The three providers are read in constructor-argument order on every call; if an earlier one
   * throws, the later ones are never requested.
   */
  @Override
  public FeedDataSource get() {  
    RequestHelper activity = activityProvider.get();
    MovescountService service = serviceProvider.get();
    ApiClients feedService = feedServiceProvider.get();
    return Preconditions.checkNotNull(
        new FeedRepository(activity, service, feedService),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private FeedDataSourceFactory(
      ModuleMarker module,
      Provider<RequestHelper> activityProvider,
      Provider<MovescountService> serviceProvider,
      Provider<ApiClients> feedServiceProvider) {  
    assert module != null;
    this.module = module;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
    assert serviceProvider != null;
    this.serviceProvider = serviceProvider;
    assert feedServiceProvider != null;
    this.feedServiceProvider = feedServiceProvider;
  }

  public static Factory<FeedDataSource> create(
      ModuleMarker module,
      Provider<RequestHelper> activityProvider,
      Provider<MovescountService> serviceProvider,
      Provider<ApiClients> feedServiceProvider) {  
    return new FeedDataSourceFactory(module, activityProvider, serviceProvider, feedServiceProvider);
  }
}
