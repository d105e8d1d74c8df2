/*
 * Sets ProgressController's package-private stateProvider from a provider, asking it once per
 * injectMembers() call. A null instance throws NullPointerException before the provider is used,
 * and the provider null check is an assert that runs only with assertions enabled.
 */
package com.selrozo.movescount.controller;

import com.selrozo.movescount.manager.sync.StateProvider;

import javax.inject.Provider;

public final class ProgressController_MembersInjector implements dagger.MembersInjector<ProgressController> {
  private final Provider<StateProvider> stateProviderProvider;

  @Override
  public void injectMembers(ProgressController instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.stateProvider = stateProviderProvider.get();
  }

  private ProgressController_MembersInjector(Provider<StateProvider> stateProviderProvider) {  assert stateProviderProvider != null;
    this.stateProviderProvider = stateProviderProvider;
  }

  public static dagger.MembersInjector<ProgressController> create(Provider<StateProvider> stateProviderProvider) {  
      return new ProgressController_MembersInjector(stateProviderProvider);
  }
}
