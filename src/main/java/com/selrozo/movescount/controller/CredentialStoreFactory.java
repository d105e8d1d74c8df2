/*
 * Builds a CredentialStore for the injection graph: create() wraps a SharedPreferences provider,
 * and each get() constructs a new store, which rereads the stored key and email. The assert checks
 * the provider only when assertions are enabled.
 */
package com.selrozo.movescount.controller;

import android.content.SharedPreferences;

import javax.inject.Provider;

public final class CredentialStoreFactory implements dagger.internal.Factory<CredentialStore> {
  private final Provider<SharedPreferences> preferencesProvider;

  @Override
  public CredentialStore get() {
    return new CredentialStore(preferencesProvider.get());
  }

  private CredentialStoreFactory(Provider<SharedPreferences> preferencesProvider) {
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  public static dagger.internal.Factory<CredentialStore> create(Provider<SharedPreferences> preferencesProvider) {
    return new CredentialStoreFactory(preferencesProvider);
  }
}
