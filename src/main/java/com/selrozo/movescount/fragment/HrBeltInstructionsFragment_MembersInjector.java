/*
 * A Dagger MembersInjector that fills the instructions fragment's heartRateManager field. It holds
 * one Provider and asks it for an instance on each injectMembers call.
 */
package com.selrozo.movescount.fragment;

import com.selrozo.movescount.manager.HeartRateManager;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class HrBeltInstructionsFragment_MembersInjector implements MembersInjector<HrBeltInstructionsFragment> {
  private final Provider<HeartRateManager> heartRateManagerProvider;

  private HrBeltInstructionsFragment_MembersInjector(
      Provider<HeartRateManager> heartRateManagerProvider) {  
    assert heartRateManagerProvider != null;
    this.heartRateManagerProvider = heartRateManagerProvider;
  }

  @Override
  public void injectMembers(HrBeltInstructionsFragment instance) {
    // A null target is rejected before the provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.heartRateManager = heartRateManagerProvider.get();
  }

  public static MembersInjector<HrBeltInstructionsFragment> create(
      Provider<HeartRateManager> heartRateManagerProvider) {  
    return new HrBeltInstructionsFragment_MembersInjector(heartRateManagerProvider);
  }
}
