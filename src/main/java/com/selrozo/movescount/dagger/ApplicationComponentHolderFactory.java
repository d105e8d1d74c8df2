package com.selrozo.movescount.dagger;

import com.selrozo.movescount.analytics.Analytics;

import javax.inject.Provider;

import dagger.internal.Factory;

/**
 * Wraps the provided Analytics in a new holder; it takes no module, and its result does not pass
 * through checkNotNull.
 */
public final class ApplicationComponentHolderFactory implements Factory<ApplicationComponentHolder> {
  private final Provider<Analytics> componentProvider;

  @Override
  public ApplicationComponentHolder get() {  
    return new ApplicationComponentHolder(componentProvider.get());
  }

  private ApplicationComponentHolderFactory(Provider<Analytics> componentProvider) {  
    assert componentProvider != null;
    this.componentProvider = componentProvider;
  }

  public static Factory<ApplicationComponentHolder> create(
      Provider<Analytics> componentProvider) {  
    return new ApplicationComponentHolderFactory(componentProvider);
  }
}
