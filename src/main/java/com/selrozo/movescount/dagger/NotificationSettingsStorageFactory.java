/*
 * Supplies NotificationSettingsStorage. Each get takes a Context from the provider and builds a
 * new storage around it, so no instance is kept here.
 */
package com.selrozo.movescount.dagger;

import android.content.Context;

import com.selrozo.movescount.util.NotificationSettingsStorage;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NotificationSettingsStorageFactory implements Factory<NotificationSettingsStorage> {
  private final AppModule2 module;

  private final Provider<Context> contextProvider;

  @Override
  public NotificationSettingsStorage get() {  
    // The Context is fetched on each call rather than at construction, so the provider is read
    // only when storage is requested.
    Context context = contextProvider.get();
    return Preconditions.checkNotNull(
        new NotificationSettingsStorage(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private NotificationSettingsStorageFactory(
      AppModule2 module, Provider<Context> contextProvider) {  
    // Assert checks run only with assertions enabled.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  public static Factory<NotificationSettingsStorage> create(
      AppModule2 module, Provider<Context> contextProvider) {  
    return new NotificationSettingsStorageFactory(module, contextProvider);
  }
}
