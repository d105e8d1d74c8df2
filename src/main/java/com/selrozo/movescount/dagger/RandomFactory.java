/*
 * Hands out a java.util.Random made by its no-argument constructor on every get, so each caller
 * gets its own generator.
 */
package com.selrozo.movescount.dagger;

import java.util.Random;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RandomFactory implements Factory<Random> {
  private final UtilModule module;

  @Override
  public Random get() {  
    // A new object is never null, so this check cannot fail.
    return Preconditions.checkNotNull(
        new Random(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private RandomFactory(UtilModule module) {  
    assert module != null;
    this.module = module;
  }

  public static Factory<Random> create(UtilModule module) {  
    return new RandomFactory(module);
  }
}
