/*
 * A Dagger factory for Randomizer: create() keeps the Random provider, and each get() asks it for
 * a Random before building. Whether Randomizers share one Random therefore follows that provider's
 * scoping.
 */
package com.selrozo.movescount.util;

import java.util.Random;

import javax.inject.Provider;

/**
 * Each get() builds a new Randomizer around the Random the provider returns.
 */
public final class Randomizer_Factory implements dagger.internal.Factory<Randomizer> {
  private final Provider<Random> randomProvider;

  private Randomizer_Factory(Provider<Random> randomProvider) {
    assert randomProvider != null;
    this.randomProvider = randomProvider;
  }

  @Override
  public Randomizer get() {
    return new Randomizer(randomProvider.get());
  }

  public static dagger.internal.Factory<Randomizer> create(Provider<Random> randomProvider) {
    return new Randomizer_Factory(randomProvider);
  }
}
