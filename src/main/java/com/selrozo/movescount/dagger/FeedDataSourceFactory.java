/*
 * Implements the Dagger factory for the FeedDataSource binding. create() captures the module and
 * three providers. Each get() resolves a RequestHelper, a MovescountService and ApiClients, then
 * hands them to a new FeedRepository that callers see only as a FeedDataSource. Nothing but the
 * stored providers persists between calls, so whether two repositories share collaborators depends
 * on how those providers are scoped.
 */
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

  private final Provider<RequestHelper> requestHelperProvider;

  private final Provider<MovescountService> serviceProvider;

  private final Provider<ApiClients> apiClientsProvider;

  /**
   * The three providers are read in constructor-argument order on every call; if an earlier one
   * throws, the later ones are never requested.
   */
  @Override
  public FeedDataSource get() {  
    RequestHelper requestHelper = requestHelperProvider.get();
    MovescountService service = serviceProvider.get();
    ApiClients apiClients = apiClientsProvider.get();
    // Wrapping a fresh constructor call, this check always passes. Any failure here comes from the
    // FeedRepository constructor itself.
    return Preconditions.checkNotNull(
        new FeedRepository(requestHelper, service, apiClients),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * With assertions disabled, a null provider is accepted here and surfaces as a
   * NullPointerException on the first get().
   */
  private FeedDataSourceFactory(
      ModuleMarker module,
      Provider<RequestHelper> requestHelperProvider,
      Provider<MovescountService> serviceProvider,
      Provider<ApiClients> apiClientsProvider) {  
    assert module != null;
    this.module = module;
    assert requestHelperProvider != null;
    this.requestHelperProvider = requestHelperProvider;
    assert serviceProvider != null;
    this.serviceProvider = serviceProvider;
    assert apiClientsProvider != null;
    this.apiClientsProvider = apiClientsProvider;
  }

  /**
   * The three provider types all differ, so passing them in the wrong order fails to compile.
   */
  public static Factory<FeedDataSource> create(
      ModuleMarker module,
      Provider<RequestHelper> requestHelperProvider,
      Provider<MovescountService> serviceProvider,
      Provider<ApiClients> apiClientsProvider) {  
    return new FeedDataSourceFactory(module, requestHelperProvider, serviceProvider, apiClientsProvider);
  }
}
