/*
 * Dagger factory that returns a new ActivityHelper from the provided Context on each get call; no
 * instance is cached, so each call loads the manifest again. create wraps a Context provider in
 * this factory.
 */
package com.selrozo.movescount.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ActivityHelper_Factory implements Factory<ActivityHelper> {
  private final Provider<Context> contextProvider;

  public ActivityHelper_Factory(Provider<Context> contextProvider) {
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public ActivityHelper get() {
    return new ActivityHelper(contextProvider.get());
  }

  public static Factory<ActivityHelper> create(Provider<Context> contextProvider) {
    return new ActivityHelper_Factory(contextProvider);
  }
}
