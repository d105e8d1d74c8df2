/*
 * Builds ProfileImageResource through Dagger's Factory interface. Each get call asks every
 * provider for its current value and constructs a new instance, so nothing is cached here.
 */
package com.selrozo.movescount.model;

import android.content.Context;

import dagger.internal.Factory;

import com.selrozo.movescount.controller.CredentialStore;
import com.selrozo.movescount.storage.profile.UserProfile;

import javax.inject.Provider;

public final class ProfileImageResource_Factory implements Factory<ProfileImageResource> {
  private final Provider<Context> contextProvider;
  private final Provider<UserProfile> userProfileProvider;
  private final Provider<CredentialStore> credentialStoreProvider;

  public ProfileImageResource_Factory(
      Provider<Context> contextProvider,
      Provider<UserProfile> userProfileProvider,
      Provider<CredentialStore> credentialStoreProvider) {
    // These null checks run only when Java assertions are enabled; otherwise a null provider fails
    // later with NullPointerException on the first get.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert userProfileProvider != null;
    this.userProfileProvider = userProfileProvider;
    assert credentialStoreProvider != null;
    this.credentialStoreProvider = credentialStoreProvider;
  }

  @Override
  public ProfileImageResource get() {
    // Providers are called in constructor argument order: context, then profile, then credential
    // store.
    return new ProfileImageResource(
        contextProvider.get(),
        userProfileProvider.get(),
        credentialStoreProvider.get());
  }

  /**
   * Static entry point that builds the same factory the constructor does.
   */
  public static Factory<ProfileImageResource> create(
      Provider<Context> contextProvider,
      Provider<UserProfile> userProfileProvider,
      Provider<CredentialStore> credentialStoreProvider) {
    return new ProfileImageResource_Factory(
        contextProvider, userProfileProvider, credentialStoreProvider);
  }
}
