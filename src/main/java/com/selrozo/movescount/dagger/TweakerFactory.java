/*
 * Chooses which Tweaker to supply: a DefaultTweaker backed by the JsonCache from the provider, or
 * an EmptyTweaker that needs nothing.
 */
package com.selrozo.movescount.dagger;

import com.selrozo.movescount.storage.cache.JsonCache;
import com.selrozo.movescount.util.tweak.DefaultTweaker;
import com.selrozo.movescount.util.tweak.EmptyTweaker;
import com.selrozo.movescount.util.tweak.Tweaker;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TweakerFactory implements Factory<Tweaker> {
  private final Provider<JsonCache> preferences;

  private final DeviceModule module;

  private TweakerFactory(DeviceModule module, Provider<JsonCache> preferences) {
    assert module != null;
    this.module = module;
    assert preferences != null;
    this.preferences = preferences;
  }

  @Override
  public Tweaker get() {
    // The cache is taken from the provider before the choice, so it is requested even when an
    // EmptyTweaker is returned.
    JsonCache cache = preferences.get();
    // Tweaking is only enabled in pre-production builds
    return Preconditions.checkNotNull(
        "prdApi18".contains("preprod") ? new DefaultTweaker(cache) : new EmptyTweaker(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Tweaker> create(DeviceModule module, Provider<JsonCache> preferences) {
    return new TweakerFactory(module, preferences);
  }
}
