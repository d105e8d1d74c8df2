/*
 * Gives a SplashScreenActivity its credential store through the factory create. The private
 * constructor keeps the provider in a final field, and injectMembers sets only the activity's
 * session field from it.
 */
package com.selrozo.movescount.activity;

import com.selrozo.movescount.controller.CredentialStore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashScreenActivityMembersInjector implements MembersInjector<SplashScreenActivity> {
  private final Provider<CredentialStore> credentialStoreProvider;

  private SplashScreenActivityMembersInjector(Provider<CredentialStore> credentialStoreProvider) {
    // This null check runs only when assertions are enabled. Otherwise a null provider fails at
    // get() during injection.
    assert credentialStoreProvider != null;
    this.credentialStoreProvider = credentialStoreProvider;
  }

  @Override
  public final void injectMembers(SplashScreenActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is queried once per call, so repeating injectMembers() replaces session.
    instance.session = credentialStoreProvider.get();
  }

  /**
   * This factory is the only way to build the injector.
   */
  public static MembersInjector<SplashScreenActivity> create(Provider<CredentialStore> credentialStoreProvider) {
      return new SplashScreenActivityMembersInjector(credentialStoreProvider);
  }
}
