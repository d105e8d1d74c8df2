/*
 * Supplies an ApplicationComponentHolder built from the Analytics the provider returns at the time
 * of each get(). Unlike its neighbours, it takes no module and does not pass the result through
 * Preconditions.
 */
package com.selrozo.movescount.dagger;

import com.selrozo.movescount.analytics.Analytics;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class ApplicationComponentHolderFactory implements Factory<ApplicationComponentHolder> {
  private final Provider<Analytics> analyticsProvider;

  @Override
  public ApplicationComponentHolder get() {  
    return new ApplicationComponentHolder(analyticsProvider.get());
  }

  private ApplicationComponentHolderFactory(Provider<Analytics> analyticsProvider) {  
    // Checked only when assertions are enabled.
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
  }

  public static Factory<ApplicationComponentHolder> create(
      Provider<Analytics> analyticsProvider) {  
    return new ApplicationComponentHolderFactory(analyticsProvider);
  }
}
