/*
 * Fills the activityHelper field of an existing RoundSummaryView for Dagger from its provider. It
 * is created only through the static create method.
 */
package com.selrozo.movescount.view;

import com.selrozo.movescount.util.ActivityHelper;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class RoundSummaryViewMembersInjector implements MembersInjector<RoundSummaryView> {
  private final Provider<ActivityHelper> activityHelperProvider;

  private RoundSummaryViewMembersInjector(Provider<ActivityHelper> activityHelperProvider) {  
    assert activityHelperProvider != null;
    this.activityHelperProvider = activityHelperProvider;
  }

  @Override
  public void injectMembers(RoundSummaryView instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }  
    // renderChart reads this helper for slice colors, so it must be set before the chart renders.
    instance.activityHelper = activityHelperProvider.get();
  }

  public static MembersInjector<RoundSummaryView> create(Provider<ActivityHelper> activityHelperProvider) {  
    return new RoundSummaryViewMembersInjector(activityHelperProvider);
  }
}
