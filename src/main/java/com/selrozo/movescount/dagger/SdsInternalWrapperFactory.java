/*
 * Supplies a fresh SDSInternalWrapper for every get() call, built with the Context taken from the
 * injected provider at that moment; the static create() method is the only entry point because the
 * constructor is private.
 */
package com.selrozo.movescount.dagger;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.selrozo.komposti.SDSInternalWrapper;

import javax.inject.Provider;

public final class SdsInternalWrapperFactory implements Factory<SDSInternalWrapper> {
  private final DeviceModule module;

  private final Provider<Context> contextProvider;

  @Override
  public final SDSInternalWrapper get() {
    // The Context is pulled per call rather than stored, so each wrapper receives the provider's
    // current result.
    Context context = contextProvider.get();

    //noinspection ConstantConditions
    return Preconditions.checkNotNull(new SDSInternalWrapper(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  private SdsInternalWrapperFactory(DeviceModule module, Provider<Context> contextProvider) {
    // These null checks only execute when assertions are enabled for the JVM.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  public static Factory<SDSInternalWrapper> create(DeviceModule module, Provider<Context> contextProvider) {
    return new SdsInternalWrapperFactory(module, contextProvider);
  }
}
