/*
 * Builds an InsightPagerAdapter for Dagger with constructor injection and then member injection.
 * Each get call pulls a value from each of the six providers and passes them to the constructor in
 * its parameter order. It then runs the members injector on the new adapter and returns the
 * result. Instances are made only through the static create method, since the constructor is
 * private.
 */
package com.selrozo.movescount.view;

import android.content.Context;

import com.selrozo.movescount.activitytrend.TrendSummary;
import com.selrozo.movescount.model.DiveTotalsGraphWidgetPresenter;
import com.selrozo.movescount.model.FeelingGraphWidgetPresenter;
import com.selrozo.movescount.model.TotalsGraphWidgetPresenter;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class InsightPagerAdapterFactory implements Factory<InsightPagerAdapter> {
  /**
   * This runs after construction, on the finished adapter, so anything it sets overwrites
   * constructor state.
   */
  private final MembersInjector<InsightPagerAdapter> membersInjector;

  private final Provider<Context> contextProvider;

  private final Provider<TrendSummary> trendControllerProvider;

  private final Provider<TotalsGraphWidgetPresenter> totalsPresenterProvider;

  private final Provider<ActivityTrendGraphWidgetPresenter> trendPresenterProvider;

  private final Provider<FeelingGraphWidgetPresenter> feelingPresenterProvider;

  private final Provider<DiveTotalsGraphWidgetPresenter> diveTotalsPresenterProvider;

  /**
   * Keeps the providers rather than their values, so each get can obtain values anew from them.
   */
  private InsightPagerAdapterFactory(
      MembersInjector<InsightPagerAdapter> membersInjector,
      Provider<Context> contextProvider,
      Provider<TrendSummary> trendControllerProvider,
      Provider<TotalsGraphWidgetPresenter> totalsPresenterProvider,
      Provider<ActivityTrendGraphWidgetPresenter> trendPresenterProvider,
      Provider<FeelingGraphWidgetPresenter> feelingPresenterProvider,
      Provider<DiveTotalsGraphWidgetPresenter> diveTotalsPresenterProvider) {  
    // These assert checks run only when assertions are enabled; otherwise a null provider is
    // stored and fails later, on the first get.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert trendControllerProvider != null;
    this.trendControllerProvider = trendControllerProvider;
    assert totalsPresenterProvider != null;
    this.totalsPresenterProvider = totalsPresenterProvider;
    assert trendPresenterProvider != null;
    this.trendPresenterProvider = trendPresenterProvider;
    assert feelingPresenterProvider != null;
    this.feelingPresenterProvider = feelingPresenterProvider;
    assert diveTotalsPresenterProvider != null;
    this.diveTotalsPresenterProvider = diveTotalsPresenterProvider;
  }

  @Override
  public InsightPagerAdapter get() {    
    // The provider calls run in argument order: context, trend controller, then the totals, trend,
    // feeling and dive presenters. The new instance then goes through member injection before it
    // is returned.
    return MembersInjectors.injectMembers(membersInjector,  new InsightPagerAdapter(
        contextProvider.get(), 
        trendControllerProvider.get(), 
        totalsPresenterProvider.get(), 
        trendPresenterProvider.get(), 
        feelingPresenterProvider.get(), 
        diveTotalsPresenterProvider.get()));
  }

  /**
   * Takes the providers in the same order as the adapter's constructor parameters.
   */
  public static Factory<InsightPagerAdapter> create(
      MembersInjector<InsightPagerAdapter> membersInjector,
      Provider<Context> contextProvider,
      Provider<TrendSummary> trendControllerProvider,
      Provider<TotalsGraphWidgetPresenter> totalsPresenterProvider,
      Provider<ActivityTrendGraphWidgetPresenter> trendPresenterProvider,
      Provider<FeelingGraphWidgetPresenter> feelingPresenterProvider,
      Provider<DiveTotalsGraphWidgetPresenter> diveTotalsPresenterProvider) {  
    return new InsightPagerAdapterFactory(
        membersInjector, 
        contextProvider, 
        trendControllerProvider, 
        totalsPresenterProvider, 
        trendPresenterProvider, 
        feelingPresenterProvider, 
        diveTotalsPresenterProvider);
  }
}
