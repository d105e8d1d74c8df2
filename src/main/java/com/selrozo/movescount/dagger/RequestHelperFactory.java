/*
 * Supplies RequestHelper by building a new one from the Context that its provider returns on each
 * get(). Factories are made only through create().
 */
package com.selrozo.movescount.dagger;

import android.content.Context;

import javax.inject.Provider;

import com.selrozo.movescount.manager.RequestHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RequestHelperFactory implements Factory<RequestHelper> {
  private final Provider<Context> context;

  private final ApiModule module;

  /**
   * Null arguments are caught here only when assertions are enabled; otherwise a null context
   * provider fails when get() calls it.
   */
  private RequestHelperFactory(ApiModule module, Provider<Context> context) {
    assert module != null;
    this.module = module;
    assert context != null;
    this.context = context;
  }

  @Override
  public RequestHelper get() {
    return Preconditions.checkNotNull(
        new RequestHelper(context.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RequestHelper> create(ApiModule module, Provider<Context> context) {
    return new RequestHelperFactory(module, context);
  }
}
