/*
 * Provides an AppboyHelper built from the Context and a SharedPreferences instance. create()
 * stores the AppModule3 and both providers, and each get() requests both again and constructs a
 * new helper.
 */
package com.selrozo.movescount.dagger;

import android.content.Context;
import android.content.SharedPreferences;

import com.selrozo.movescount.analytics.AppboyHelper;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideAppboyHelperFactory implements Factory<AppboyHelper> {
  private final AppModule3 module;
  private final Provider<Context> contextProvider;
  private final Provider<SharedPreferences> preferencesProvider;

  @Override
  public AppboyHelper get() {  
    // Which preferences the helper sees is decided entirely by preferencesProvider; nothing here
    // selects or opens them.
    AppboyHelper provided = new AppboyHelper(contextProvider.get(), preferencesProvider.get());
    return Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
  }

  private ProvideAppboyHelperFactory(AppModule3 module, Provider<Context> contextProvider, Provider<SharedPreferences> preferencesProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  public static Factory<AppboyHelper> create(AppModule3 module, Provider<Context> contextProvider, Provider<SharedPreferences> preferencesProvider) {  
    return new ProvideAppboyHelperFactory(module, contextProvider, preferencesProvider);
  }
}
